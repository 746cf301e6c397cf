/*
 * Decodes a fixed set of Base64-encoded string constants once, when the lazily created singleton
 * is built, and exposes the decoded text through getters. The constants are static fields that
 * initKey overwrites in place, so the getters return decoded values only after the first instance
 * has been constructed. Callers reach them through getInstance, which builds that instance on
 * first use.
 */
package com.heytap.mcs.cipher;

import android.os.Build;

public class OplusCipherKeyManager {
    /**
     * Holds encoded text until initKey runs, then decoded text; on API levels above 34 the decoded
     * value comes from COL_MCS_TOOL_15 instead.
     */
    private static String COL_MCS_TOOL = "Y29tLmNvbG9yb3MubWNzLnRvb2w=";
    private static String COL_MCS_TOOL_15 = "Y29tLm9wbHVzLmF1dG90ZXN0Lm1jcy50b29s";
    private static String COL_MCS_TOOL_ACTION = "Y29tLmNvbG9yb3MubWNzLnRvb2wuYWN0aW9uLmRlYnVn";
    private static String COM_COL_BROWSER = "Y29tLmNvbG9yb3MuYnJvd3Nlcg==";
    private static String COM_NEA_BROWSER = "Y29tLm5lYXJtZS5icm93c2Vy";
    private static String COM_NEA_INSTANT_ACTION_PUSH = "Y29tLm5lYXJtZS5pbnN0YW50LmFjdGlvbi5QVVNI";
    private static String CONTENT_COM_NEA_INSTANT_SETTING_NOTIFICATION = "Y29udGVudDovL2NvbS5uZWFybWUuaW5zdGFudC5zZXR0aW5nL25vdGlmaWNhdGlvbg==";
    private static String DES_KEY = "Y23hDo6dDVUyGX9hC3A=";
    private static String OP_MULTI_SIM_NETWORK_PRIMARY_SLOT = "b3Bwb19tdWx0aV9zaW1fbmV0d29ya19wcmltYXJ5X3Nsb3Q=";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile OplusCipherKeyManager sInstance;

    public OplusCipherKeyManager() {
        initKey();
    }

    public static OplusCipherKeyManager getInstance() {
        if (sInstance == null) {
            synchronized (OplusCipherKeyManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (sInstance == null) {
                    sInstance = new OplusCipherKeyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call overwrites the static fields with their decoded form, so every getter depends on
     * this having run, and running it again would decode text that is already decoded.
     */
    private void initKey() {
        try {
            if (Build.VERSION.SDK_INT > 34) {
                COL_MCS_TOOL = new String(Base64.decodeBase64(COL_MCS_TOOL_15));
            } else {
                COL_MCS_TOOL = new String(Base64.decodeBase64(COL_MCS_TOOL));
            }
        } catch (Exception unused) {
            COL_MCS_TOOL = new String(Base64.decodeBase64(COL_MCS_TOOL));
        }
        // The remaining constants are decoded unconditionally, each into a String built with the
        // platform default charset.
        COL_MCS_TOOL_ACTION = new String(Base64.decodeBase64(COL_MCS_TOOL_ACTION));
        COM_NEA_BROWSER = new String(Base64.decodeBase64(COM_NEA_BROWSER));
        COM_COL_BROWSER = new String(Base64.decodeBase64(COM_COL_BROWSER));
        DES_KEY = new String(Base64.decodeBase64(DES_KEY));
        COM_NEA_INSTANT_ACTION_PUSH = new String(Base64.decodeBase64(COM_NEA_INSTANT_ACTION_PUSH));
        CONTENT_COM_NEA_INSTANT_SETTING_NOTIFICATION = new String(Base64.decodeBase64(CONTENT_COM_NEA_INSTANT_SETTING_NOTIFICATION));
        OP_MULTI_SIM_NETWORK_PRIMARY_SLOT = new String(Base64.decodeBase64(OP_MULTI_SIM_NETWORK_PRIMARY_SLOT));
    }

    public String getColMcsTool() {
        return COL_MCS_TOOL;
    }

    public String getColMcsToolAction() {
        return COL_MCS_TOOL_ACTION;
    }

    public String getComColBrowser() {
        return COM_COL_BROWSER;
    }

    public String getComNeaBrowser() {
        return COM_NEA_BROWSER;
    }

    public String getComNeaInstantActionPush() {
        return COM_NEA_INSTANT_ACTION_PUSH;
    }

    public String getContentComNeaInstantSettingNotification() {
        return CONTENT_COM_NEA_INSTANT_SETTING_NOTIFICATION;
    }

    public String getDesKey() {
        return DES_KEY;
    }

    public String getOpMultiSimNetworkPrimarySlot() {
        return OP_MULTI_SIM_NETWORK_PRIMARY_SLOT;
    }
}
