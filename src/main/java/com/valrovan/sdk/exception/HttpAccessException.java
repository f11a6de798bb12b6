/*
 * Marks a failure in the HTTP exchange; it adds nothing to ValroVanFusionException but the type,
 * so handlers can catch it apart.
 */
package com.valrovan.sdk.exception;

public class HttpAccessException extends ValroVanFusionException {

    public HttpAccessException(int code, String msg) {
        super(code, msg);
    }

    public HttpAccessException(int code, String msg, String detail, Throwable cause) {
        super(code, msg, detail, cause);
    }
}
