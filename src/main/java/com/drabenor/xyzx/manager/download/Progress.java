package com.drabenor.xyzx.manager.download;

/**
 * Bytes written so far and the file's full length.
 */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
