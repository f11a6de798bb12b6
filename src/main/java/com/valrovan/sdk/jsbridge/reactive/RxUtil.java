/*
 * Holds one process-wide ChooseFileManager so a screen that did not create it can still reach it.
 */
package com.valrovan.sdk.jsbridge.reactive;

import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;

/**
 * 在游戏 Activity 与网页 Activity 之间传递文件选择器
 */
public class RxUtil {

    /**
     * Created eagerly with the class, so get never returns null.
     */
    private static final RxUtil INSTANCE = new RxUtil();

    private ChooseFileManager mChooseManager;

    public static RxUtil get() {
        return INSTANCE;
    }

    private RxUtil() {

    }

    public void setChooseManager(ChooseFileManager chooseManager) {
        mChooseManager = chooseManager;
    }

    /**
     * null before the game's onCreate.
     */
    public ChooseFileManager getChooseManager() {
        return mChooseManager;
    }
}
