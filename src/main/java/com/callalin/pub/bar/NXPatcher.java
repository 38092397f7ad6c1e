package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patch library: checks the app's build and its resource patch at the patch servers, then downloads the files
 * of the groups asked for. The game sets a Config once; each call answers its handler on the main thread. The
 * version check answers "latest_build_number" and the patch ("patch_version", the manifest's "resource_path",
 * "bdiff_path"); the default group is always part of a check.
 */
public final class NXPatcher {
    public static final String DEFAULT_GROUP_NAME = "default";
    public static final String EVE_RESOURCE_GROUP_NAME = "eve";

    /** The status IDownloadHandler.onComplete gets. */
    private static final int DOWNLOAD_COMPLETED = 0;
    private static final int DOWNLOAD_STOPPED = 1;
    private static final int DOWNLOAD_FAILED = 2;

    private static volatile Config config = Config.make(false);
    /** The patch of the last resource check and the groups it was checked for. */
    private static volatile Patch patch;
    private static volatile Set<String> checkedGroups = Collections.emptySet();
    private static volatile boolean stopRequested;

    private NXPatcher() {
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * No binary-diff decoder is built in, so patches always come as whole files.
     */
    static boolean isXDeltaAvailable() {
        return false;
    }

    // ---------------------------------------------------------------- the calls

    /**
     * Reads the app's SDK config at the static host: the app (its config's app id) is known to the patch servers.
     */
    public static void init(Context context, IPatcherInitHandler handler) {
        new PatchRequest<>(context, ServiceName.PATCH, Endpoint.SDK_CONFIG, HttpClient2.HttpMethod2.GET, null, response -> {
            Error error = Error.build(context, response.getStatusCode(), response.getMessage());
            onMain(() -> handler.onInitResult(error == null, error));
        }).send(context.getApplicationContext());
    }

    public static void checkBuild(Context context, ICheckBuildHandler handler) {
        versionCheck(context, (version, error) -> onMain(() ->
                handler.onCheckBuildResult(new BuildStatus(buildStatus(context, version)), error)));
    }

    public static void checkPatchVersion(Context context, ICheckPatchVersionHandler handler) {
        checkPatchVersion(context, new String[0], handler);
    }

    /**
     * The patch is needed when a group (the default one and those named) has an older patch version on the device.
     */
    public static void checkPatchVersion(Context context, String[] groupNames, ICheckPatchVersionHandler handler) {
        versionCheck(context, (version, error) -> {
            PatchStatus.Status status = PatchStatus.Status.UNKNOWN;
            if (error == null) {
                status = PatchStatus.Status.LATEST;
                for (String group : groups(groupNames)) {
                    if (DeviceInfo.getPatchVersion(context, group) < version.optInt("patch_version")) status = PatchStatus.Status.NEED_PATCH;
                }
            }
            PatchStatus patchStatus = new PatchStatus(status);
            onMain(() -> handler.onCheckPatchVersionResult(patchStatus, error));
        });
    }

    /**
     * Reads the patch's manifest and finds which files of the groups the device lacks (with needVerify, checking
     * the content of each file it has). Later downloads fetch those.
     */
    public static void checkResource(Context context, String[] groupNames, boolean needVerify, ICheckResourceHandler handler) {
        resolve(context, groups(groupNames), needVerify,
                (current, total) -> onMain(() -> handler.onCheckResourceProgress(current, total)),
                (version, information, error) -> onMain(() -> handler.onCheckResourceResult(
                        new PatchStatus(information == null ? PatchStatus.Status.UNKNOWN : information.patchStatus()), information, error)));
    }

    /**
     * The checks of the first API in one: the build, then the resources of the default group (and the named one).
     */
    public static void checkVersion(Context context, ICheckVersionResultHandler handler) {
        checkVersion(context, null, false, handler);
    }

    public static void checkVersion(Context context, String groupName, ICheckVersionResultHandler handler) {
        checkVersion(context, groupName, false, handler);
    }

    public static void checkVersion(Context context, boolean isVerify, ICheckVersionResultHandler handler) {
        checkVersion(context, null, isVerify, handler);
    }

    public static void checkVersion(Context context, String groupName, boolean isVerify, ICheckVersionResultHandler handler) {
        resolve(context, groups(groupName == null ? new String[0] : new String[] {groupName}), isVerify,
                (current, total) -> onMain(() -> handler.onProgress(current, total)),
                (version, information, error) -> onMain(() -> {
                    if (error != null) {
                        handler.onError(error);
                    } else {
                        handler.onResult(new PatchInformation(information.getTotalDownloadSize(), information.getCurrentDownloadSize(),
                                buildStatus(context, version), information.patchStatus()));
                    }
                }));
    }

    public static void verifyResource(Context context, ICheckVersionResultHandler handler) {
        checkVersion(context, null, true, handler);
    }

    public static void verifyResource(Context context, String groupName, ICheckVersionResultHandler handler) {
        checkVersion(context, groupName, true, handler);
    }

    /**
     * Checks the content of every file of the last checked groups, under the given config's file root; a file whose
     * content is not its own is removed, so the next check fetches it again.
     */
    public static void validateResource(Context context, Config validateConfig, IValidateResourceHandler handler) {
        HttpClient2.run(() -> {
            Patch checked = patch;
            Error error;
            if (checked == null) {
                error = Error.notChecked();
            } else {
                Config saved = config;
                config = validateConfig;
                try {
                    boolean valid = checked.validate(context, checkedGroups, true,
                            (current, total) -> onMain(() -> handler.onValidateResourceProgress(current, total)));
                    error = valid ? null : Error.validateFailed();
                } finally {
                    config = saved;
                }
            }
            onMain(() -> handler.onValidateResourceResult(error));
        });
    }

    public static void startDownload(Context context, IDownloadHandler handler) {
        download(context, new NewDownload(handler));
    }

    /**
     * Goes on from where a stopped download ended: the files already in place are not fetched again, a file cut off
     * goes on from its last byte.
     */
    public static void resumeDownload(Context context, IDownloadHandler handler) {
        download(context, new NewDownload(handler));
    }

    /**
     * The download stops before its next file and answers the handler it was started with.
     */
    public static void stopDownload(Context context, IDownloadHandler handler) {
        stopRequested = true;
    }

    public static void startDownload(Context context, IDownloadResultHandler handler) {
        download(context, new OldDownload(handler));
    }

    public static void resumeDownload(Context context, IDownloadResultHandler handler) {
        download(context, new OldDownload(handler));
    }

    public static void stopDownload(Context context, IDownloadResultHandler handler) {
        stopRequested = true;
    }

    // ---------------------------------------------------------------- the work

    private interface VersionChecked {
        void done(JSONObject version, Error error);
    }

    private interface Resolved {
        void done(JSONObject version, DownloadInformation information, Error error);
    }

    private interface Progress {
        void onProgress(int current, int total);
    }

    /** How a download tells its handler. */
    private interface Downloading {
        void progress(DownloadInformation information);

        void file(String name, String path);

        void done(Map<String, String> files, int status, Error error, FilesInfo failed);
    }

    private static void versionCheck(Context context, VersionChecked then) {
        new PatchRequest<>(context, ServiceName.PATCH, Endpoint.VERSION_CHECK, HttpClient2.HttpMethod2.POST,
                new PatchRequest.VersionBody(), response -> {
            Error error = Error.build(context, response.getStatusCode(), response.getMessage());
            JSONObject version = response.getJson();
            if (error == null && version == null) error = Error.createPatchDataFailed();
            then.done(error == null ? version : null, error);
        }).send(context.getApplicationContext());
    }

    private static BuildStatus.Status buildStatus(Context context, JSONObject version) {
        if (version == null) return BuildStatus.Status.UNKNOWN;
        return DeviceInfo.getBuildNumber(context) < version.optInt("latest_build_number")
                ? BuildStatus.Status.NEED_UPDATE : BuildStatus.Status.LATEST;
    }

    private static Set<String> groups(String[] groupNames) {
        Set<String> groups = new LinkedHashSet<>();
        groups.add(DEFAULT_GROUP_NAME);
        if (groupNames != null) groups.addAll(Arrays.asList(groupNames));
        return groups;
    }

    /**
     * Version check, manifest, analysis of the groups: what the device lacks becomes the patch later downloads fetch.
     */
    private static void resolve(Context context, Set<String> groups, boolean integrity, Progress progress, Resolved then) {
        versionCheck(context, (version, error) -> {
            if (error != null) {
                then.done(null, null, error);
                return;
            }
            Patch checked = new Patch(context, version);
            checked.downloadPatchData(context, manifestError -> {
                if (manifestError != null) {
                    then.done(version, null, manifestError);
                    return;
                }
                checked.analyze(context, groups, integrity, new PatchInfo.AnalyzeCallback() {
                    @Override
                    public void onProgress(int current, int total) {
                        progress.onProgress(current, total);
                    }

                    @Override
                    public void onAnalyzed(long requiredSize) {
                        patch = checked;
                        checkedGroups = groups;
                        // a group with nothing to fetch is at the patch's version
                        if (checked.getDownloadTargetFiles().isEmpty()) {
                            for (String group : groups) DeviceInfo.setPatchVersion(context, group, checked.getPatchVersion());
                        }
                        then.done(version, information(checked), null);
                    }
                });
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static List<NXPatcherFile> targets(Patch checked) {
        List<NXPatcherFile> targets = new ArrayList<>(((Map<String, NXPatcherFile>) checked.getDownloadTargetFiles()).values());
        targets.sort(Comparator.comparing(NXPatcherFile::getFileName));
        return targets;
    }

    /**
     * Sizes of the checked groups (total) and of the files the check found to fetch (current), as far as they are
     * on the device now; the files outside the current ones were complete at the check.
     */
    private static DownloadInformation information(Patch checked) {
        Map<String, Integer> downloadGroup = new LinkedHashMap<>();
        long currentTotal = 0;
        long currentHave = 0;
        int currentDone = 0;
        List<NXPatcherFile> targets = targets(checked);
        for (NXPatcherFile file : targets) {
            Integer count = downloadGroup.get(file.getGroup());
            downloadGroup.put(file.getGroup(), count == null ? 1 : count + 1);
            currentTotal += file.getSize();
            currentHave += file.getDownloadedSize();
            if (file.getState() == NXPatcherFile.FileState.Completed) currentDone++;
        }
        NXPatcherDownloadSize total = new NXPatcherDownloadSize(checked.getTotalSize(), checked.getTotalSize() - currentTotal + currentHave,
                checked.getTotalCount(), checked.getTotalCount() - targets.size() + currentDone);
        NXPatcherDownloadSize current = new NXPatcherDownloadSize(currentTotal, currentHave, targets.size(), currentDone);
        return new DownloadInformation(downloadGroup, total, current, checked.getPatchVersion());
    }

    /**
     * Fetches the files the last check found missing, one after another on the library's worker.
     */
    private static void download(Context context, Downloading to) {
        stopRequested = false;
        HttpClient2.run(() -> {
            Patch checked = patch;
            Set<String> groups = checkedGroups;
            Map<String, String> files = new LinkedHashMap<>();
            if (checked == null) {
                onMain(() -> to.done(files, DOWNLOAD_FAILED, Error.notChecked(), null));
                return;
            }
            List<NXPatcherFile> targets = targets(checked);
            for (int i = 0; i < targets.size(); i++) {
                NXPatcherFile file = targets.get(i);
                if (file.getState() == NXPatcherFile.FileState.Completed) continue;
                if (stopRequested) {
                    onMain(() -> to.done(files, DOWNLOAD_STOPPED, null, null));
                    return;
                }
                File temp = PatchFiles.tempFile(context, file.getGroup(), file.getHash() + ".nx");
                HttpResponse2 response = HttpClient2.send(context, HttpClient2.HttpMethod2.GET, file.getUrl(), null, temp);
                Error error = Error.build(context, response.getStatusCode(), response.getMessage());
                File placed = error == null ? PatchFiles.complete(context, file, temp) : null;
                if (placed == null) {
                    Error failure = error != null ? error : Error.fileFailed(file.getFileName());
                    FilesInfo failed = failed(targets.subList(i, targets.size()));
                    onMain(() -> to.done(files, DOWNLOAD_FAILED, failure, failed));
                    return;
                }
                file.setDownloadedSize(file.getSize());
                file.setState(NXPatcherFile.FileState.Completed);
                files.put(file.getFileName(), placed.getAbsolutePath());
                String name = file.getFileName();
                String path = placed.getAbsolutePath();
                DownloadInformation information = information(checked);
                onMain(() -> {
                    to.file(name, path);
                    to.progress(information);
                });
            }
            for (String group : groups) DeviceInfo.setPatchVersion(context, group, checked.getPatchVersion());
            onMain(() -> to.done(files, DOWNLOAD_COMPLETED, null, null));
        });
    }

    private static FilesInfo failed(List<NXPatcherFile> files) {
        long size = 0;
        int count = 0;
        for (NXPatcherFile file : files) {
            if (file.getState() == NXPatcherFile.FileState.Completed) continue;
            count++;
            size += file.getSize();
        }
        return new FilesInfo(count, size);
    }

    private static void onMain(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    /** The patch of a version check. */
    private static final class Patch extends PatchInfo {
        Patch(Context context, JSONObject info) {
            super(context, info);
        }
    }

    private static final class NewDownload implements Downloading {
        private final IDownloadHandler handler;

        NewDownload(IDownloadHandler handler) {
            this.handler = handler;
        }

        @Override
        public void progress(DownloadInformation information) {
            handler.onDownloadProgress(information);
        }

        @Override
        public void file(String name, String path) {
            handler.onFileDownloaded(name, path);
        }

        @Override
        public void done(Map<String, String> files, int status, Error error, FilesInfo failed) {
            handler.onComplete(files, status, error);
        }
    }

    private static final class OldDownload implements Downloading {
        private final IDownloadResultHandler handler;

        OldDownload(IDownloadResultHandler handler) {
            this.handler = handler;
        }

        @Override
        public void progress(DownloadInformation information) {
            handler.onProgress(new PatchInformation(information.getTotalDownloadSize(), information.getCurrentDownloadSize(),
                    BuildStatus.Status.LATEST, information.patchStatus()));
        }

        @Override
        public void file(String name, String path) {
            handler.onDownloaded(name, path);
        }

        @Override
        public void done(Map<String, String> files, int status, Error error, FilesInfo failed) {
            if (status == DOWNLOAD_COMPLETED) {
                handler.onComplete(files);
            } else if (status == DOWNLOAD_STOPPED) {
                handler.onStop();
            } else {
                handler.onError(error, failed);
            }
        }
    }

    // ---------------------------------------------------------------- the types of the API

    /**
     * The library's settings. An unset text is null; the file root defaults to the app's files/patch.
     */
    public static final class Config {
        private final boolean autoMoveToMarket;
        private String appId;
        private boolean allowCellular = true;
        private String downloadCompletedMessage;
        private String downloadProgressMessage;
        private String downloadFailedMessage;
        private File fileRoot;
        private boolean debugMode;
        private String language;
        private String textureFormat;
        private int qualityLevel;
        private float storageRate = 1f;
        private boolean useNewApi = true;
        private String marketUrl;

        private Config(boolean autoMoveToMarket) {
            this.autoMoveToMarket = autoMoveToMarket;
        }

        public static Config make(boolean autoMoveToMarket) {
            return new Config(autoMoveToMarket);
        }

        public boolean getAutoMoveToMarket() {
            return autoMoveToMarket;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public boolean getAllowCellular() {
            return allowCellular;
        }

        public void setAllowCellular(boolean allowCellular) {
            this.allowCellular = allowCellular;
        }

        public String getDownloadCompletedMessage() {
            return downloadCompletedMessage;
        }

        public void setDownloadCompletedMessage(String downloadCompletedMessage) {
            this.downloadCompletedMessage = downloadCompletedMessage;
        }

        public String getDownloadProgressMessage() {
            return downloadProgressMessage;
        }

        public void setDownloadProgressMessage(String downloadProgressMessage) {
            this.downloadProgressMessage = downloadProgressMessage;
        }

        public String getDownloadFailedMessage() {
            return downloadFailedMessage;
        }

        public void setDownloadFailedMessage(String downloadFailedMessage) {
            this.downloadFailedMessage = downloadFailedMessage;
        }

        public File getFileRoot() {
            return fileRoot;
        }

        public void setFileRoot(File fileRoot) {
            this.fileRoot = fileRoot;
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getTextureFormat() {
            return textureFormat;
        }

        public void setTextureFormat(String textureFormat) {
            this.textureFormat = textureFormat;
        }

        public int getQualityLevel() {
            return qualityLevel;
        }

        public void setQualityLevel(int qualityLevel) {
            this.qualityLevel = qualityLevel;
        }

        public float getStorageRate() {
            return storageRate;
        }

        public void setStorageRate(float storageRate) {
            this.storageRate = storageRate;
        }

        public boolean getUseNewApi() {
            return useNewApi;
        }

        public void setUseNewApi(boolean useNewApi) {
            this.useNewApi = useNewApi;
        }

        public String getMarketUrl() {
            return marketUrl;
        }

        public void setMarketUrl(String marketUrl) {
            this.marketUrl = marketUrl;
        }
    }

    /**
     * A failure: an HTTP status of the patch servers (-1 when none answered) or one of the library's codes.
     */
    public static final class Error {
        private static final int PATCH_DATA_FAILED = 1001;
        private static final int NOT_CHECKED = 1002;
        private static final int FILE_FAILED = 1003;
        private static final int VALIDATE_FAILED = 1004;

        private final int code;
        private final String message;

        private Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Null for a 2xx answer.
         */
        static Error build(Context context, int statusCode, String message) {
            return statusCode >= 200 && statusCode < 300 ? null : new Error(statusCode, message);
        }

        static Error createPatchDataFailed() {
            return new Error(PATCH_DATA_FAILED, "the patch data could not be read");
        }

        static Error notChecked() {
            return new Error(NOT_CHECKED, "no resource check has found the patch yet");
        }

        static Error fileFailed(String fileName) {
            return new Error(FILE_FAILED, "the download of " + fileName + " is not the file");
        }

        static Error validateFailed() {
            return new Error(VALIDATE_FAILED, "files of the patch are missing or not theirs");
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class BuildStatus {
        public enum Status {
            UNKNOWN(-1), LATEST(0), NEED_UPDATE(1);

            private final int code;

            Status(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        private final Status status;

        BuildStatus(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static final class PatchStatus {
        public enum Status {
            UNKNOWN(-1), LATEST(0), NEED_PATCH(1);

            private final int code;

            Status(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        private final Status status;

        PatchStatus(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    /**
     * What a resource check found: the files to fetch by group, the sizes and the patch version they lead to.
     */
    public static final class DownloadInformation {
        private final Map<String, Integer> downloadGroup;
        private final NXPatcherDownloadSize totalDownloadSize;
        private final NXPatcherDownloadSize currentDownloadSize;
        private final int targetPatchVersion;

        DownloadInformation(Map<String, Integer> downloadGroup, NXPatcherDownloadSize totalDownloadSize,
                            NXPatcherDownloadSize currentDownloadSize, int targetPatchVersion) {
            this.downloadGroup = downloadGroup;
            this.totalDownloadSize = totalDownloadSize;
            this.currentDownloadSize = currentDownloadSize;
            this.targetPatchVersion = targetPatchVersion;
        }

        public Map<String, Integer> getDownloadGroup() {
            return downloadGroup;
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return currentDownloadSize;
        }

        public int getTargetPatchVersion() {
            return targetPatchVersion;
        }

        PatchStatus.Status patchStatus() {
            return currentDownloadSize.getTotalFileCount() > currentDownloadSize.getDownloadedFileCount()
                    ? PatchStatus.Status.NEED_PATCH : PatchStatus.Status.LATEST;
        }
    }

    /**
     * What checkVersion found (the first API).
     */
    public static final class PatchInformation {
        private final NXPatcherDownloadSize totalDownloadSize;
        private final NXPatcherDownloadSize currentDownloadSize;
        private final BuildStatus.Status buildStatus;
        private final PatchStatus.Status patchStatus;

        PatchInformation(NXPatcherDownloadSize totalDownloadSize, NXPatcherDownloadSize currentDownloadSize,
                         BuildStatus.Status buildStatus, PatchStatus.Status patchStatus) {
            this.totalDownloadSize = totalDownloadSize;
            this.currentDownloadSize = currentDownloadSize;
            this.buildStatus = buildStatus;
            this.patchStatus = patchStatus;
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return currentDownloadSize;
        }

        public BuildStatus.Status getBuildStatus() {
            return buildStatus;
        }

        public PatchStatus.Status getPatchStatus() {
            return patchStatus;
        }
    }

    /**
     * The files a failed download did not bring: how many and their bytes.
     */
    public static final class FilesInfo {
        private final int count;
        private final long size;

        FilesInfo(int count, long size) {
            this.count = count;
            this.size = size;
        }

        public int getCount() {
            return count;
        }

        public long getSize() {
            return size;
        }
    }

    /**
     * A file of the manifest.
     */
    static final class ResourceEntry extends NXPatcherFile {
        ResourceEntry(String baseUrl, JSONObject info) throws JSONException {
            super(baseUrl, info);
        }
    }

    public interface IPatcherInitHandler {
        void onInitResult(boolean result, Error error);
    }

    public interface ICheckBuildHandler {
        void onCheckBuildResult(BuildStatus buildStatus, Error error);
    }

    public interface ICheckPatchVersionHandler {
        void onCheckPatchVersionResult(PatchStatus patchStatus, Error error);
    }

    public interface ICheckResourceHandler {
        void onCheckResourceResult(PatchStatus patchStatus, DownloadInformation downloadInfo, Error error);

        void onCheckResourceProgress(int current, int total);
    }

    public interface IValidateResourceHandler {
        void onValidateResourceResult(Error error);

        void onValidateResourceProgress(int validatedCount, int totalCount);
    }

    public interface IDownloadHandler {
        void onDownloadProgress(DownloadInformation downInfo);

        void onComplete(Map<String, String> map, int status, Error error);

        void onFileDownloaded(String name, String path);
    }

    public interface ICheckVersionResultHandler {
        void onResult(PatchInformation information);

        void onError(Error error);

        void onProgress(int current, int total);
    }

    public interface IDownloadResultHandler {
        void onProgress(PatchInformation information);

        void onDownloaded(String filePath, String downloadPath);

        void onComplete(Map<String, String> results);

        void onStop();

        void onError(Error error, FilesInfo failedFiles);
    }
}
