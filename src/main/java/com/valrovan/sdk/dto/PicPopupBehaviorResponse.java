package com.valrovan.sdk.dto;

/**
 * 图片弹窗行为上报返回
 */
public class PicPopupBehaviorResponse extends BaseResponse {
}
