/*
 * The event report's reply type; it declares no members beyond those of BaseResponse.
 */
package com.valrovan.sdk.zhitou.event;

import com.valrovan.sdk.dto.BaseResponse;

public class EventResponse extends BaseResponse {
}
