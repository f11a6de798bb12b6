/*
 * Exception carrying an int error code and an optional detail string besides the message and
 * cause; getStackTraceMsg flattens all four into one text.
 */
package com.valrovan.sdk.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK异常，带错误码
 */
public class ValroVanFusionException extends Exception {

    private final int mErrorCode;
    private final String mDetail;

    public ValroVanFusionException(int code, String msg) {
        // Both detail and cause start as null, so getStackTraceMsg prints only the code and
        // message.
        this(code, msg, null, null);
    }

    public ValroVanFusionException(int code, String msg, String detail, Throwable cause) {
        super(msg, cause);
        mErrorCode = code;
        mDetail = detail;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * 错误详情及引发原因的堆栈
     */
    public String getStackTraceMsg() {
        // Output is code, colon and message, then a comma and the detail when set, then a newline
        // and the cause's stack trace; code -102 with no detail or cause gives just -102 and the
        // message.
        StringWriter writer = new StringWriter();
        writer.append(String.valueOf(mErrorCode)).append(": ").append(getMessage());
        if (mDetail != null) {
            writer.append(", ").append(mDetail);
        }
        if (getCause() != null) {
            writer.append('\n');
            getCause().printStackTrace(new PrintWriter(writer));
        }
        return writer.toString();
    }
}
