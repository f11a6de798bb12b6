/*
 * Writes the protocol version and address sent by the server into a named preferences store
 * through PreferencesHelper, with one singleton serving all callers.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.PreferencesHelper;

/**
 * 用户协议：保存服务端下发的协议版本和地址
 */
public class ProtocolManager {

    /**
     * Public so other code can read the same store and keys that saveRemoteVersion writes.
     */
    public static final String PREFS_NAME = "ln_protocol";
    public static final String KEY_REMOTE_VERSION = "remote_version";
    public static final String KEY_REMOTE_URL = "remote_url";

    private static ProtocolManager INSTANCE;

    private ProtocolManager() {

    }

    public static synchronized ProtocolManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProtocolManager();
        }
        return INSTANCE;
    }

    public void saveRemoteVersion(Context context, String version, String url) {
        // A new helper on each call; both keys are written every time, so a save replaces the
        // version and the address together.
        PreferencesHelper helper = new PreferencesHelper(context, PREFS_NAME);
        helper.setString(KEY_REMOTE_VERSION, version);
        helper.setString(KEY_REMOTE_URL, url);
    }
}
