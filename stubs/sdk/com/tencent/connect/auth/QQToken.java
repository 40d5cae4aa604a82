// Stand-in for the QQ connect SDK's session token (com.tencent.connect.auth.QQToken).
// Holds only the app id; no access token is ever issued by the stand-in sign-in.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
