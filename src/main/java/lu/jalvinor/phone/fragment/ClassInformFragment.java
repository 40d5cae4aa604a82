/*
 * Shows the notices of one course. The course travels in the fragment arguments, its name fills
 * the header, and each resume posts its crs_code to /course/course_notice. A code of 1 reveals the
 * list and hides the empty layout; each notice's content then has script blocks, style blocks and
 * remaining tags removed before a SimpleAdapter maps time and content into item_course_info rows.
 * Any other code shows only the empty layout. Analytics page start and end calls are paired in
 * onResume and onPause.
 */
package lu.jalvinor.phone.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInformFragment extends BaseFragment {
    private CourseBean course;
    private ListView listView;
    private TextView course_name_tv;
    private LinearLayout linearLayout;

    public static ClassInformFragment newInstance(CourseBean course) {
        ClassInformFragment fragment = new ClassInformFragment();
        // course travels in the arguments, which a fragment recreated by the system keeps; initView
        // reads it back before it and onResume use it.
        Bundle args = new Bundle();
        args.putSerializable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_course_info;
    }

    @Override
    public void findView() {
        course_name_tv = (TextView) rootView.findViewById(R.id.course_name_tv);
        listView = (ListView) rootView.findViewById(R.id.course_notice_list);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
    }

    @Override
    public void initView() {
        course = (CourseBean) getArguments().getSerializable("course");
        setHideTitle(true);
        course_name_tv.setText(course.getCrs_name());
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // opened and closed once.
        MobclickAgent.onPageStart("MainScreen");
        // Fetching in onResume reloads the notices every time the fragment returns to the
        // foreground, and a successful reply replaces the adapter.
        getCourseNotice();
    }

    public void getCourseNotice() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", "" + course.getCrs_code());

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        listView.setVisibility(View.VISIBLE);
                        course_name_tv.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                        // optJSONArray returns null when result is missing or is not an array, so
                        // the check below covers both cases. An empty or missing array returns
                        // here after the list was already made visible, and no adapter is set.
                        JSONArray resultArray = jsonObject.optJSONArray("result");
                        if (resultArray == null || resultArray == JSONObject.NULL || resultArray.length() < 1) {
                            return;
                        }

                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < resultArray.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject resultObj = resultArray.optJSONObject(i);
                            // A notice without content or time makes getString throw
                            // JSONException. That abandons the whole reply in the catch below, so
                            // none of its rows reach the list.
                            String content = resultObj.getString("content");
                            String time = resultObj.getString("time");

                            // 定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script>
                            // }
                            // 定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style>
                            // }
                            // 定义HTML标签的正则表达式
                            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
                            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
                            String regEx_html = "<[^>]+>";
                            // Order matters: script and style blocks are removed together with
                            // their contents first, because the generic tag pattern would strip
                            // only their tags and leave the script or CSS text behind. Example:
                            // "<p>Hi<style>p{}</style></p>" becomes "<p>Hi</p>" after the style
                            // step and "Hi" after the tag step.
                            Pattern p_script = Pattern.compile(regEx_script,
                                    Pattern.CASE_INSENSITIVE);
                            content = p_script.matcher(content).replaceAll(
                                    "");
                            Pattern p_style = Pattern.compile(regEx_style,
                                    Pattern.CASE_INSENSITIVE);
                            content = p_style.matcher(content).replaceAll(
                                    "");
                            Pattern p_html = Pattern.compile(regEx_html,
                                    Pattern.CASE_INSENSITIVE);
                            content = p_html.matcher(content).replaceAll(
                                    "");

                            map.put("content", content);
                            map.put("time", time);
                            list.add(map);
                        }
                        // The from and to arrays pair by position: time goes to
                        // course_notice_date_tv and content goes to course_notice_message_tv.
                        SimpleAdapter simpleAdapter = new SimpleAdapter(context, list,
                                R.layout.item_course_info, new String[]{"time", "content"},
                                new int[]{R.id.course_notice_date_tv, R.id.course_notice_message_tv});
                        listView.setAdapter(simpleAdapter);

                    } else {
                        // A code other than 1 hides the list and the course name, leaving only the
                        // empty layout visible.
                        linearLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        course_name_tv.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A parse failure changes no visibility, so the views keep whatever state the
                    // previous reply left.
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/course_notice", map);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
