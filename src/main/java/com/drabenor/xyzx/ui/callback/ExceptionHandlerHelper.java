package com.drabenor.xyzx.ui.callback;

public class ExceptionHandlerHelper {
    private static ExceptionHandler instance = null;

    /**
     * Initialize the handler
     * @param handlerParam exception handler
     */
    public static void init(ExceptionHandler handlerParam) {
        if (instance == null) {
            synchronized (ExceptionHandlerHelper.class) {
                if (instance == null) {
                    instance = handlerParam;
                }
            }
        }
    }

    /**
     * Available after initialize
     * @return The default exception handler
     */
    public static ExceptionHandler getInstance() {
        return instance;
    }
}
