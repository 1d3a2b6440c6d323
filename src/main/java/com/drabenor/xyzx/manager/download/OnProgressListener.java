/*
 * Receives a download's progress as bytes written against the total.
 */
package com.drabenor.xyzx.manager.download;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
