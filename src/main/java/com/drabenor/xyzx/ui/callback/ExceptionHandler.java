/*
 * Callback contract that receives an Exception to be handled.
 */
package com.drabenor.xyzx.ui.callback;

public interface ExceptionHandler {
    void onException(Exception e);
}
