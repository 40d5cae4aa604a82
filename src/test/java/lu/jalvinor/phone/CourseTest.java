/*
 * Robolectric tests that drive the course screens as real activities against a stub server, which
 * is reset before each test. Each test builds an activity, uses waitFor until the server's answers
 * have been rendered, and then compares row texts. The private helpers gather those texts by
 * inflating every adapter row afresh, so rows that are off screen count too. Taps and drags are
 * built as MotionEvent sequences and dispatched through views, so touch listeners registered by
 * the app fire as they would on a device. The server's record of a user's collected courses is
 * read back with a direct post, independent of what the screens show.
 */
package lu.jalvinor.phone;

import static java.util.Arrays.asList;
import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static lu.jalvinor.phone.AppTestSupport.waitForRequests;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MyClassActivity;
import lu.jalvinor.phone.activity.SearchActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.fragment.ClassInformFragment;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.fragment.ClassMessageFragment;
import lu.jalvinor.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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

	/**
	 * Runs after every test and delegates to AppTestSupport.stopLoadingImages, whose effect is
	 * defined there.
	 */
	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	/**
	 * The ten titles of the first page of the all-courses list, in server order. The paging test
	 * shows the catalogue holds 12 courses, so page 2 holds the other 2.
	 */
	static final List<String> PAGE_1 = asList("Java 编程入门", "前端开发实战", "产品经理入门", "Excel 数据分析",
			"UI 设计基础", "Python 数据分析", "Go 语言基础", "SQL 数据库入门", "高效沟通与表达", "PPT 设计与演示");

	@Before
	public void setUp() {
		// Each test starts from the stub server's initial data.
		AppTestSupport.freshServer();
		// SearchHistory is a shared singleton, so terms kept by one test would otherwise show in
		// the next test's history list.
		SearchHistory.getInstance().remove();
	}

	@Test
	public void allCoursesListTheCatalogueAndOpenACourse() {
		loginAs("13800000001", "123456"); // collected 1001 and 1003
		SecondIndexActivity home = home(1);
		PullToRefreshListView list = courses(home);
		assertEquals(PAGE_1, titles(list));
		// Both tags are joined into one string so a single assert checks that 1003 shows the tag
		// and 1002 shows nothing.
		assertEquals("已收藏/", tag(list, "产品经理入门") + "/" + tag(list, "前端开发实战"));

		// tap returns the Intent the row click started, not the new activity.
		Intent open = tap(home, list, "产品经理入门");
		assertEquals(ClassDetailsActivity.class.getName(), open.getComponent().getClassName());
		// come_from is 1 from the all-courses list; the same extra is 3 from search results.
		assertEquals("1003/已收藏/1", ((CourseBean) open.getSerializableExtra("course")).getCrs_code() + "/"
				+ open.getStringExtra("isJoin") + "/" + open.getIntExtra("come_from", 0));
	}

	@Test
	public void searchListsMatchesAndKeepsTheTermInHistory() {
		SecondIndexActivity home = home(1);
		// The right-hand title button on home page 1 opens the search screen.
		home.findViewById(R.id.right_button).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		search(search, "java");
		// Waits for the term's results to be on screen before tapping one of them.
		waitFor("results on screen", () -> VideoTest.shown(results).contains("Java 编程入门"));
		assertEquals(3, tap(search, results, "Java 编程入门").getIntExtra("come_from", 0));

		// the next visit offers the term, and a finger on it searches again
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		// A second SearchActivity is built from the same Intent; its history list comes from
		// SearchHistory, not from the first screen.
		ListView history = (ListView) again.findViewById(R.id.search_history_list);
		assertEquals(asList("java"), texts(history, R.id.item_search));
		// A real touch is used because the history list reacts to touches.
		touch(history.getChildAt(0));
		PullToRefreshListView found = (PullToRefreshListView) again.findViewById(R.id.pull_refresh_list);
		// A history tap searches again, so the list holds only the term's single match.
		waitFor("results from history", () -> asList("Java 编程入门").equals(titles(found)));
		assertEquals("java", text(again.getWindow().getDecorView(), R.id.search_uet));

		((TextView) again.findViewById(R.id.search_uet)).setText(""); // the history comes back, with its clear button
		// The clear button empties both the shown list and the stored SearchHistory member list.
		touch(again.findViewById(R.id.clear_search_btn));
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(SearchHistory.getMember().isEmpty());
	}

	@Test
	public void courseDetailsShowCoverDetailTeachersChaptersAndNotices() {
		ActivityController<ClassDetailsActivity> controller = openDetails(home(1), "Java 编程入门");
		ClassDetailsActivity details = controller.get();
		// The cover ImageView gets a drawable only once the image has loaded.
		waitFor("cover", () -> ((ImageView) details.findViewById(R.id.video_view_cover)).getDrawable() != null);
		// fragment returns the view of the first attached fragment of that class and throws
		// AssertionError if there is none.
		View message = fragment(details, ClassMessageFragment.class);
		// The detail page stays hidden until the course detail answer has been applied to it.
		waitFor("course detail", () -> message.getVisibility() == View.VISIBLE);
		assertEquals("从零开始学习 Java：开发环境、基础语法与面向对象。", text(message, R.id.course_detail_tv));
		assertEquals("主讲师：王海", text(message, R.id.main_teacher_name_tv));
		assertEquals(asList("助教：陈杰"), texts((ListView) message.findViewById(R.id.teacher_listview), R.id.teacher_name_tv));

		// Each row reads "chapter/section/duration": rows() puts the sticky header text first.
		List<String> chapters = rows(chapters(details), R.id.course_menu_sec_tv, R.id.duration_tv); // under sticky chapter headers
		// Five rows in all. Rows 0 and 2 share the first chapter header, and row 3 starts the
		// second chapter.
		assertEquals(asList(5, "第一章 Java 概述/1.1 课程介绍/0:45", "第一章 Java 概述/1.3 第一个程序/1:00", "第二章 基础语法/2.1 变量与类型/1:20"),
				asList(chapters.size(), chapters.get(0), chapters.get(2), chapters.get(3)));

		ListView notices = (ListView) fragment(details, ClassInformFragment.class).findViewById(R.id.course_notice_list);
		waitFor("notices", () -> notices.getAdapter() != null);
		assertEquals(asList("第二章已更新，欢迎学习。", "课程答疑时间：每周六晚八点。"), texts(notices, R.id.course_notice_message_tv));
		assertEquals(asList("2024-04-01 09:00", "2024-03-15 18:30"), texts(notices, R.id.course_notice_date_tv));

		details.findViewById(R.id.first_tv).performClick(); // the tab named for the detail page opens it
		// Checks the tab's label and that the pager moved to page 0.
		assertEquals("详情/0", text(details.getWindow().getDecorView(), R.id.first_tv) + "/"
				+ ((ViewPager) details.findViewById(R.id.viewpager)).getCurrentItem());
		settle(); // the update check on resume finds no update: the screen stays
		assertFalse(details.isFinishing());

		controller.recreate(); // the system makes the screen and its pages anew (a change of language...)
		// After recreate, controller.get() is a new activity, so its fragments are looked up
		// again.
		View again = fragment(controller.get(), ClassMessageFragment.class);
		waitFor("course detail again", () -> again.getVisibility() == View.VISIBLE);
		assertEquals("主讲师：王海", text(again, R.id.main_teacher_name_tv));
		controller.get().findViewById(R.id.third_tv).performClick(); // and the notices page
		ListView noticesAgain = (ListView) fragment(controller.get(), ClassInformFragment.class).findViewById(R.id.course_notice_list);
		// The notices list is waited on until it shows the same 2 rows as before the recreate.
		waitFor("notices again", () -> noticesAgain.getAdapter() != null && noticesAgain.getAdapter().getCount() == 2);
	}

	@Test
	public void collectAndUncollectFromCourseDetailsPerUser() throws Exception {
		// No loginAs call has been made yet in this test.
		ClassDetailsActivity anonymous = openDetails(home(1), "前端开发实战").get();
		anonymous.findViewById(R.id.class_star).performClick(); // logged out: it asks to log in
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
		// Tapping while logged out leaves the star empty.
		assertEquals(R.drawable.icon_class_star_empty, star(anonymous));

		loginAs("13800000003", "123456"); // collected 1003 only
		ClassDetailsActivity details = openDetails(home(1), "前端开发实战").get();
		// Opening the details as this user adds 1002 to the server-side collection next to 1003.
		waitFor("opening collects it", () -> collected(details).keySet().equals(new HashSet<Long>(asList(1003L, 1002L))));
		assertEquals(R.drawable.icon_class_star, star(details));
		details.findViewById(R.id.class_star).performClick();
		// The toast text is how the test knows the uncollect answer arrived.
		waitFor("uncollect", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_class_star_empty, star(details));
		assertFalse(collected(details).containsKey(1002L));
		details.findViewById(R.id.class_star).performClick();
		// Both the toast and the server-side collection must show the re-collect.
		waitFor("collect", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()) && collected(details).containsKey(1002L));
		assertEquals(R.drawable.icon_class_star, star(details));

		loginAs("13800000005", "123456"); // collected 1004 only: another user's collection shows nowhere
		PullToRefreshListView list = courses(home(1));
		// For user 5, 1002 has no tag and "Excel 数据分析" shows the collected tag.
		assertEquals("/已收藏", tag(list, "前端开发实战") + "/" + tag(list, "Excel 数据分析"));
	}

	@Test
	public void pausingCourseDetailsPostsTheLearningProgress() throws Exception {
		loginAs("13800000001", "123456"); // watched 2 of the 5 videos of 1001
		ActivityController<ClassDetailsActivity> details = openDetails(home(1), "Java 编程入门");
		chapters(details.get()); // the chapter list picks the next video to watch
		// Pausing the details screen is what posts the progress.
		details.pause();
		// The percent goes from 40, which my courses shows for 2 of 5, to 60, which is 3 of 5,
		// because the video the chapter list picked counts as learned.
		waitFor("progress", () -> "60".equals(collected(details.get()).get(1001L).getString("present")));
		JSONObject last = collected(details.get()).get(1001L).getJSONObject("currentLearnProgess");
		// The recorded section is the chapter list's row 2, the third video.
		assertEquals("第一章 Java 概述/1.3 第一个程序", last.getString("chapter") + "/" + last.getString("section"));
	}

	@Test
	public void myCoursesShowProgressCancelAndLeadBackHome() {
		loginAs("13800000001", "123456");
		// showPage 2 opens the home page that holds the my-courses button.
		SecondIndexActivity home = home(2);
		home.findViewById(R.id.my_course_btn).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MyClassActivity.class.getName(), open.getComponent().getClassName());

		MyClassActivity mine = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.my_class_listview);
		waitFor("my courses", () -> titles(list).size() == 2);
		assertEquals(asList("Java 编程入门", "产品经理入门"), titles(list));
		// 40% for the course with 2 of 5 videos watched, 0% for the other.
		assertEquals(asList("已学40%", "已学0%"), texts(list.getRefreshableView(), R.id.class_learn));

		// Cancels both courses one after the other through long click and confirm, ending with an
		// empty list.
		for (String title : new String[] {"产品经理入门", "Java 编程入门"}) {
			ListView rows = list.getRefreshableView();
			// The position adds 1 for the header row. left is taken before the cancel because
			// titles shrinks afterwards.
			int at = titles(list).indexOf(title) + 1, left = titles(list).size() - 1;
			// The long-click listener is called directly with a freshly inflated row view for that
			// position.
			rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(at, null, rows), at, 0);
			// The confirm dialog's positive button performs the cancel.
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			waitFor("cancelled " + title, () -> titles(list).size() == left);
			assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		}
		mine.sendBroadcast(new Intent("baidu.lu.yun.messsage.count")); // a message comes: counted once
		// Running the main looper delivers the broadcast to the screen's receiver before the count
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(mine.getWindow().getDecorView(), R.id.message_count_texts));
		// With no courses left, the empty-state block with its go-find link is shown.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_class_collect).getVisibility());
		mine.findViewById(R.id.goto_collect).performClick(); // "go find courses": home, all courses
		Intent find = shadowOf(mine).getNextStartedActivity();
		// The class name and the showPage extra are joined so one assert checks both: page 1, all
		// courses.
		assertEquals(SecondIndexActivity.class.getName() + 1, find.getComponent().getClassName() + find.getIntExtra("showPage", 0));

		// A fresh screen; pressing back starts home on page 2 and finishes this screen.
		MyClassActivity again = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
		again.onBackPressed();
		assertEquals(2, shadowOf(again).getNextStartedActivity().getIntExtra("showPage", 0));
		assertTrue(again.isFinishing());
	}

	@Test
	public void pagingAppendsTheNextPageAndRefreshKeepsWhatIsLoaded() {
		// each course shows once, in whatever order the first answers come in
		for (int i = 0; i < 3; i++) {
			// Three fresh home screens, each loading page 1 anew.
			PullToRefreshListView list = courses(home(1));
			// Lets late answers arrive, so that duplicate rows appended after the first ten would
			// be caught.
			settle();
			assertEquals(PAGE_1, titles(list));
		}
		PullToRefreshListView list = courses(home(1));
		// An upward drag (down false) loads the next page: 10 + 2 = 12 rows, the last two from
		// page 2.
		pull(list, false);
		assertEquals(asList("Photoshop 入门", "插画基础"), titles(list).subList(10, 12));
		pull(list, false); // page 3 is empty: nothing added
		assertEquals(12, titles(list).size());
		// A downward drag reloads everything shown: page 1 leads again and nothing is doubled.
		pull(list, true); // one reload of all pages shown
		assertEquals(PAGE_1, titles(list).subList(0, 10));
		assertEquals(12, titles(list).size());
	}

	@Test
	public void categoryMenuFiltersTheListAndAllCoursesRestoresIt() {
		SecondIndexActivity home = home(1);
		PullToRefreshListView list = courses(home);
		// Lets pending requests finish before the category menu is opened.
		waitForRequests();
		View menu = home.findViewById(R.id.menu);
		// Tapping the title opens the category menu.
		home.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		RecyclerView categories = (RecyclerView) menu.findViewById(R.id.recycler_view);
		// The "all" count of 12 equals the sum of the three categories: 5 + 4 + 3.
		assertEquals(asList("全部课程(12)", "编程开发(5)", "职场技能(4)", "设计创意(3)"), rows(categories, R.id.course_category_text));

		// Position 2 is the third row, "职场技能(4)".
		pickCategory(categories, 2);
		waitFor("职场技能", () -> titles(list).size() == 4);
		assertEquals(asList("产品经理入门", "Excel 数据分析", "高效沟通与表达", "PPT 设计与演示"), titles(list));
		// The title shows the picked category, and picking closes the menu.
		assertEquals("职场技能", text(home.getWindow().getDecorView(), R.id.title));
		assertEquals(View.GONE, menu.getVisibility());
		pull(list, false); // this category has no second page
		assertEquals(4, titles(list).size());

		// This image reopens the menu; position 0, all courses, brings back page 1 of 10.
		home.findViewById(R.id.all_category_img).performClick();
		pickCategory(categories, 0);
		waitFor("全部课程", () -> titles(list).size() == 10);
		assertEquals(PAGE_1, titles(list));
	}

	@Test
	public void searchHistoryKeepsNewTermsFirstOnceAndNeverTheEmptyOne() {
		// Built without an Intent; the history still comes from the shared SearchHistory.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		search(search, "java");
		waitFor("java", () -> titles(results).size() == 1);
		search(search, "设计");
		waitFor("设计", () -> titles(results).size() == 2);
		// Both titles contain the term, in list order.
		assertEquals(asList("UI 设计基础", "PPT 设计与演示"), titles(results));
		search(search, "java");
		waitFor("java again", () -> titles(results).size() == 1);
		search(search, ""); // an empty keyword lists every course and is not kept
		waitFor("all", () -> titles(results).size() == 10);
		search(search, "区块链"); // no match: the "nothing found" view
		// An unmatched term shows the search_none view.
		waitFor("nothing found", () -> search.findViewById(R.id.search_none).getVisibility() == View.VISIBLE);
		search(search, "设计"); // matches again: the "nothing found" view gives way to them
		waitFor("设计 on screen", () -> VideoTest.shown(results).containsAll(asList("UI 设计基础", "PPT 设计与演示")));
		assertEquals(View.GONE, search.findViewById(R.id.search_none).getVisibility());

		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Trace: java gives [java]; 设计 gives [设计, java]; java again changes nothing; the empty
		// term is not kept; 区块链 gives [区块链, 设计, java]; the second 设计 changes nothing. A repeated
		// term is neither added twice nor moved.
		assertEquals(asList("区块链", "设计", "java"), texts((ListView) again.findViewById(R.id.search_history_list), R.id.item_search));
	}

	@Test
	public void enterSearchesOnceAndTheProgressGoesWithEveryAnswer() throws Exception {
		// The controller is kept so the screen can be paused and resumed mid-request.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		((TextView) search.findViewById(R.id.search_uet)).setText("java");
		synchronized (VideoTest.serverStore()) { // the answers wait
			// A full Enter key press, down then up, is sent while the answers are held.
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			// Counts live threads whose class is nested in YLRequest: the key pair must start
			// exactly one request.
			assertEquals(1, Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getClass().getName().startsWith(YLRequest.class.getName() + "$")).count());
			controller.pause().resume(); // the progress shown across a pause goes when the answer comes
		}
		waitFor("java", () -> VideoTest.shown(results).contains("Java 编程入门"));
		// Once the answer arrives, the progress dialog shown across the pause is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		StubServer.stop(); // no answer at all: the progress goes too
		try {
			search(search, "java");
			waitForRequests();
			// With the server stopped, the failed request must still close the progress dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restarts the server even when an assert fails, so later tests still have it.
			StubServer.start();
		}
	}

	private static SecondIndexActivity home(int page) {
		// showPage picks the home page: 1 is all courses, 2 holds the my-courses button.
		return Robolectric.buildActivity(SecondIndexActivity.class, new Intent().putExtra("showPage", page)).setup().get();
	}

	/** The all-courses list, once its first page is shown. */
	private static PullToRefreshListView courses(SecondIndexActivity home) {
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.pull_refresh_list);
		// Ten rows means page 1 is fully shown; later pages only add more rows.
		waitFor("page 1", () -> titles(list).size() >= 10);
		return list;
	}

	/** Taps the course on the all-courses page; starts the Intent the tap made. */
	private static ActivityController<ClassDetailsActivity> openDetails(SecondIndexActivity home, String title) {
		PullToRefreshListView list = courses(home);
		// A title missing from page 1 triggers one upward pull, which appends page 2.
		if (!titles(list).contains(title)) {
			pull(list, false);
		}
		return Robolectric.buildActivity(ClassDetailsActivity.class, tap(home, list, title)).setup();
	}

	private static RecyclerView chapters(ClassDetailsActivity details) {
		// The chapter RecyclerView uses the framework list id inside ClassMenuFragment.
		RecyclerView list = (RecyclerView) fragment(details, ClassMenuFragment.class).findViewById(android.R.id.list);
		// Waits for the chapter answer to fill the adapter.
		waitFor("chapters", () -> list.getAdapter().getItemCount() > 0);
		return list;
	}

	/** Taps a course row; gives the Intent it started. */
	private static Intent tap(Activity activity, PullToRefreshListView view, String title) {
		ListView list = view.getRefreshableView();
		int at = titles(view).indexOf(title) + 1; // after the list's own header row
		// The click is fed a freshly inflated row view plus the adapter's id for that position.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
		// Consumes the next started Intent, so a second call does not see this one again.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void search(SearchActivity search, String word) {
		((TextView) search.findViewById(R.id.search_uet)).setText(word);
		search.findViewById(R.id.search_btn).performClick();
	}

	private static List<String> titles(PullToRefreshListView view) {
		return texts(view.getRefreshableView(), R.id.class_title);
	}

	/** The text of the given view in each row a list shows. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View text = list.getAdapter().getView(i, null, list).findViewById(id);
			// Rows without the view, such as a list header, are skipped. This is why list
			// positions are one more than indexes in this list.
			if (text != null) {
				out.add(((TextView) text).getText().toString());
			}
		}
		return out;
	}

	private static String tag(PullToRefreshListView view, String title) {
		// Relies on every course row having both a title and a tag1 view, so both lists line up
		// index for index.
		return texts(view.getRefreshableView(), R.id.tag1).get(titles(view).indexOf(title));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Each row's texts joined by "/", led by its sticky header's if it has one. */
	private static List<String> rows(RecyclerView list, int... ids) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A new holder is created and bound for each position, so the text comes from the
			// adapter rather than from laid-out children.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			List<String> row = new ArrayList<String>();
			// Only the first item decoration is checked for sticky headers; its header view for
			// position i gives the chapter text.
			if (list.getItemDecorationAt(0) instanceof StickyRecyclerHeadersDecoration) {
				row.add(text(((StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0)).getHeaderView(list, i), R.id.course_menu_chp_tv));
			}
			for (int id : ids) {
				row.add(text(holder.itemView, id));
			}
			out.add(String.join("/", row));
		}
		return out;
	}

	/** A finger tap on a category row (the menu listens to touches on its list). */
	private static void pickCategory(RecyclerView list, int position) {
		// An exact 720×1000 measure and layout makes the layout manager place the rows; without a
		// layout, findViewByPosition returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1000);
		View row = list.getLayoutManager().findViewByPosition(position);
		// Zero moves make the gesture a plain tap at the row's centre.
		gesture(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0, 0);
	}

	/** Two finger drags (the first scrolls to the edge, the second pulls), then the answer. */
	private static void pull(PullToRefreshListView view, boolean down) {
		for (int n = 0; n < 2; n++) {
			// Each drag is 40 moves of 40 px, 1600 px in all. A positive step drags downward to
			// refresh; a negative one drags upward to load more.
			gesture(view, view.getWidth() / 2f, view.getHeight() / 2f, down ? 40 : -40, 40);
		}
		// The gesture must have started a refresh, or the wait below would pass without any
		// request.
		assertTrue(view.isRefreshing());
		waitFor("refreshed", () -> !view.isRefreshing());
	}

	/** A finger down and up on the middle of view, dispatched through its window. */
	private static void touch(View view) {
		int[] at = new int[2];
		// Window coordinates are used because the events go to the root view, not to the view
		// itself.
		view.getLocationInWindow(at);
		gesture(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's click waits out the pressed state
	}

	/** Down at x,y, moves of step pixels, up. */
	private static void gesture(View view, float x, float y, float step, int moves) {
		// All events share down time t: moves follow 10 ms apart and up comes at t + 500. With 40
		// moves of 40 px, up lands at y + 1600.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + moves * step, 0));
	}

	private static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				// Returns the fragment's view, which is null if the fragment has not created one.
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static int star(ClassDetailsActivity details) {
		// The shadow reports which drawable resource the star image was created from.
		return shadowOf(((ImageView) details.findViewById(R.id.class_star)).getDrawable()).getCreatedFromResId();
	}

	/** The logged-in user's collected courses as the server holds them, by code. */
	private static Map<Long, JSONObject> collected(Activity activity) throws Exception {
		// Asks the server directly for up to 50 of the logged-in user's courses, outside any
		// screen.
		JSONArray rows = post(activity, "/course/my_course", "start", "1", "size", "50").getJSONObject("result").getJSONArray("resultList");
		Map<Long, JSONObject> out = new HashMap<Long, JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			// Keyed by crs_code; a later row with the same code would replace an earlier one.
			out.put(rows.getJSONObject(i).getLong("crs_code"), rows.getJSONObject(i));
		}
		return out;
	}

	/** Lets answers still on their way arrive. */
	private static void settle() {
		// Five rounds of a real 60 ms sleep for background threads, each followed by 100 ms of
		// main-looper time: about 800 ms in all.
		for (int i = 0; i < 5; i++) {
			SystemClock.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
