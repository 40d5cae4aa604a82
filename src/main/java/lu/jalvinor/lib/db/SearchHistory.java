/*
 * Keeps the search history as a list of SearchHistoryBean, cached in a static field and stored as
 * one JSON array under a single DataSetting key. init creates the instance and loads the list.
 * getMember hands out the cached list itself, so callers add to it or replace it with setMember,
 * then call write to save it.
 */
package lu.jalvinor.lib.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.bean.SearchHistoryBean;
import lu.jalvinor.lib.db.setting.DataSetting;

public class SearchHistory {

    private static SearchHistory searchHistory;

    private static List<SearchHistoryBean> list_bean;
    private static final String KEY_SEARCH_MEMBERN = "key_search_member";

    private DataSetting dataSetting;

    public static void init(Context context) {
        if (searchHistory == null) {
            synchronized (LoginKeeper.class) {
                if (searchHistory == null) {
                    searchHistory = new SearchHistory(context);
                    getMember();
                }
            }
        }
    }

    private SearchHistory(Context context) {
        dataSetting = new DataSetting(context);
    }

    public static SearchHistory getInstance() {
        return searchHistory;
    }

    public static void setMember(List<SearchHistoryBean> member) {
        list_bean = member;
    }

    /**
     * Loads lazily from storage and falls back to a new empty list, so after init this never
     * returns null.
     */
    public static List<SearchHistoryBean> getMember() {
        if (list_bean == null) {
            synchronized (SearchHistory.class) {
                if (list_bean == null) {
                    searchHistory.read();
                    if (list_bean == null) {
                        list_bean = new ArrayList<SearchHistoryBean>();
                    }
                }
            }
        }
        return list_bean;
    }

    public void read() {
        String memberStr = dataSetting.getValue(KEY_SEARCH_MEMBERN, null);
        if (!TextUtils.isEmpty(memberStr)) {
            try {
                // The TypeToken supplies the generic element type, which List.class alone cannot
                // carry. Without it, Gson would build maps instead of SearchHistoryBean items.
                List<SearchHistoryBean> history = new Gson().fromJson(memberStr, new TypeToken<List<SearchHistoryBean>>() {
                }.getType());
                if (history != null) {
                    list_bean = history;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void write() {
        dataSetting.setValue(KEY_SEARCH_MEMBERN, new Gson().toJson(list_bean));
    }

    public void remove() {
        dataSetting.deleteValue(KEY_SEARCH_MEMBERN);
        // Clearing the cache makes the next getMember reload. Because the key is gone, read finds
        // nothing and a fresh empty list is returned.
        list_bean = null;
    }
}
