package com.valrovan.sdk.tracecheck.bean;

/**
 * 追踪记录的来源
 */
public enum TraceType {
    GAME_LOG,     // 研发调用SDK的记录
    STAT_SDK_LOG  // SDK调用统计(辅助)SDK的记录
}
