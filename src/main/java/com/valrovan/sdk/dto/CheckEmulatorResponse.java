package com.valrovan.sdk.dto;

/**
 * 模拟器检测上报返回
 */
public class CheckEmulatorResponse extends BaseResponse {
}
