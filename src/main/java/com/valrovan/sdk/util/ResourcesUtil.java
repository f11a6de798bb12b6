/*
 * Looks up resource ids by name and type in the package of FusionSdkContext.initContext, through
 * one shared instance. initContext must be set before any lookup. A name that is not found yields
 * 0, as getIdentifier returns.
 */
package com.valrovan.sdk.util;

import com.valrovan.sdk.common.FusionSdkContext;

/**
 * 按名称查找资源id（资源打在游戏包名下）
 */
public class ResourcesUtil {

    private static final ResourcesUtil INSTANCE = new ResourcesUtil();

    public static ResourcesUtil get() {
        return INSTANCE;
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    private int getIdentifier(String name, String type) {
        return FusionSdkContext.initContext.getResources().getIdentifier(name, type, FusionSdkContext.initContext.getPackageName());
    }
}
