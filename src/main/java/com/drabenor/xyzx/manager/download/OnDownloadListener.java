/*
 * Receives a download's outcome: completion, or an Error giving the cause.
 */
package com.drabenor.xyzx.manager.download;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
