package com.callalin.pub.bar;

/**
 * Bytes and files of a download: how many in all and how many of them are already on the device.
 */
public final class NXPatcherDownloadSize {
    private final long totalByte;
    private final long downloadedByte;
    private final int totalFileCount;
    private final int downloadedFileCount;

    NXPatcherDownloadSize(long totalByte, long downloadedByte, int totalFileCount, int downloadedFileCount) {
        this.totalByte = totalByte;
        this.downloadedByte = downloadedByte;
        this.totalFileCount = totalFileCount;
        this.downloadedFileCount = downloadedFileCount;
    }

    public long getTotalByte() {
        return totalByte;
    }

    public long getDownloadedByte() {
        return downloadedByte;
    }

    public int getTotalFileCount() {
        return totalFileCount;
    }

    public int getDownloadedFileCount() {
        return downloadedFileCount;
    }
}
