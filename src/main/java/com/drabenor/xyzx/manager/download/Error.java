package com.drabenor.xyzx.manager.download;

/**
 * Why a download failed (connection, or an HTTP error status).
 */
public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" + message + '}';
    }
}
