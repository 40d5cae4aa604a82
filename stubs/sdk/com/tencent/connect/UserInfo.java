// Stand-in for the QQ connect SDK's user-profile request (com.tencent.connect.UserInfo).
// Without a signed-in QQ session there is no profile: getUserInfo answers onCancel().
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }
}
