// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent).
// There is no update service behind it: every check finds no newer version, so no update
// dialog is shown, nothing is downloaded, and the stored listeners are never called.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public final class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static UmengDialogButtonListener dialogListener;
    private static UmengDownloadListener downloadListener;

    private UmengUpdateAgent() {
    }

    /** Checks for a newer version; the stand-in never finds one. */
    public static void update(Context context) {
        Log.d(TAG, "update: no update");
    }

    /** Forced check (ignores "ignore this version"); the stand-in never finds one either. */
    public static void forceUpdate(Context context) {
        Log.d(TAG, "forceUpdate: no update");
    }

    /** Kept for a dialog that is never shown, since no update is ever found. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    /** Kept for a download that never starts, since no update is ever found. */
    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }
}
