// Stand-in for Google Play services' connection result. The sign-in stand-in offers no resolution.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 13;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }
}
