/*
 * Forwards download-task events (running, complete, fail, cancel) to the matching handlers of the
 * VideoPlayActivity passed to setListener. Each event looks up a key set by its event name: with
 * no set, every task is forwarded, and with a set, only tasks whose key is in it.
 */
package com.drabenor.xyzx.ui.album;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class VideoPlayActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {private VideoPlayActivity obj;
  /**
   * Maps an event name to the task keys allowed through. Nothing in this class adds entries, so
   * each lookup yields null and every task is forwarded.
   */
  private Map<String, Set<String>> keyMapping = new HashMap<>();
  
  @Override
  public void onTaskRunning(DownloadTask task) {
    Set<String> keys = keyMapping.get("running");
    if (keys != null) {
      if (keys.contains(task.getKey())) obj.updateDownloadProgress(task);
    } else {
      obj.updateDownloadProgress(task);
    }
  }
  
  @Override
  public void onTaskComplete(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskComplete");
    if (keys != null) {
      if (keys.contains(task.getKey())) obj.onDownloadComplete(task);
    } else {
      obj.onDownloadComplete(task);
    }
  }
  
  @Override
  public void onTaskFail(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskFail");
    if (keys != null) {
      if (keys.contains(task.getKey())) obj.onDownloadFail(task);
    } else {
      obj.onDownloadFail(task);
    }
  }
  
  @Override
  public void onTaskCancel(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskCancel");
    if (keys != null) {
      if (keys.contains(task.getKey())) obj.onDownloadCancel(task);
    } else {
      obj.onDownloadCancel(task);
    }
  }
  
  @Override
  public void setListener(Object obj) {
    // Must run before any event arrives, since every callback dereferences obj.
    this.obj = (VideoPlayActivity) obj;
  }
}
