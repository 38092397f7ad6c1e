package com.callalin.pub.bar;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A binary diff from the bdiff manifest ("resource_path" ending in .xd3, "size", "hash") that turns the file on the
 * device into the file of the new patch.
 */
final class BDiffSource implements Serializable {
    private final String fileName;
    private final String url;
    private final long size;
    private final String hash;
    private long downloadedSize;

    BDiffSource(String baseUrl, JSONObject info) throws JSONException {
        fileName = info.getString("resource_path");
        url = baseUrl + "/" + fileName;
        size = info.getLong("size");
        hash = info.getString("hash");
    }

    String getFileName() {
        return fileName;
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

    long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
