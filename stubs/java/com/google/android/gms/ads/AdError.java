/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    /**
     * Unlike Google's AdError, this one takes no domain and offers no getCode.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
