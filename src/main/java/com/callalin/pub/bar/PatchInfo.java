/*
 * Holds one patch manifest: the patch version and data URL given at construction, resource files
 * grouped by group name, and diff-list URLs keyed by installed patch version. downloadPatchData
 * fetches the manifest and fills the groups through setPatchData, then, when
 * NXPatcher.isXDeltaAvailable() is true, fetches diff lists and attaches a diff source to matching
 * files. analyze then compares each file in the requested groups with what the device already
 * holds, summing sizes, applying finished diffs and collecting files still to fetch. validate
 * rechecks stored files, and downloadEveResourceData adds a separate resource list into its own
 * group. The size and count fields are reset by both setPatchData and analyze, so they reflect
 * whichever ran last.
 */
package com.callalin.pub.bar;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class PatchInfo implements Serializable {

    private static final String NXPatchPatchKeyPatchVersion = "patch_version";
    private static final String NXPatchPatchKeyPatchDataUrl = "resource_path";
    private static final String NXPatchPatchKeyBinaryDiffDataUrl = "bdiff_path";
    private static final String NXPatchPatchKeyResources = "resources";
    private static final String NXPatchPatchKeyCount = "count";
    private static final String NXPatchPatchKeySize = "size";

    private static final String CATEGORY_ENCODING_TYPE = "texture_encode_type";
    private static final String CATEGORY_QUALITY_LEVEL = "texture_quality_level";

    private static final String CATEGORY_LANG = "lang";
    private static final String CATEGORY_GROUP = "group";

    private static final String XD3EXETENSION = ".xd3";

    private int _patchVersion;
    private String _patchDataUrl;
    private String _patchFileBaseUrl;
    /**
     * Group name to file name to file entry; filled by setPatchData and downloadEveResourceData,
     * read by analyze, validate and the diff setup.
     */
    private Map<String, Map<String, NXPatcherFile>> _files = new HashMap<>();
    /**
     * Rebuilt by each analyze call with the files that are not yet complete, keyed by file name
     * only.
     */
    private Map<String, NXPatcherFile> _downloadTargetFiles = new HashMap<>();
    private List<String> _sortedDownloadFiles = new ArrayList<>();
    private List<String> _groupList = new ArrayList<>();

    /**
     * _totalSize and _fileCount are recomputed by analyze over the requested groups; the
     * downloaded pair counts bytes and files already present.
     */
    private long _totalSize = 0;
    private int _fileCount = 0;
    private int _downloadedFileCount = 0;
    private long _downloadedSize = 0;

    /**
     * Keyed by the device's installed patch version that a diff list starts from, as parsed from
     * the bdiff_path keys.
     */
    private Map<Integer, String> _bdiffDataUrl = new HashMap<>();
    private Map<Integer, String> _bdiffFileBaseUrl = new HashMap<>();      //< bdiff를 사용하려면 여기서 다운받을때 필요한 url 정보
    /**
     * Set from the response of downloadEveResourceData; zero until that request succeeds.
     */
    private int _evePatchVersion;


    /**
     * Reads the version and data URL first, so if the bdiff_path array is missing the
     * JSONException is caught after those are set and the diff maps stay empty.
     */
    PatchInfo(Context context, JSONObject info) {
        try {
            _patchVersion = info.getInt(NXPatchPatchKeyPatchVersion);
            _patchDataUrl = info.getString(NXPatchPatchKeyPatchDataUrl);
            if (_patchDataUrl != null && _patchDataUrl.length() > 0) {
                _patchFileBaseUrl = _patchDataUrl.substring(0, _patchDataUrl.lastIndexOf("/"));
            }

            // Each array element is an object whose keys are version numbers and whose values are
            // diff-list URLs; several keys in one object are all read.
            JSONArray bdiffData = info.getJSONArray(NXPatchPatchKeyBinaryDiffDataUrl);
            if (bdiffData != null) {
                for (int i = 0; i < bdiffData.length(); i++) {
                    JSONObject obj = bdiffData.getJSONObject(i);
                    Iterator<?> keys = obj.keys();
                    while (keys != null && keys.hasNext()) {
                        String key = keys.next().toString();
                        String url = obj.getString(key);
                        String baseUrl = url.substring(0, url.lastIndexOf("/"));

                        // Both maps share the same integer key, so setBDiffDataToFiles can find
                        // the base URL for the list it downloaded.
                        _bdiffDataUrl.put(Integer.parseInt(key), url);
                        _bdiffFileBaseUrl.put(Integer.parseInt(key), baseUrl);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after downloadPatchData has filled _files, since groups not yet loaded contribute
     * nothing. For each file it decides whether it is complete, can be finished by an already
     * downloaded diff, or must be (re)downloaded, and updates sizes, counts and states to match.
     */
    void analyze(Context context, Set<String> downloadGroup, boolean integrity, AnalyzeCallback callback) {
        _downloadTargetFiles.clear();
        _downloadedFileCount = 0;
        _downloadedSize = 0;

        // Stored hashes keyed by file name, compared below with each entry's expected hash.
        Map<String, String> fileHashes = PatchFiles.getFileHashes(context);
        _fileCount = 0;
        _totalSize = 0;

        // First pass only sizes the progress total, so onProgress can report against a fixed
        // denominator.
        int totalFileCount = 0;
        for (String group : downloadGroup) {
            if (_files.containsKey(group)) {
                totalFileCount += _files.get(group).size();
            }
        }

        for (String group : downloadGroup) {
            Log2.info("Analyze group: " + group);

            Map<String, NXPatcherFile> files = _files.get(group);
            if (files != null && !files.isEmpty()) {
                for (String fileName : files.keySet()) {
                    NXPatcherFile file = files.get(fileName);
                    String fileHash = fileHashes.get(fileName);
                    if (file != null) {
                        _fileCount++;
                        _totalSize += file.getSize();

                        // Without integrity a matching stored hash plus a present file is enough;
                        // otherwise, or if that quick check fails, the file must pass the verified
                        // completeness check.
                        if ((!integrity && file.getHash().equals(fileHash) && PatchFiles.hasCompletedFile(context, file, false))
                                || PatchFiles.hasCompletedFile(context, file, true)
                        ) {
                            _downloadedSize += file.getSize();
                            _downloadedFileCount++;
                            file.setState(NXPatcherFile.FileState.Completed);
                        }
                        else {
                            // A diff is only usable when the original file is on the device,
                            // checked without a full integrity pass.
                            if (file.getState() == NXPatcherFile.FileState.NeedBDiffDownload && PatchFiles.checkFile(context, file, false)) {
                                // A 1000-byte file with a 200-byte diff first added 1000 above,
                                // then 200 - 1000 = -800 here, so the total counts 200 because
                                // only the diff is fetched.
                                _totalSize = _totalSize + (file.getBDiffSource().getSize() - file.getSize());

                                // A partly fetched diff lives in the group's temp area under the
                                // diff hash plus ".nx"; its size is the resume point and counts as
                                // downloaded.
                                long bdiffSize = PatchFiles.getFileSizeInTemp(context, file.getGroup(), file.getBDiffSource().getHash() + ".nx");
                                file.getBDiffSource().setDownloadedSize(bdiffSize);
                                _downloadedSize += file.getBDiffSource().getDownloadedSize();

                                // Only a fully downloaded diff that PatchFiles.checkBDiffFile
                                // accepts is applied here; a partial one leaves the file in
                                // NeedBDiffDownload so it is queued below.
                                if (file.getBDiffSource().getSize() - file.getBDiffSource().getDownloadedSize() == 0 && PatchFiles.checkBDiffFile(context, file)) {
                                    // The existing copy at the file's own path is removed before
                                    // applyBDiff runs.
                                    PatchFiles.deleteFile(context, PatchFiles.getFilePath(file.getGroup(), file.getFileName()));

                                    if (PatchFiles.applyBDiff(context, file)) {
                                        file.setState(NXPatcherFile.FileState.Completed);
                                        PatchFiles.deleteTempFile(context, file.getGroup(), file.getFileName());
                                    }
                                    else { //- BDiff 적용에 실패하면 받은 크기를 되돌리고 관련 파일을 지움
                                        _downloadedSize = _downloadedSize - file.getBDiffSource().getDownloadedSize();
                                        file.getBDiffSource().setDownloadedSize(0);

                                        PatchFiles.deleteFile(context, PatchFiles.getFilePath(file.getGroup(), file.getBDiffSource().getFileName()));

                                        PatchFiles.deleteFile(context, PatchFiles.getFilePath(file.getGroup(), file.getFileName()));
                                    }
                                }
                            }
                            else {
                                Log2.debug("getFileSizeInTemp = " + PatchFiles.getFileSizeInTemp(context, file.getGroup(), file.getHash() + ".nx"));
                                // No usable diff: a full download resumes from the temp file named
                                // by the file hash plus ".nx", and the bytes already there count
                                // as downloaded.
                                long tempSize = PatchFiles.getFileSizeInTemp(context, file.getGroup(), file.getHash() + ".nx");
                                file.setDownloadedSize(tempSize);
                                _downloadedSize += file.getDownloadedSize();
                                file.setState(NXPatcherFile.FileState.NeedResourceDownload);
                                file.setBDiffSource((BDiffSource) null);       //< 이전 bdiff source를 비움
                            }

                            // A file reaches Completed here only when applyBDiff succeeded; every
                            // other file is queued, and a name present in two groups keeps the
                            // later group's entry.
                            if (file.getState() != NXPatcherFile.FileState.Completed) {
                                _downloadTargetFiles.put(fileName, file);
                            }
                        }
                    }

                    // Reported once per key, even for a null entry, so the count ends at the total
                    // summed above.
                    if (callback != null) {
                        callback.onProgress(_fileCount, totalFileCount);
                    }
                }
            }
        }

        // onAnalyzed receives the bytes already present, not the bytes still needed.
        if (callback != null) {
            callback.onAnalyzed(_downloadedSize);
        }
    }

    /**
     * Posts the default request body to the static-resource endpoint and, on success, places every
     * returned entry into the EVE resource group. The callback gets the built error, or null on
     * success or when the JSON cannot be parsed.
     */
    public void downloadEveResourceData(Context context, final DownloadCallback callback) {
        new PatchRequest<>(context, ServiceName.PATCH, Endpoint.STATIC_RESOURCE
                , HttpClient2.HttpMethod2.POST, new PatchRequest.DefaultBody(), response -> {
            NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatusCode(), response.getMessage());
            if (error == null) {
                try {
                    JSONObject json = response.getJson();
                    // Read before the URL check, so a response without a resources array ends in
                    // the catch and reports success with nothing added.
                    JSONArray jsonArray = json.getJSONArray(NXPatchPatchKeyResources);
                    // A null data URL ends the request early with a null error; the return leaves
                    // the lambda so the callback is not called a second time.
                    if (json.isNull(NXPatchPatchKeyPatchDataUrl)) {
                        Log2.error("Not found download url for EVE resource!");
                        callback.onComplete(null);
                        return;
                    }
                    _evePatchVersion = json.getInt(NXPatchPatchKeyPatchVersion);
                    String eveResourceBasedUrl = json.getString(NXPatchPatchKeyPatchDataUrl);

                    //- 마지막에 '/' 이 붙어있으면 제거하고 쓰자...
                    char last = eveResourceBasedUrl.charAt(eveResourceBasedUrl.length() - 1);
                    // Trims one trailing slash so the base joins cleanly with each entry's path.
                    if (last == '/') {
                        eveResourceBasedUrl = eveResourceBasedUrl.substring(0, eveResourceBasedUrl.length() - 1);
                    }

                    //- EVE 리소스는 모두 eve resource 그룹으로 넣어줌
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject info = jsonArray.getJSONObject(i);
                        // Tagging each entry with the group field makes the ResourceEntry report
                        // the EVE group, matching the map it is stored under.
                        info.put(CATEGORY_GROUP, NXPatcher.EVE_RESOURCE_GROUP_NAME);

                        NXPatcher.ResourceEntry entry = new NXPatcher.ResourceEntry(eveResourceBasedUrl, info);
                        putFileIntoGroup(entry, NXPatcher.EVE_RESOURCE_GROUP_NAME);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            callback.onComplete(error);
        }).send(context.getApplicationContext());
    }

    /**
     * GETs the manifest from the data URL given at construction. Diff data is requested only after
     * setPatchData succeeds, since diff sources are attached to files that setPatchData has just
     * placed in _files.
     */
    void downloadPatchData(Context context, final DownloadCallback callback) {
        HttpClient2.request(context, HttpClient2.HttpMethod2.GET, _patchDataUrl, null, response -> {
            NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatusCode(), response.getMessage());
            if (error == null) {
                // A version mismatch or unparsable manifest is reported as a patch-data failure,
                // not as the HTTP error.
                if (!setPatchData(context, response.getJson())) {
                    callback.onComplete(NXPatcher.Error.createPatchDataFailed());
                    return;
                }

                // With diffs available, the callback waits for all diff lists to be handled and
                // receives their first error.
                if (NXPatcher.isXDeltaAvailable()) {
                    setBDiffData(context, bdiffError -> {
                        Log2.debug("Set BDiff Data Complete.");
                        callback.onComplete(bdiffError);
                    });
                }
                else {
                    callback.onComplete(null);
                }
            }
            else {
                callback.onComplete(error);
            }
        });
    }

    List<String> getSortedDownloadFiles() { return _sortedDownloadFiles; }

    /**
     * Returns the live map, so callers see later changes and can alter it.
     */
    Map getFiles() { return _files; }
    String getPatchFileBaseUrl() {
        return _patchFileBaseUrl;
    }

    long getTotalSize() {
        return _totalSize;
    }

    long getDownloadedSize() { return _downloadedSize; }

    int getTotalCount() {
        return _fileCount;
    }

    int getPatchVersion() { return _patchVersion; }

    int getDownloadedFileCount() { return _downloadedFileCount; }

    int getEvePatchVersion() { return _evePatchVersion; }

    Map getDownloadTargetFiles() { return _downloadTargetFiles; }

    /**
     * Linear scan of the names gathered by setGroupCategoryList; before a manifest is loaded the
     * list is empty and every group is unknown.
     */
    boolean hasGroup(String group) {
        if (!_groupList.isEmpty()) {
            for (String g : _groupList) {
                if (group.equals(g)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false at once for no groups or any group not in the manifest. Otherwise every stored
     * file is rechecked; files that fail the integrity check are removed, and any such failure, or
     * a missing file when integrity is off, makes the result false while the scan still continues.
     */
    boolean validate(@NonNull Context context, Set<String> downloadGroup, boolean integrity, ValidateCallback callback) {
        if (downloadGroup == null || downloadGroup.isEmpty()) {
            return false;
        }

        int totalFileCount = 0;
        for (String group : downloadGroup) {
            // The first pass only totals file counts so progress has a fixed denominator.
            if (hasGroup(group) == false) return false;

            Map<String, NXPatcherFile> files = _files.get(group);
            if (files == null || files.isEmpty()) continue;

            totalFileCount += files.size();
        }

        boolean isValidate = true;
        int progressCount = 0;
        for (String group : downloadGroup) {
            if (hasGroup(group) == false) return false;

            Map<String, NXPatcherFile> files = _files.get(group);
            if (files == null || files.isEmpty()) continue;

            for (String fileName : files.keySet()) {
                NXPatcherFile file = files.get(fileName);
                if (PatchFiles.checkFile(context, file, false)) {      //< 파일이 없으면 판단조차 할수가 없다
                    if (integrity && !PatchFiles.checkFile(context, file, true)) {//< 다운로드한 파일이 정상적이지 않음
                        PatchFiles.removeFile(context, file.getFileName());   //< 파일 제거만 하자
                        isValidate = false;
                    }
                }
                else if (!integrity) {  //< integrity 체크를 하지 않으면 파일이 없는 경우도 실패로 판단하자
                    isValidate = false;
                }

                // The counter only advances when a callback is present, since it exists only for
                // progress reporting.
                if (callback != null) {
                    progressCount++;
                    callback.onProgress(progressCount, totalFileCount);
                }
            }
        }

        return isValidate;
    }

    @Override
    public String toString() {
        return _patchVersion + " : " + _patchDataUrl;
    }


    /**
     * Creates the group map on first use; a second entry with the same file name replaces the
     * first.
     */
    private void putFileIntoGroup(NXPatcherFile file, String group) {
        Map<String, NXPatcherFile> groupFiles = _files.get(group);
        if (groupFiles == null) {
            groupFiles = new HashMap<>();
        }
        groupFiles.put(file.getFileName(), file);

        _files.put(group, groupFiles);
    }

    /**
     * Each element goes through optString, so non-string values arrive as their string form; a
     * null array gives null.
     */
    private List<String> fromJsonArrayToStringArray(JSONArray jsonArray) {
        if (jsonArray == null) return null;

        List<String> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }

        return list;
    }


    /**
     * Collects the positive installed patch versions of all loaded groups; groups sharing a
     * version share one diff request. Each version with a URL is fetched, and the callback fires
     * once every pending version is marked done.
     */
    private void setBDiffData(Context context, final BDiffCallback callback) {
        final Map<Integer, Boolean> pending = new HashMap<>();
        final NXPatcher.Error[] firstError = new NXPatcher.Error[1];

        for (String group : _files.keySet()) {
            // A version of zero or less means nothing is installed for that group, so there is
            // nothing to diff from.
            int groupIndex = DeviceInfo.getPatchVersion(context, group);
            if (0 < groupIndex) {
                pending.put(groupIndex, false);
            }
        }

        // With no URL for any pending version (or no versions at all), completion is reported at
        // once, and the loop below issues no requests because no key has a URL.
        if (hasBDiffURL(pending) == false) {
            callback.onComplete(null);
        }

        // Example: groups at versions 3, 3 and 5 with a URL only for 3 give pending {3, 5}; 5 was
        // marked done above, so one request is sent and its response completes the set.
        for (final Integer bdiffId : pending.keySet()) {
            if (_bdiffDataUrl.containsKey(bdiffId)) {
                HttpClient2.request(context, HttpClient2.HttpMethod2.GET, _bdiffDataUrl.get(bdiffId), null, new HttpClient2.HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatusCode(), response.getMessage());
                        JSONObject patchData = response.getJson();
                        if (error == null) {
                            // Diff data is only applied on a successful response; a 403 is then
                            // cleared below so it does not fail the whole patch.
                            setBDiffDataToFiles(context, bdiffId, patchData);
                        }

                        if (response.getStatusCode() == 403) {  //< 403은 에러로 처리하지 않음
                            error = null;
                        }

                        synchronized (this) {
                            pending.put(bdiffId, true);
                            // Because a null is stored while nothing has failed, the slot ends up
                            // holding the first non-null error among the responses.
                            if (firstError[0] == null) {
                                firstError[0] = error;
                            }

                            //< 모든 bdiff 요청이 끝났을 때만 완료를 알림
                            boolean completed = true;
                            // Completion needs every pending flag true, including versions marked
                            // done by hasBDiffURL.
                            for (Boolean succeeded : pending.values()) {
                                completed = succeeded && completed;
                            }

                            if (completed) {
                                callback.onComplete(firstError[0]);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks each version without a diff URL as already done and reports whether any version still
     * needs a request.
     */
    private boolean hasBDiffURL(Map<Integer, Boolean> pending) {
        boolean bdiffURL = false;

        for (Integer group : pending.keySet()) {
            if (_bdiffDataUrl.containsKey(group)) {
                bdiffURL = true;
            }
            else {
                pending.put(group, true);
            }
        }

        return bdiffURL;
    }

    /**
     * Attaches a diff source to files in groups whose installed version equals this list's
     * version, and moves those files to NeedBDiffDownload so analyze treats them as diff
     * candidates.
     */
    private void setBDiffDataToFiles(Context ctx, Integer group, JSONObject patchData) {
        try {
            JSONArray jsonArray = patchData.getJSONArray(NXPatchPatchKeyResources);
            String baseUrl = _bdiffFileBaseUrl.get(group);

            for (String gn : _files.keySet()) {              //< patch version이 일치하는 group의 파일에만 적용한다
                int index = DeviceInfo.getPatchVersion(ctx, gn);
                if (group.intValue() != index) continue;

                Map<String, NXPatcherFile> files = _files.get(gn);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bdiffJson = jsonArray.getJSONObject(i);

                        String originFileKey = bdiffJson.getString(NXPatchPatchKeyPatchDataUrl);
                        // The diff path with ".xd3" removed names the original file, e.g.
                        // "data/a.bin.xd3" matches the entry "data/a.bin"; diffs without a
                        // matching file are ignored.
                        originFileKey = originFileKey.replace(XD3EXETENSION, "");

                        if (files.get(originFileKey) != null) {
                            BDiffSource source = new BDiffSource(baseUrl, bdiffJson);

                            NXPatcherFile file = files.get(originFileKey);
                            file.setBDiffSource(source);
                            file.setState(NXPatcherFile.FileState.NeedBDiffDownload);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds the default and EVE group names the first time, then appends names from the manifest's
     * category group array; a later call appends those names again.
     */
    private void setGroupCategoryList(JSONObject json) {
        if (_groupList.isEmpty()) {
            _groupList.add(NXPatcher.DEFAULT_GROUP_NAME);
            _groupList.add(NXPatcher.EVE_RESOURCE_GROUP_NAME);
        }

        JSONObject category = json.optJSONObject("category");
        if (category != null) {
            Iterator<String> itor = category.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                if (key.equals(CATEGORY_GROUP)) {
                    JSONArray array = category.optJSONArray(key);
                    if (array != null && array.length() > 0) {
                        List<String> groupList = fromJsonArrayToStringArray(array);
                        _groupList.addAll(groupList);
                    }
                }
            }
        }
    }

    /**
     * Accepts the manifest only if its version equals the one given at construction; a mismatch
     * clears stored patch data and returns false. Entries are filtered by language, texture format
     * and quality level from the current config, then stored by group.
     */
    private boolean setPatchData(Context ctx, JSONObject patchData) {
        try {
            // The version is read as a string and parsed, so both a numeric and a quoted number
            // are accepted.
            int patchVersion = Integer.parseInt(patchData.getString(NXPatchPatchKeyPatchVersion));

            if (patchVersion != _patchVersion) {
                PatchFiles.clearPatchData(ctx);
                return false;
            }

            _fileCount = 0;
            _totalSize = 0;

            // Read before _files is cleared, so a manifest without resources throws and leaves the
            // previous files in place.
            JSONArray jsonArray = patchData.getJSONArray(NXPatchPatchKeyResources);
            setGroupCategoryList(patchData);
            _files.clear();

            NXPatcher.Config config = NXPatcher.getConfig();
            String language = config.getLanguage();
            String encoding = config.getTextureFormat();
            int quality_level = config.getQualityLevel();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject info = jsonArray.getJSONObject(i);

                // An entry without a language applies to all languages; one with a different
                // language is skipped, e.g. "ko" when the config is "en". Texture format follows
                // the same rule.
                String str = info.optString(CATEGORY_LANG, null);
                if (str != null && str.equals(language) == false) {
                    continue;
                }

                str = info.optString(CATEGORY_ENCODING_TYPE, null);
                if (str != null && str.equals(encoding) == false) {
                    continue;
                }

                // A missing or zero quality level matches every configured level; any other value
                // must equal the configured level.
                int i_value = info.optInt(CATEGORY_QUALITY_LEVEL, 0);
                if (i_value != 0 && i_value != quality_level) {
                    continue;
                }

                NXPatcher.ResourceEntry entry = new NXPatcher.ResourceEntry(_patchFileBaseUrl, info);
                String group = entry.getGroup();

                // Only default-group entries count toward these totals; analyze recomputes them
                // per requested group.
                if (group.equals(NXPatcher.DEFAULT_GROUP_NAME)) {
                    _fileCount++;
                    _totalSize += (entry.getSize());
                }

                putFileIntoGroup(entry, group);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * onProgress gets files processed so far and the total; onAnalyzed gets the bytes already
     * present.
     */
    interface AnalyzeCallback {
        void onProgress(int current, int total);
        void onAnalyzed(long requiredSize);
    }

    /**
     * Called once per download with null on success.
     */
    interface DownloadCallback {
        void onComplete(NXPatcher.Error error);
    }

    /**
     * Called once after every pending diff version is done, with the first error or null.
     */
    interface BDiffCallback {
        void onComplete(NXPatcher.Error error);
    }

    /**
     * Reports files checked so far against the total in the requested groups.
     */
    interface ValidateCallback {
        void onProgress(int current, int total);
    }
}
