// Stand-in for the QQ connect SDK entry point (com.tencent.tauth.Tencent).
// There is no QQ app or QQ server behind it: login never signs anyone in. It answers the
// listener's onCancel() (posted on the main looper, as a real sign-in returns later), never
// onComplete().
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts a sign-in; the user is taken to have cancelled it. Returns 0 (request accepted). */
    public int login(Activity activity, String scope, final IUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
        return 0;
    }

    /** The token of this instance; it holds no access token since no one ever signs in. */
    public QQToken getQQToken() {
        return token;
    }
}
