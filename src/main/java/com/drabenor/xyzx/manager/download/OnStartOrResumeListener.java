/*
 * Notified when a download begins, or begins again after a resume.
 */
package com.drabenor.xyzx.manager.download;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
