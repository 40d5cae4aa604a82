// Stand-in for the ShareSDK social-share service (cn.sharesdk.framework.ShareSDK).
// No outside service is used; initSDK only notes the application context.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    private static Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
