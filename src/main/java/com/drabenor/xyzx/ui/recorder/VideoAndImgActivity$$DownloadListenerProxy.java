/*
 * Forwards Aria download events for running, complete and failed tasks to the matching handler
 * methods of VideoAndImgActivity. setListener must be called first, since each callback
 * dereferences obj. keyMapping can hold, per event name, the task keys to forward; when an event
 * has no entry, every task is passed on.
 */
package com.drabenor.xyzx.ui.recorder;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tag : 代理类
 * FileName: VideoAndImgActivity$$DownloadListenerProxy
 */
public final class VideoAndImgActivity$$DownloadListenerProxy
    extends AptNormalTaskListener<DownloadTask> {
  private VideoAndImgActivity obj;

  private Map<String, Set<String>> keyMapping = new HashMap<>();

  @Override public void onTaskRunning(DownloadTask task) {
    // A null set means no filter for this event; a present set forwards only tasks whose key it
    // contains and silently drops the rest.
    Set<String> keys = keyMapping.get("running");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.handleTaskRunning(task);
      }
    } else {
      obj.handleTaskRunning(task);
    }
  }

  @Override public void onTaskComplete(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskComplete");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.handleTaskComplete(task);
      }
    } else {
      obj.handleTaskComplete(task);
    }
  }

  @Override public void onTaskFail(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskFail");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.handleTaskFail(task);
      }
    } else {
      obj.handleTaskFail(task);
    }
  }

  @Override public void setListener(Object obj) {
    this.obj = (VideoAndImgActivity) obj;
  }
}
