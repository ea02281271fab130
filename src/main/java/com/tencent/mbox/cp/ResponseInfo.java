package com.tencent.mbox.cp;

/**
 * The code and message of one portal reply.
 */
public final class ResponseInfo {
    private int code;
    private String message;

    public ResponseInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
