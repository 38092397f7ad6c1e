package com.callalin.pub.bar;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of the patch manifest: its name ("resource_path", relative to the manifest's folder), "group" (the default
 * group when none), "size" and "hash" (MD5, hex), and how far the device has it.
 */
class NXPatcherFile implements Serializable {
    enum FileState { NeedResourceDownload, NeedBDiffDownload, Completed }

    private final String fileName;
    private final String group;
    private final String url;
    private final long size;
    private final String hash;
    private FileState state = FileState.NeedResourceDownload;
    private BDiffSource bdiffSource;
    private long downloadedSize;

    NXPatcherFile(String baseUrl, JSONObject info) throws JSONException {
        fileName = info.getString("resource_path");
        group = info.optString("group", NXPatcher.DEFAULT_GROUP_NAME);
        url = baseUrl + "/" + fileName;
        size = info.getLong("size");
        hash = info.getString("hash");
    }

    String getFileName() {
        return fileName;
    }

    String getGroup() {
        return group;
    }

    String getUrl() {
        return url;
    }

    long getSize() {
        return size;
    }

    String getHash() {
        return hash;
    }

    FileState getState() {
        return state;
    }

    void setState(FileState state) {
        this.state = state;
    }

    BDiffSource getBDiffSource() {
        return bdiffSource;
    }

    void setBDiffSource(BDiffSource bdiffSource) {
        this.bdiffSource = bdiffSource;
    }

    long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
