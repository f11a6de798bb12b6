package com.valrovan.sdk.dto;

/**
 * 扫码登录校验返回，msg 为提示语
 */
public class VerifyQrCodeResponse extends BaseResponse {
}
