// Stand-in for Google Play services (com.google.android.gms.common.api.Status): a failure's reason.
package com.google.android.gms.common.api;

public final class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{" + statusMessage + "}";
    }
}
