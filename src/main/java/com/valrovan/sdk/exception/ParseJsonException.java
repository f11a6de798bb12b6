/*
 * Marks a failure to read a reply as JSON; it only narrows the type of ValroVanFusionException so
 * handlers can catch it apart.
 */
package com.valrovan.sdk.exception;

public class ParseJsonException extends ValroVanFusionException {

    public ParseJsonException(int code, String msg) {
        super(code, msg);
    }

    public ParseJsonException(int code, String msg, String detail, Throwable cause) {
        super(code, msg, detail, cause);
    }
}
