/*
 * Shared reply envelope that each response type below extends, adding its own data.
 */
package com.valrovan.sdk.dto;

/**
 * 服务端返回基类
 */
public class BaseResponse {

    public int ret;

    public String msg;
}
