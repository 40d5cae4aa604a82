package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import lu.jalvinor.lib.util.Constant;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.CacheVideoChooseActivity;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.adapter.ClassMenuAdapter;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoHistoryDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.M3U8Util;
import lu.jalvinor.phone.view.media.PlayController;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMenuFragment extends BaseFragment {
    private RecyclerView mListView;
    private ClassMenuAdapter mAdapter;
    /**
     * Every parsed component, in catalog order. onItemClick, the playing index and broadcast
     * updates use adapter positions as indices into it, which relies on the adapter holding the
     * same items in the same order.
     */
    private ArrayList<HVideoBean> mBeans;
    /**
     * Downloaded videos for this course from VideoDao, filled on a background thread by getList
     * and read by playVideo to find local m3u8 copies.
     */
    private List<VideoBean> mBeansDown;

    private PlayVideoListener playListener;
    private CourseBean course;
    private TextView course_name_tv;
    /**
     * Playback offset passed to the listener. Each tap sets it from PlayController's nowSeconds;
     * otherwise it keeps its last value, which is 0 before any tap.
     */
    private int second;
    /**
     * Chapters keyed by chpId; a repeated chpId in a reply replaces the earlier entry.
     */
    private Map<Integer, SectionBean> sectionBeanMap;

    private NotifyDataChangedReceiver receiver = new NotifyDataChangedReceiver();

    public static ClassMenuFragment newInstance(CourseBean course, PlayVideoListener playListener) {
        ClassMenuFragment fragment = new ClassMenuFragment();
        // The course travels in the arguments, which a fragment recreated by the system keeps.
        Bundle args = new Bundle();
        args.putSerializable("course", course);
        fragment.setArguments(args);
        // The listener is held in a plain field rather than the arguments, so a fragment recreated
        // without newInstance has a null listener, and playVideo then skips the callback.
        fragment.playListener = playListener;
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_course_menu;
    }

    @Override
    protected void findView() {
        course_name_tv = (TextView) rootView.findViewById(R.id.course_name_tv);
        mListView = (RecyclerView) rootView.findViewById(android.R.id.list);
    }

    @Override
    protected void initView() {
        course = (CourseBean) getArguments().getSerializable("course");
        setHideTitle(true);

        mBeansDown = new ArrayList<VideoBean>();

        course_name_tv.setText(course.getCrs_name());
        // getList runs on its own thread; playVideo finds a local m3u8 copy only after this load
        // has added its entries to mBeansDown.
        getList(course.getCrs_code());
    }

    private void getList(final long courseId) {
        new Thread() {
            @Override
            public void run() {
                // The DAO queries run off the main thread; their results are added to the shared
                // list in one addAll after every finish size is set.
                VideoDao dao = VideoDao.getInstance(context);
                List<VideoBean> beans = dao.getVideos(courseId);
                for (int i = 0; i < beans.size(); i++) {
                    VideoBean v = beans.get(i);
                    // The finish size is looked up by section id and order, the same pair the rest
                    // of the class uses to identify a component.
                    beans.get(i).setFinish(dao.getVideoFinishSize(v.getSecId(), v.getSecOrder()));
                }
                mBeansDown.addAll(beans);
            }
        }.start();
    }

    @Override
    protected void initData() {
        mBeans = new ArrayList<HVideoBean>();
        sectionBeanMap = new HashMap<Integer, SectionBean>();

        mAdapter = new ClassMenuAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The decoration draws sticky headers from the adapter, which receives the chapters via
        // putAll once the catalog arrives.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mListView.addItemDecoration(headersDecor);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        });
        // The catalog request fills mBeans, sectionBeanMap and mAdapter, so it must run after they
        // are created just above.
        getCourseCatalog();
    }

    @Override
    protected void setListener() {
        mListView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mBeans directly. An item with an empty url shows a toast
                // instead of playing.
                VideoBean bean = mBeans.get(position);
                if (bean == null || TextUtils.isEmpty(bean.getUrl())) {
                    UIToast.show(context, "课程尚未录制，敬请期待！");
                } else {
                    Map time = null;
                    time = PlayController.getTime();
                    // The nowSeconds entry of PlayController's map is cast to int and kept in
                    // second, which playVideo then hands to the listener.
                    second = (int) time.get("nowSeconds");
                    playVideo(bean, position);
                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("MainScreen");

        // The action ends with the course code, so only broadcasts for this course reach the
        // receiver.
        IntentFilter filter = new IntentFilter(
                "lu.jalvinor.download.notify." + course.getCrs_code());
        // Registration here and unregistration in onPause form a pair. Android throws when a
        // receiver that was never registered is unregistered, so the two must stay balanced.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");

        getActivity().unregisterReceiver(receiver);
    }

    private class NotifyDataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first item with the same secId and secOrder gets the broadcast status, and only
            // that row is redrawn. A missing bean or an unmatched pair is ignored.
            VideoBean videoBean = intent.getParcelableExtra("bean");
            if (videoBean != null) {
                for (int i = 0; i < mBeans.size(); i++) {
                    HVideoBean v = mBeans.get(i);
                    if (videoBean.getSecId() == v.getSecId()
                            && videoBean.getSecOrder() == v.getSecOrder()) {
                        v.setStatus(videoBean.getStatus());
                        mAdapter.setItem(i, v);
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

    }

    public class HVideoBean extends VideoBean {
        /**
         * Viewing history for this component from VideoHistoryDao, set while the catalog is
         * parsed.
         */
        private long looked;

        public long getLooked() {
            return looked;
        }

        public void setLooked(long looked) {
            this.looked = looked;
        }
    }

    public interface PlayVideoListener {
        /**
         * Receives the bean with its URL already resolved, plus the start offset in seconds.
         */
        public void playView(VideoBean bean, int second);
    }

    public void toDownLoad() {
        // The chapter values are copied into an ArrayList so they can be put into the intent next
        // to the course and the full mBeans list.
        final ArrayList<SectionBean> sectionBeans = new ArrayList<SectionBean>(sectionBeanMap.values());

        Intent intent = new Intent(context, CacheVideoChooseActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("videos", mBeans);
        intent.putExtra("sections", sectionBeans);
        // The call goes through context, so the result returns to that activity under
        // ClassDetailsActivity.request_code.
        context.startActivityForResult(intent,
                ClassDetailsActivity.request_code);

        context.overridePendingTransition(R.anim.in_from_bottom,
                R.anim.not_move);

    }

    private void playVideo(VideoBean bean, int position) {
        // The row is marked as playing before the URL is resolved, so the highlight follows the
        // tapped position whichever source is chosen below.
        mAdapter.setPlaying(position);
        VideoDao dao = VideoDao.getInstance(context);
        // URL rewriting happens on the value returned by copy(), and that value is what reaches
        // the listener.
        VideoBean copy = bean.copy();
        // Type 1 (not mp4) items go through the m3u8 endpoint with the stored url as vid. Type 0
        // items get MEDIA_URL prefixed to the stored path.
        if (copy.getType() == 1) {
            String path = Constant.MEDIA_URL + "/video/api/video_m3u8?modetype=0&vid=" + copy.getUrl();
            copy.setUrl(path);
        } else {
            copy.setUrl(Constant.MEDIA_URL + copy.getUrl());
        }
        // A downloaded item prefers a local source; if no local file or matching download entry is
        // found, the streaming URL set above stays.
        if (dao.isDownLoad(copy.getSecId(), copy.getSecOrder())) {
            VideoPartDao d = VideoPartDao.getInstance(context);
            if (copy.getType() == 0) {
                String path = d.getValue("path", copy.getSecId(),
                        copy.getSecOrder(), 0);
                File file = new File(path);
                // Only an existing regular file replaces the URL; a missing path or a directory
                // keeps the streaming URL.
                if (file.exists() && !file.isDirectory()) {
                    copy.setUrl("file://" + file.getPath());
                }
            } else {
                // Entries are matched by secId and secOrder, so the tapped component of a section
                // plays its own download; the loop stops at the match.
                for (int i = 0; i < mBeansDown.size(); i++) {
                    if (copy.getSecId() == mBeansDown.get(i).getSecId()
                            && copy.getSecOrder() == mBeansDown.get(i).getSecOrder()) {
                        M3U8Util m3U8Util = new M3U8Util(context);
                        copy.setUrl(m3U8Util.getVideoURI(mBeansDown.get(i)));
                        break;
                    }
                }
            }
        }
        // Without a listener the row is still marked as playing, but no playback is requested.
        if (playListener != null) {
            playListener.playView(copy, second);
        }
    }

    public void getCourseCatalog() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", "" + course.getCrs_code());

        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
                // The chapter map is emptied on each reply before it is refilled from the result.
                sectionBeanMap.clear();
                VideoHistoryDao dao = VideoHistoryDao.getInstance(context);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {//直接获取视频{mp4+m3u8}等。
                        course_name_tv.setText(jsonObject.getString("crs_name"));
                        JSONArray sJArray = jsonObject.optJSONArray("result");
                        JSONArray urlArray = jsonObject.optJSONArray("url_list");     //urlArray==0  可以播放第一条视频

                        // A missing or empty result returns before the adapter is filled or
                        // anything plays.
                        if (sJArray == null || sJArray == JSONObject.NULL || sJArray.length() < 1) {
                            return;
                        }

                        for (int i = 0; i < sJArray.length(); i++) {
                            // Null entries are skipped at each level: chapters, leaves and
                            // components. A leaf without components adds no items, but its chapter
                            // stays in the map.
                            if (!sJArray.isNull(i)) {
                                JSONObject sJObj = sJArray.optJSONObject(i);
                                SectionBean sectionBean = new SectionBean();
                                sectionBean.setChpId(sJObj.optInt("chpId"));
                                sectionBean.setChpName(sJObj.optString("chpName"));
                                sectionBean.setChpSortIndex(sJObj.optLong("chpSortIndex"));
                                sectionBeanMap.put(sectionBean.getChpId(), sectionBean);
                                JSONArray sectJArray = sJObj.optJSONArray("leaf");
                                if (sectJArray == null || sectJArray == JSONObject.NULL
                                        || sectJArray.length() < 1) {
                                    continue;
                                }

                                for (int j = 0; j < sectJArray.length(); j++) {
                                    if (!sectJArray.isNull(j)) {
                                        JSONObject leafObj = sectJArray.optJSONObject(j);
                                        int secId = leafObj.optInt("secId");
                                        JSONArray comArray = leafObj.optJSONArray("components");
                                        if (comArray == null || comArray == JSONObject.NULL
                                                || comArray.length() < 1) {
                                            continue;
                                        }
                                        for (int k = 0; k < comArray.length(); k++) {
                                            if (!comArray.isNull(k)) {
                                                JSONObject comObj = comArray.optJSONObject(k);
                                                HVideoBean componentBean = new HVideoBean();
                                                componentBean.setSectionID(sectionBean.getChpId());
                                                componentBean.setSecId(secId);
                                                // secOrder is the component's index k within its
                                                // leaf's array, counting skipped nulls. secId plus
                                                // secOrder is the same pair passed to the history,
                                                // download and broadcast lookups.
                                                componentBean.setSecOrder(k);
                                                componentBean.setDuration(comObj.optInt("duration"));
                                                componentBean.setName(comObj.optString("name"));
                                                componentBean.setSize(comObj.optLong("size"));
                                                componentBean.setUrl(comObj.optString("url"));
                                                componentBean.setLooked(dao.getHistory(componentBean.getSecId(), k));
                                                // isMP4 sets the type: 0 for a direct mp4 and 1 for
                                                // anything else, which playVideo sends through the
                                                // m3u8 endpoint. mp4 items have their size reset to
                                                // 0.
                                                componentBean.setType(isMP4(componentBean.getUrl()) ? 0 : 1);
                                                if (componentBean.getType() == 0) {
                                                    componentBean.setSize(0);
                                                }
                                                mBeans.add(componentBean);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        // The adapter receives the chapters and the flattened items, then redraws
                        // once before the resume position is chosen.
                        mAdapter.putAll(sectionBeanMap);

                        mAdapter.addAll(mBeans);
                        mAdapter.notifyDataSetChanged();

                        int k = 0;  //记录当前最后一次播放的id
                        boolean isHave = false;
                        for (int i = 0; i < mBeans.size(); i++) {
                            VideoBean vb = mBeans.get(i);
                            if (vb != null) {
                                if (urlArray.length() != 0) {
                                    for (int j = 0; j < urlArray.length(); j++) {
                                        JSONObject urlObj = urlArray.optJSONObject(j);
                                        String url_a = urlObj.getString("url").trim();
                                        // Both URLs are trimmed before the comparison, so
                                        // surrounding whitespace in either the catalog or url_list
                                        // does not prevent a match.
                                        String url_b = vb.getUrl().trim();
                                        if (url_a.equals(url_b)) {
                                            if (i >= k) {
                                                k = i;
                                            }
                                            isHave = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (isHave) {
                            if (urlArray.length() == 0 || urlArray.length() > mBeans.size() || k + 1 == mBeans.size()) {
                                playVideo(mBeans.get(mBeans.size() - 1), mBeans.size() - 1);
                            } else {
                                // k is the highest catalog index whose url appears in url_list,
                                // and playback resumes at the item after it. With five items and
                                // matches at 1 and 3, k is 3 and index 4 plays. A url_list longer
                                // than the catalog, or a watched last item, plays the last item;
                                // no match plays the first.
                                playVideo(mBeans.get(k + 1), k + 1);
                            }
                        } else {
                            playVideo(mBeans.get(0), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/course_catalog", map);
    }

    private boolean isMP4(String url) {
        // The whole url must contain no whitespace and end in .mp4 after lowercasing:
        // "v/Lesson1.MP4" matches and becomes type 0, while "v/a b.mp4", "v/a.m3u8" and an empty
        // string do not and become type 1.
        Pattern pattern = Pattern.compile("([^\\s]+(\\.(?i)(mp4|MP4))$)");
        Matcher matcher = pattern.matcher(url.toLowerCase());

        return matcher.matches();
    }
}
