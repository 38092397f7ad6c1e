package com.callalin.pub.bar;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The patch files on the device: a file of a group lives at <root>/<group>/<name>, a download in progress at
 * <root>/.temp/<group>/<name>, where the root is the config's file root (the app's files/patch when none). The hash
 * of each file put in place is recorded by its name.
 */
final class PatchFiles {
    private static final String HASHES = "pub.bar.files";
    private static final String TEMP = ".temp";

    private PatchFiles() {
    }

    /**
     * File name -> hash of each file put in place.
     */
    static Map<String, String> getFileHashes(Context context) {
        Map<String, String> hashes = new HashMap<>();
        for (Map.Entry<String, ?> entry : hashes(context).getAll().entrySet()) {
            hashes.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return hashes;
    }

    /**
     * The file is in place with its size; with integrity, its content has its hash too.
     */
    static boolean hasCompletedFile(Context context, NXPatcherFile file, boolean integrity) {
        File placed = new File(root(context), getFilePath(file.getGroup(), file.getFileName()));
        return placed.isFile() && placed.length() == file.getSize() && (!integrity || file.getHash().equals(md5(placed)));
    }

    /**
     * The group has a file of that name on the device; with integrity, its content has the file's hash.
     */
    static boolean checkFile(Context context, NXPatcherFile file, boolean integrity) {
        File placed = new File(root(context), getFilePath(file.getGroup(), file.getFileName()));
        return placed.isFile() && (!integrity || file.getHash().equals(md5(placed)));
    }

    /**
     * The downloaded binary diff has its hash.
     */
    static boolean checkBDiffFile(Context context, NXPatcherFile file) {
        BDiffSource source = file.getBDiffSource();
        return source != null && source.getHash().equals(md5(tempFile(context, file.getGroup(), source.getHash() + ".nx")));
    }

    /**
     * No binary-diff decoder is built in (NXPatcher.isXDeltaAvailable() is false), so a diff is never applied and
     * the caller takes the full file.
     */
    static boolean applyBDiff(Context context, NXPatcherFile file) {
        return false;
    }

    static long getFileSizeInTemp(Context context, String group, String name) {
        return tempFile(context, group, name).length();
    }

    static String getFilePath(String group, String fileName) {
        return group + File.separator + fileName;
    }

    static void deleteFile(Context context, String path) {
        new File(root(context), path).delete();
    }

    static void deleteTempFile(Context context, String group, String name) {
        tempFile(context, group, name).delete();
    }

    /**
     * Forgets the file of that name and deletes it from each group.
     */
    static void removeFile(Context context, String fileName) {
        hashes(context).edit().remove(fileName).apply();
        File[] groups = root(context).listFiles();
        if (groups == null) return;
        for (File group : groups) new File(group, fileName).delete();
    }

    /**
     * Forgets every recorded file and each group's patch version, so the next check finds all to do.
     */
    static void clearPatchData(Context context) {
        hashes(context).edit().clear().apply();
        DeviceInfo.preferences(context).edit().clear().apply();
    }

    static File tempFile(Context context, String group, String name) {
        return new File(new File(new File(root(context), TEMP), group), name);
    }

    /**
     * Puts a finished download in place when its content has the file's hash, records it and returns where it is;
     * null (and the download deleted) when the content is not the file's.
     */
    static File complete(Context context, NXPatcherFile file, File download) {
        if (!file.getHash().equals(md5(download))) {
            download.delete();
            return null;
        }
        File placed = new File(root(context), getFilePath(file.getGroup(), file.getFileName()));
        placed.getParentFile().mkdirs();
        placed.delete();
        if (!download.renameTo(placed)) return null;
        hashes(context).edit().putString(file.getFileName(), file.getHash()).apply();
        return placed;
    }

    private static File root(Context context) {
        File root = NXPatcher.getConfig().getFileRoot();
        return root != null ? root : new File(context.getFilesDir(), "patch");
    }

    private static SharedPreferences hashes(Context context) {
        return context.getApplicationContext().getSharedPreferences(HASHES, Context.MODE_PRIVATE);
    }

    /**
     * The MD5 of the file's content in hex; null when it can't be read.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
