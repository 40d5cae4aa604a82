// Stand-in for an obfuscated third-party start-up SDK (lu.xpa.wkwjz.vpp.a, most likely an ad
// SDK's init). The app calls a.c(activity) once from its splash screen and uses nothing it does,
// so the stand-in has no effect: no network, no UI, no threads.
package lu.xpa.wkwjz.vpp;

import android.content.Context;

public final class a {

    private a() {
    }

    public static void c(Context context) {
    }
}
