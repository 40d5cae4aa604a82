package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MyClassActivity;
import lu.jalvinor.phone.activity.SearchActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.fragment.ClassInformFragment;
import lu.jalvinor.phone.fragment.ClassMessageFragment;
import lu.jalvinor.phone.fragment.ClassMenuFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Courses: all courses with categories and paging, search with history, course details, my courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	static final List<String> PAGE_1 = Arrays.asList("Java 编程入门", "前端开发实战", "产品经理入门", "Excel 数据分析",
			"UI 设计基础", "Python 数据分析", "Go 语言基础", "SQL 数据库入门", "高效沟通与表达", "PPT 设计与演示");

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
		SearchHistory.getInstance().remove();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void allCoursesListTheCatalogueAndOpenACourse() {
		loginAs("13800000001", "123456"); // collected 1001 and 1003
		SecondIndexActivity home = home(1);
		PullToRefreshListView list = courseList(home);
		waitFor("page 1", () -> titles(list).size() >= 10);
		assertEquals(PAGE_1, titles(list));
		assertEquals("已收藏", tag(list, "产品经理入门"));
		assertEquals("", tag(list, "前端开发实战"));

		Intent open = tapCourse(home, list, "产品经理入门");
		assertEquals(ClassDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1003, ((CourseBean) open.getSerializableExtra("course")).getCrs_code());
		assertEquals("已收藏", open.getStringExtra("isJoin"));
		assertEquals(1, open.getIntExtra("come_from", 0));
	}

	@Test
	public void searchListsMatchesAndKeepsTheTermInHistory() {
		SecondIndexActivity home = home(1);
		home.findViewById(R.id.right_button).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		search(search, "java");
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		waitFor("results", () -> titles(results).size() > 0);
		assertEquals(Arrays.asList("Java 编程入门"), titles(results));
		Intent course = tapCourse(search, results, "Java 编程入门");
		assertEquals(1001, ((CourseBean) course.getSerializableExtra("course")).getCrs_code());
		assertEquals(3, course.getIntExtra("come_from", 0));

		// the next visit offers the term; a finger on it searches again
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		ListView history = (ListView) again.findViewById(R.id.search_history_list);
		assertEquals(Arrays.asList("java"), texts(history, R.id.item_search));
		touch(again, history.getChildAt(0));
		PullToRefreshListView found = (PullToRefreshListView) again.findViewById(R.id.pull_refresh_list);
		waitFor("results from history", () -> titles(found).size() > 0);
		assertEquals("java", ((TextView) again.findViewById(R.id.search_uet)).getText().toString());
		assertEquals(Arrays.asList("Java 编程入门"), titles(found));

		// clearing the field shows the history again, and the clear button empties it for good
		((TextView) again.findViewById(R.id.search_uet)).setText("");
		assertEquals(View.VISIBLE, history.getVisibility());
		again.findViewById(R.id.clear_search_btn).performClick();
		assertEquals(0, history.getAdapter().getCount());
		SearchActivity third = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		assertEquals(View.GONE, third.findViewById(R.id.clear_search_btn).getVisibility());
		assertTrue(SearchHistory.getMember().isEmpty());
	}

	@Test
	public void courseDetailsShowDetailTeachersChaptersAndNotices() {
		ClassDetailsActivity details = openDetails(home(1), "Java 编程入门").get();
		View message = fragment(details, ClassMessageFragment.class).getView();
		waitFor("course detail", () -> message.getVisibility() == View.VISIBLE);
		assertEquals("Java 编程入门", text(message, R.id.course_name_tv));
		assertEquals("从零开始学习 Java：开发环境、基础语法与面向对象。", text(message, R.id.course_detail_tv));
		assertEquals("主讲师：王海", text(message, R.id.main_teacher_name_tv));
		assertEquals(Arrays.asList("助教：陈杰"), texts((ListView) message.findViewById(R.id.teacher_listview), R.id.teacher_name_tv));

		RecyclerView chapters = (RecyclerView) fragment(details, ClassMenuFragment.class).getView().findViewById(android.R.id.list);
		waitFor("chapters", () -> chapters.getAdapter().getItemCount() == 5);
		assertEquals(Arrays.asList("第一章 Java 概述/1.1 课程介绍 0:45", "第一章 Java 概述/1.2 开发环境搭建 1:35",
				"第一章 Java 概述/1.3 第一个程序 1:00", "第二章 基础语法/2.1 变量与类型 1:20", "第二章 基础语法/2.2 流程控制 1:10"),
				chapterRows(chapters));

		View inform = fragment(details, ClassInformFragment.class).getView();
		ListView notices = (ListView) inform.findViewById(R.id.course_notice_list);
		waitFor("notices", () -> notices.getAdapter() != null);
		assertEquals(Arrays.asList("第二章已更新，欢迎学习。", "课程答疑时间：每周六晚八点。"), texts(notices, R.id.course_notice_message_tv));
		assertEquals(Arrays.asList("2024-04-01 09:00", "2024-03-15 18:30"), texts(notices, R.id.course_notice_date_tv));

		// the tabs name the pages they open
		details.findViewById(R.id.first_tv).performClick();
		assertEquals(0, ((android.support.v4.view.ViewPager) details.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("详情", text(details.getWindow().getDecorView(), R.id.first_tv));
		assertEquals("目录", text(details.getWindow().getDecorView(), R.id.second_tv));
		// the update check finds no update: the screen stays
		settle();
		assertFalse(details.isFinishing());
	}

	@Test
	public void collectAndUncollectFromCourseDetails() throws Exception {
		loginAs("13800000003", "123456"); // collected 1003 only
		SecondIndexActivity home = home(1);
		ClassDetailsActivity details = openDetails(home, "前端开发实战").get();
		// opening a course collects it for a logged-in user
		waitFor("auto collect", () -> collected(details).contains(1002L));
		assertEquals(R.drawable.icon_class_star, star(details));

		details.findViewById(R.id.class_star).performClick();
		waitFor("uncollect", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_class_star_empty, star(details));
		assertFalse(collected(details).contains(1002L));

		details.findViewById(R.id.class_star).performClick();
		waitFor("collect", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_class_star, star(details));
		assertTrue(collected(details).contains(1002L));
	}

	@Test
	public void pausingCourseDetailsPostsTheLearningProgress() throws Exception {
		loginAs("13800000001", "123456"); // watched 2 of the 5 videos of 1001
		ActivityController<ClassDetailsActivity> details = openDetails(home(1), "Java 编程入门");
		RecyclerView chapters = (RecyclerView) fragment(details.get(), ClassMenuFragment.class).getView().findViewById(android.R.id.list);
		waitFor("chapters", () -> chapters.getAdapter().getItemCount() == 5);
		details.pause();
		waitFor("progress", () -> "60".equals(myCourse(details.get(), 1001).getString("present")));
		assertEquals("第一章 Java 概述", myCourse(details.get(), 1001).getJSONObject("currentLearnProgess").getString("chapter"));
		assertEquals("1.3 第一个程序", myCourse(details.get(), 1001).getJSONObject("currentLearnProgess").getString("section"));
	}

	@Test
	public void myCoursesShowProgressCancelAndLeadBackHome() {
		loginAs("13800000001", "123456");
		SecondIndexActivity home = home(2);
		home.findViewById(R.id.my_course_btn).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MyClassActivity.class.getName(), open.getComponent().getClassName());

		MyClassActivity mine = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.my_class_listview);
		waitFor("my courses", () -> titles(list).size() == 2);
		assertEquals(Arrays.asList("Java 编程入门", "产品经理入门"), titles(list));
		assertEquals(Arrays.asList("已学40%", "已学0%"), texts(list.getRefreshableView(), R.id.class_learn));

		Intent course = tapCourse(mine, list, "Java 编程入门");
		assertEquals(1001, ((CourseBean) course.getSerializableExtra("course")).getCrs_code());
		assertEquals("已收藏", course.getStringExtra("isJoin"));

		for (String title : new String[] {"产品经理入门", "Java 编程入门"}) {
			ListView rows = list.getRefreshableView();
			int at = titles(list).indexOf(title) + 1;
			rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(at, null, rows), at, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			int left = titles(list).size() - 1;
			waitFor("cancelled " + title, () -> titles(list).size() == left);
			assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_class_collect).getVisibility());
		mine.findViewById(R.id.goto_collect).performClick();
		Intent find = shadowOf(mine).getNextStartedActivity();
		assertEquals(SecondIndexActivity.class.getName(), find.getComponent().getClassName());
		assertEquals(1, find.getIntExtra("showPage", 0));

		MyClassActivity again = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
		again.onBackPressed();
		assertEquals(2, shadowOf(again).getNextStartedActivity().getIntExtra("showPage", 0));
		assertTrue(again.isFinishing());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void pagingAppendsTheNextPageAndRefreshKeepsWhatIsLoaded() {
		// opened a few times: each course shows once however the first answers come in
		for (int i = 0; i < 3; i++) {
			PullToRefreshListView list = courseList(home(1));
			waitFor("page 1", () -> titles(list).size() >= 10);
			settleAnswers();
			assertEquals(PAGE_1, titles(list));
		}
		PullToRefreshListView list = courseList(home(1));
		waitFor("page 1", () -> titles(list).size() >= 10);
		pull(list, false);
		waitFor("page 2", () -> titles(list).size() > 10);
		assertEquals(Arrays.asList("Photoshop 入门", "插画基础"), titles(list).subList(10, 12));
		pull(list, false); // page 3 is empty: nothing added
		settleAnswers();
		assertEquals(12, titles(list).size());
		pull(list, true); // one reload of all that is shown
		settleAnswers();
		assertEquals(12, new HashSet<String>(titles(list)).size());
		assertEquals(12, titles(list).size());
	}

	@Test
	public void categoryMenuFiltersTheListAndAllCoursesRestoresIt() {
		SecondIndexActivity home = home(1);
		PullToRefreshListView list = courseList(home);
		waitFor("page 1", () -> titles(list).size() >= 10);
		View menu = home.findViewById(R.id.menu);
		home.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		RecyclerView categories = (RecyclerView) menu.findViewById(R.id.recycler_view);
		assertEquals(Arrays.asList("全部课程(12)", "编程开发(5)", "职场技能(4)", "设计创意(3)"), categoryRows(categories));

		pickCategory(categories, 2);
		waitFor("职场技能", () -> titles(list).size() == 4);
		assertEquals(Arrays.asList("产品经理入门", "Excel 数据分析", "高效沟通与表达", "PPT 设计与演示"), titles(list));
		assertEquals("职场技能", text(home.getWindow().getDecorView(), R.id.title));
		assertEquals(View.GONE, menu.getVisibility());
		pull(list, false); // no second page in this category
		settleAnswers();
		assertEquals(4, titles(list).size());

		home.findViewById(R.id.all_category_img).performClick();
		pickCategory(categories, 0);
		waitFor("全部课程", () -> titles(list).size() == 10);
		assertEquals(PAGE_1, titles(list));
	}

	@Test
	public void searchHistoryKeepsNewTermsFirstOnceAndNeverTheEmptyOne() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		search(search, "java");
		waitFor("java", () -> titles(results).size() == 1);
		search(search, "设计");
		waitFor("设计", () -> titles(results).size() == 2);
		assertEquals(Arrays.asList("UI 设计基础", "PPT 设计与演示"), titles(results));
		search(search, "java");
		waitFor("java again", () -> titles(results).size() == 1);
		// an empty keyword lists every course and is not kept
		search(search, "");
		waitFor("all", () -> titles(results).size() == 10);
		// no match: the "nothing found" view
		search(search, "区块链");
		waitFor("nothing found", () -> search.findViewById(R.id.search_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());

		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(Arrays.asList("区块链", "设计", "java"),
				texts((ListView) again.findViewById(R.id.search_history_list), R.id.item_search));
	}

	@Test
	public void collectedStateIsPerUserAndLoggedOutStarAsksToLogIn() throws Exception {
		// logged out: opening collects nothing and the star leads to login
		ClassDetailsActivity anonymous = openDetails(home(1), "插画基础").get();
		anonymous.findViewById(R.id.class_star).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.icon_class_star_empty, star(anonymous));

		loginAs("13800000004", "123456"); // collected 1005 and 1001
		ClassDetailsActivity details = openDetails(home(1), "插画基础").get();
		waitFor("collected", () -> collected(details).contains(1012L));
		assertEquals(Arrays.asList(1005L, 1001L, 1012L), collected(details));

		loginAs("13800000005", "123456"); // collected 1004
		PullToRefreshListView list = courseList(home(1));
		waitFor("page 1", () -> titles(list).size() >= 10);
		pull(list, false);
		waitFor("page 2", () -> titles(list).size() == 12);
		assertEquals("", tag(list, "插画基础"));
		assertEquals("", tag(list, "Java 编程入门"));
		assertEquals("已收藏", tag(list, "Excel 数据分析"));
		assertEquals(Arrays.asList(1004L), collected(details));
	}

	// ---------------------------------------------------------------- helpers

	private static SecondIndexActivity home(int page) {
		return Robolectric.buildActivity(SecondIndexActivity.class, new Intent().putExtra("showPage", page)).setup().get();
	}

	private static PullToRefreshListView courseList(SecondIndexActivity home) {
		return (PullToRefreshListView) home.findViewById(R.id.pull_refresh_list);
	}

	/** Taps the course on the all-courses page and starts the details screen with the Intent the tap made. */
	private static ActivityController<ClassDetailsActivity> openDetails(SecondIndexActivity home, String title) {
		PullToRefreshListView list = courseList(home);
		waitFor("courses", () -> titles(list).size() >= 10);
		if (!titles(list).contains(title)) {
			pull(list, false);
			waitFor(title, () -> titles(list).contains(title));
		}
		Intent open = tapCourse(home, list, title);
		return Robolectric.buildActivity(ClassDetailsActivity.class, open).setup();
	}

	private static Intent tapCourse(Activity activity, PullToRefreshListView view, String title) {
		ListView list = view.getRefreshableView();
		int at = titles(view).indexOf(title) + 1; // the list's own header row comes first
		View row = list.getAdapter().getView(at, null, list);
		list.performItemClick(row, at, list.getAdapter().getItemId(at));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void search(SearchActivity search, String word) {
		((TextView) search.findViewById(R.id.search_uet)).setText(word);
		search.findViewById(R.id.search_btn).performClick();
	}

	/** The course titles a list shows, in order. */
	private static List<String> titles(PullToRefreshListView view) {
		return texts(view.getRefreshableView(), R.id.class_title);
	}

	private static List<String> texts(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (text != null) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	private static String tag(PullToRefreshListView view, String title) {
		ListView list = view.getRefreshableView();
		View row = list.getAdapter().getView(titles(view).indexOf(title) + 1, null, list);
		return ((TextView) row.findViewById(R.id.tag1)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** "chapter/name duration" per row of the chapter list, the chapter read from its sticky header. */
	private static List<String> chapterRows(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(text(headers.getHeaderView(list, i), R.id.course_menu_chp_tv) + "/" + text(holder.itemView, R.id.course_menu_sec_tv)
					+ " " + text(holder.itemView, R.id.duration_tv));
		}
		return out;
	}

	private static List<String> categoryRows(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(text(holder.itemView, R.id.course_category_text));
		}
		return out;
	}

	/** A finger tap on a category row (the menu reacts to touches on its list). */
	private static void pickCategory(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1000);
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static int star(ClassDetailsActivity details) {
		return shadowOf(((ImageView) details.findViewById(R.id.class_star)).getDrawable()).getCreatedFromResId();
	}

	/** The course codes the logged-in user has collected, as the server holds them. */
	private static List<Long> collected(Activity activity) throws Exception {
		JSONArray rows = post(activity, "/course/my_course", "start", "1", "size", "50").getJSONObject("result").getJSONArray("resultList");
		List<Long> out = new ArrayList<Long>();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i).getLong("crs_code"));
		}
		return out;
	}

	private static org.json.JSONObject myCourse(Activity activity, long code) throws Exception {
		JSONArray rows = post(activity, "/course/my_course", "start", "1", "size", "50").getJSONObject("result").getJSONArray("resultList");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getLong("crs_code") == code) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("not collected: " + code);
	}

	/** A finger tap in the middle of a view, through the window, so whatever lies on top gets it. */
	private static void touch(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Drags the list as a finger does, twice: the first drag scrolls to the edge, the second pulls. */
	private static void pull(PullToRefreshListView view, boolean down) {
		for (int n = 0; n < 2; n++) {
			float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = down ? 40 : -40;
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 40; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 40 * step, 0));
		}
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Lets answers still on their way arrive. */
	private static void settleAnswers() {
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}
}
