/*
 * Keeps the signed-in member and one HTTP session cookie in the key-value store behind
 * DataSetting, and also caches the member in a static field. init must run once before anything
 * else: it builds the single instance and loads the stored member, and getMember reads through
 * that instance. Callers change the cached member with setMember and then call write, which saves
 * it together with the login flag. remove deletes the stored member, the flag and the cookie keys.
 * saveCookie splits the cookie into separate keys, and getCookie rebuilds it from them.
 */
package lu.jalvinor.lib.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Date;

import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.setting.DataSetting;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class LoginKeeper {

    private static LoginKeeper loginKeeper;

    private static final String KEY_MEMBERN = "key_member";
    private static final String KEY_IS_LOGIN = "member_is_login"; // 用于判断是否登录
    private static final String KEY_COOKIE_NAME = "key_cookie_name";
    private static final String KEY_COOKIE_VALUE = "key_cookie_value";
    private static final String KEY_COOKIE_DOMAIN = "key_cookie_domain";
    private static final String KEY_COOKIE_PATH = "key_cookie_path";
    private static final String KEY_COOKIE_EXPIRY = "key_cookie_expiry";
    private DataSetting dataSetting;
    /**
     * Static cache shared by all calls. Null means it has not yet been loaded from storage.
     */
    private static MemberBean memberBean;

    public static void init(Context context) {
        if (loginKeeper == null) {
            synchronized (LoginKeeper.class) {
                if (loginKeeper == null) {
                    loginKeeper = new LoginKeeper(context);
                    // Loads the stored member right away, so the cache is filled before any
                    // getInstance caller uses it.
                    getMember();
                }
            }
        }
    }

    private LoginKeeper(Context context) {
        dataSetting = new DataSetting(context);
    }

    public static LoginKeeper getInstance() {
        return loginKeeper;
    }

    /**
     * Fills the cache lazily. It tries the stored JSON first; if there is none, or it fails to
     * parse, it falls back to an empty MemberBean, so after init this never returns null. Calling
     * it before init fails, because loginKeeper is still null.
     */
    public static MemberBean getMember() {
        if (memberBean == null) {
            synchronized (LoginKeeper.class) {
                if (memberBean == null) {
                    loginKeeper.read();
                    if (memberBean == null) {
                        memberBean = new MemberBean();
                    }
                }
            }
        }
        return memberBean;
    }


    public static void setMember(MemberBean member) {
        memberBean = member;
    }

    public boolean isLogin() {
        // Logged in means the flag key holds any non-empty text. write stores "true" there and
        // remove deletes it; a missing key returns the null default.
        return !TextUtils.isEmpty(dataSetting.getValue(KEY_IS_LOGIN, null));
    }

    public void read() {
        String memberStr = dataSetting.getValue(KEY_MEMBERN, null);
        if (!TextUtils.isEmpty(memberStr)) {
            try {
                MemberBean member = new Gson().fromJson(memberStr, MemberBean.class);
                if (member != null) {
                    // A JSON literal null parses to null and is ignored, which leaves the cache
                    // unchanged.
                    memberBean = member;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void write() {
        dataSetting.setValue(KEY_IS_LOGIN, "true");
        // Serializes whatever is in the static cache at this moment, so setMember has to come
        // before this call.
        dataSetting.setValue(KEY_MEMBERN, new Gson().toJson(memberBean));
    }

    public void remove() {
        dataSetting.deleteValue(KEY_IS_LOGIN);
        dataSetting.deleteValue(KEY_MEMBERN);
        // Passing null takes saveCookie's delete branch, which clears all five cookie keys. The
        // cached member object itself is not touched.
        saveCookie(null);
    }

    /***
     * 保存Cookie
     * */
    public void saveCookie(Cookie cookie) {
        if (cookie == null) {
            dataSetting.deleteValue(KEY_COOKIE_NAME);
            dataSetting.deleteValue(KEY_COOKIE_VALUE);
            dataSetting.deleteValue(KEY_COOKIE_DOMAIN);
            dataSetting.deleteValue(KEY_COOKIE_PATH);
            dataSetting.deleteValue(KEY_COOKIE_EXPIRY);
        } else {
            dataSetting.setValue(KEY_COOKIE_NAME, cookie.getName());
            dataSetting.setValue(KEY_COOKIE_VALUE, cookie.getValue());
            dataSetting.setValue(KEY_COOKIE_DOMAIN, cookie.getDomain());
            dataSetting.setValue(KEY_COOKIE_PATH, cookie.getPath());
            // Expiry is written only when present; a session cookie clears any previously stored
            // expiry key.
            if (cookie.getExpiryDate() != null) {
                dataSetting.setValue(KEY_COOKIE_EXPIRY, String.valueOf(cookie.getExpiryDate().getTime()));
            } else {
                dataSetting.deleteValue(KEY_COOKIE_EXPIRY);
            }
        }
    }


    /***
     * 获取Cookie
     * */
    public Cookie getCookie() {
        BasicClientCookie cookie = null;
        String name = dataSetting.getValue(KEY_COOKIE_NAME, null);
        String value = dataSetting.getValue(KEY_COOKIE_VALUE, null);
        String domain = dataSetting.getValue(KEY_COOKIE_DOMAIN, null);
        String path = dataSetting.getValue(KEY_COOKIE_PATH, null);
        String expiry = dataSetting.getValue(KEY_COOKIE_EXPIRY, null);
        // A cookie is rebuilt only when name, value and domain are all stored. Path may be null,
        // and a missing or empty expiry leaves the cookie without an expiry date.
        if (name != null && value != null && domain != null) {
            cookie = new BasicClientCookie(name, value);
            cookie.setDomain(domain);
            cookie.setPath(path);
            if (!TextUtils.isEmpty(expiry)) {
                // Expiry is stored as epoch milliseconds in text, the form saveCookie writes.
                // Non-numeric text here throws NumberFormatException.
                cookie.setExpiryDate(new Date(Long.valueOf(expiry)));
            }
        }
        return cookie;
    }

}
