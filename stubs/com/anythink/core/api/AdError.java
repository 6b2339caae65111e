package com.anythink.core.api;

/** Stand-in for an ad load or play error (see ATSDK). */
public class AdError {

    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getCode() {
        return mCode;
    }

    /** The error as text, for the log. */
    public String printStackTrace() {
        return "code:[" + mCode + "] desc:[" + mDesc + "]";
    }
}
