// Stand-in for the iFlytek speech SDK's SpeechError, which no registry serves: the members this app calls.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public final int code;

    public SpeechError(int code) {
        super("Speech synthesis failed");
        this.code = code;
    }

    /** The error's message, followed by its code when withCode is set. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code " + code + ")" : getMessage();
    }
}
