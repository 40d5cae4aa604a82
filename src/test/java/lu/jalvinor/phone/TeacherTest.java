/*
 * Covers the tutor flows against the stub server under Robolectric. These are the home's
 * recommended tutors, career grid and region popup; the per-career list with paging and its
 * category menu; the tutor detail page, whose bottom panel changes with the user's application;
 * and the application form, comments and reports. Each step builds the next activity from the
 * intent the previous screen started (started, open). waitFor polls until asynchronous requests
 * have answered. Screens are read back as comma-joined text through rows and panel. loginAs picks
 * the user, and post checks server-side state through the same endpoints the app calls.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static lu.jalvinor.phone.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import lu.jalvinor.phone.activity.AllCommentActivity;
import lu.jalvinor.phone.activity.ApplyFromActivity;
import lu.jalvinor.phone.activity.CommentReportActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.PayMoneyActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.activity.TeacherListActivity;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.view.TeacherCategoriseMenu;
import lu.jalvinor.phone.view.widget.WheelView;
import lu.jalvinor.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Teachers: find, list by career, detail with apply/subscribe/comment, all comments, report. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

	/**
	 * Paired with setUp, which gives each test a fresh stub server.
	 */
	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	@Test
	public void findTeachersShowsRecommendedTutorsCareerGridAndRegionPicker() {
		SecondIndexActivity home = Robolectric.buildActivity(SecondIndexActivity.class, new Intent()).setup().get();
		// The pull-to-refresh view wraps the real ListView, and rows reads that list's adapter.
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.hot_teacher_list)).getRefreshableView();
		waitFor("recommended tutors", () -> rows(list, R.id.person_sum).startsWith("王海 阿里巴巴 高级Java工程师,李娜 腾讯"));
		// The career grid is looked up inside the tutor list rather than at the activity level.
		GridView grid = (GridView) list.findViewById(R.id.index_grids);
		assertEquals("IT互联网,产品运营,金融财会,设计创意,全部职业", rows(grid, R.id.grid_text));
		// Grid position 1 (产品运营) opens the list with careerId 2.
		grid.performItemClick(null, 1, 1);
		Intent next = started(home, TeacherListActivity.class);
		assertEquals(2, next.getIntExtra("careerId", -1));
		assertEquals("产品运营", next.getStringExtra("title"));

		click(home, R.id.all_city_text);
		// The region picker is a PopupWindow, so it is fetched from the application shadow rather
		// than the activity's views.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView areas = (GridView) popup.getContentView().findViewById(R.id.area_grid);
		waitFor("regions", () -> "全国,北京,上海,广州,深圳,杭州,成都".equals(rows(areas, R.id.area_text)));
		// Unlike the other item clicks, this one passes a real rendered row for position 2 (上海).
		areas.performItemClick(areas.getAdapter().getView(2, null, areas), 2, 2);
		// Advances 300 ms so delayed work after the tap has run before the label, preference and
		// popup are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("上海", text(home, R.id.all_city_text));
		// Picking 上海 stores region id 2 under "id" in the "area" preferences.
		assertEquals(2, home.getSharedPreferences("area", 0).getInt("id", -1));
		assertFalse(popup.isShowing());

		// ListView positions count header views, so position 2 lands on a tutor row; it opens
		// tutor 1 with isFrom 1.
		list.performItemClick(null, 2, 0);
		next = started(home, TeacherMessageActivity.class);
		assertEquals(1, next.getIntExtra("tutorId", 0));
		assertEquals(1, next.getIntExtra("isFrom", 0));
	}

	@Test
	public void teacherListPagesTheCareersTutorsAndTheMenuSwitchesCareer() {
		ActivityController<TeacherListActivity> page = Robolectric.buildActivity(TeacherListActivity.class,
				new Intent().putExtra("careerId", 1).putExtra("title", "IT互联网")).setup();
		TeacherListActivity screen = page.get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.teacher_list);
		ListView list = pull.getRefreshableView();
		waitFor("IT tutors", () -> "王海,陈杰,周敏,赵凯,吴静,郑浩,王磊".equals(rows(list, R.id.teacher_name_text)));
		click(screen, R.id.title);
		TeacherCategoriseMenu menu = (TeacherCategoriseMenu) screen.findViewById(R.id.teacher_menu);
		// The menu's first child is a panel holding the parent-career list, then the child-career
		// list.
		ViewGroup panel = (ViewGroup) menu.getChildAt(0);
		ListView parents = (ListView) panel.getChildAt(0), children = (ListView) panel.getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Passing id 0 to rows reads the whole row, because these rows are bare text views.
		waitFor("careers", () -> "全部职业,IT互联网,产品运营,金融财会,设计创意".equals(rows(parents, 0)));
		// Parent row 0 (全部职业) loads every tutor, a first page of ten.
		parents.performItemClick(null, 0, 0);
		waitFor("first page of all tutors", () -> rows(list, R.id.teacher_name_text).split(",").length == 10);
		pullUp(pull);
		waitFor("second page appended", () -> rows(list, R.id.teacher_name_text).endsWith("王磊,冯雪,何平"));
		// Ten from the first page plus the two appended by the pull make 12.
		assertEquals(12, rows(list, R.id.teacher_name_text).split(",").length);
		page.pause().resume(); // back from a screen the popup opened: the list reloads from its first page
		waitFor("first page again", () -> rows(list, R.id.teacher_name_text).split(",").length == 10);

		click(screen, R.id.title);
		// Parent row 2 (产品运营) fills the child list; child row 1 (产品经理) narrows the list to two
		// tutors, renames the title and hides the menu.
		parents.performItemClick(null, 2, 2);
		assertEquals("全部,产品经理,新媒体运营", rows(children, 0));
		children.performItemClick(null, 1, 1);
		waitFor("product tutors", () -> "李娜,冯雪".equals(rows(list, R.id.teacher_name_text)));
		assertEquals("产品经理", text(screen, R.id.title));
		assertEquals(View.GONE, menu.getVisibility());

		// Position 1 is the first data row (李娜), which opens tutor 2 with isFromTchList 1.
		list.performItemClick(null, 1, 0);
		Intent next = started(screen, TeacherMessageActivity.class);
		assertEquals(2, next.getIntExtra("tutorId", 0));
		assertEquals(1, next.getIntExtra("isFromTchList", 0));

		TeacherMessageActivity tutor = open(TeacherMessageActivity.class, next);
		tutor.onBackPressed(); // the list comes back with the career it showed
		// Back from the detail page starts a new TeacherListActivity; the test checks it still
		// shows 产品经理.
		TeacherListActivity back = open(TeacherListActivity.class, started(tutor, TeacherListActivity.class));
		ListView again = ((PullToRefreshListView) back.findViewById(R.id.teacher_list)).getRefreshableView();
		waitFor("product tutors again", () -> "李娜,冯雪".equals(rows(again, R.id.teacher_name_text)));
		assertEquals("产品经理", text(back, R.id.title));
	}

	@Test
	public void teacherDetailShowsTheProfileAndApplyingThroughTheFormWaitsForTheTutor() throws Exception {
		loginAs("13800000002", "123456");
		// Tutor 2, with no application id, opened with isFrom 1.
		ActivityController<TeacherMessageActivity> page = detail(2, 0, 1);
		TeacherMessageActivity screen = page.get();
		assertEquals("腾讯 产品经理", text(screen, R.id.teacher_intro));
		assertEquals("¥199.00", text(screen, R.id.price_money));
		assertEquals("线上,线下", rows(screen.findViewById(R.id.teacher_way_layout)));
		assertEquals("刘**", text(screen, R.id.stu_name_text));
		// panel strips commas, so the quota line and the apply button text read as one string.
		assertEquals("剩余名额：3　已报名：0立即申请", panel(screen));

		// Scrolling far down shows the tutor's name in the bar and makes the top bar opaque
		// #ce3a46; scrolling back to 0 empties the title.
		screen.findViewById(R.id.scroll_view).scrollTo(0, 5000);
		assertEquals("李娜", text(screen, android.R.id.title));
		assertEquals(0xffce3a46, ((ColorDrawable) screen.findViewById(R.id.top_bar).getBackground()).getColor());
		screen.findViewById(R.id.scroll_view).scrollTo(0, 0);
		assertEquals("", text(screen, android.R.id.title));

		click(screen, R.id.apply_now_text);
		// The form is started for a result, and this same intent is later passed to receiveResult.
		Intent form = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(2, form.getIntExtra("tutorId", 0));
		ApplyFromActivity apply = open(ApplyFromActivity.class, form);
		// Waits for the profile request to fill in the name and the start year before editing.
		waitFor("profile", () -> "张伟".equals(text(apply, R.id.teacher_realname_edit)) && "2016年".equals(text(apply, R.id.user_learnstart_text)));
		assertEquals("1998-7-1", text(apply, R.id.user_date_text));
		click(apply, R.id.user_date_btn);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		picker.findViewById(R.id.date_btn).performClick();
		assertEquals("1998-7-15", text(apply, R.id.user_date_text));
		click(apply, R.id.teacher_head_btn);
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		File photo = File.createTempFile("head", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker result hands back the path of a real 8x8 PNG under "uri", which the form
		// uploads.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", photo.getPath()));
		waitFor("avatar uploaded", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		type(apply, R.id.introduction_edit, "想转行做产品");
		click(apply, R.id.save_btn);
		waitFor("submitted", () -> apply.isFinishing());
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());

		// Hands the form's result, with result code 2, back to the detail page; the pause and
		// resume then reload its panel.
		shadowOf(screen).receiveResult(form, 2, shadowOf(apply).getResultIntent());
		page.pause().resume();
		waitFor("waiting panel", () -> panel(screen).startsWith("等待导师回复"));
		// Checks on the server that the submitted application belongs to tutor 2, and that the
		// chosen birthday and the uploaded avatar were saved.
		JSONObject mine = post(screen, "/apply/list", "status", "0", "start", "1", "size", "10")
				.getJSONObject("result").getJSONArray("resultList").getJSONObject(0);
		assertEquals(2, mine.getInt("tutorId"));
		assertEquals(1, mine.getInt("status"));
		JSONObject profile = post(screen, "/personal/get").getJSONObject("result");
		assertEquals("1998-7-15", profile.getString("birthday"));
		assertTrue(profile.getString("avatar_url").startsWith("/upload/avatar/"));
	}

	@Test
	public void moreCommentsOpensEveryCommentOfTheTutor() throws Exception {
		loginAs("13800000001", "123456");
		// Seeds a comment on application 110 through a bare activity, with the comment sent as a
		// JSON string; code 1 means the server took it.
		assertEquals(1, post(Robolectric.buildActivity(Activity.class).setup().get(), "/tutor/comment", "applyId", "110",
				"comment", "{\"content\":\"很耐心\",\"isAnonymous\":0,\"level\":5}").getInt("code"));
		TeacherMessageActivity screen = detail(4, 0, 1).get();
		assertEquals("学员评价(2)", text(screen, R.id.student_comment_num));
		click(screen, R.id.look_more_com);
		Intent next = started(screen, AllCommentActivity.class);
		AllCommentActivity all = open(AllCommentActivity.class, next);
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The fresh comment is listed before the seeded one.
		waitFor("comments", () -> "很耐心,作品集指导很有帮助。".equals(rows(list, R.id.stu_com_content)));
		assertEquals("小明同学,张伟", rows(list, R.id.stu_name_text));
		assertEquals("学员评价(2)", text(all, android.R.id.title));
		// With no further page, pulling up leaves the two comments unchanged.
		pullUp((PullToRefreshListView) all.findViewById(R.id.pull_refresh_list));
		assertEquals("小明同学,张伟", rows(list, R.id.stu_name_text));
	}

	@Test
	public void reportFromTheFinishedPanelIsSent() {
		loginAs("13800000001", "123456");
		// isFrom 0 shows the finished panel, and its report intent carries application 110
		// although detail was given 0.
		TeacherMessageActivity screen = detail(4, 0, 0).get();
		click(screen, R.id.com_teacher_end);
		Intent next = started(screen, CommentReportActivity.class);
		assertEquals(110, next.getIntExtra("applyId", 0));
		CommentReportActivity report = open(CommentReportActivity.class, next);
		click(report, R.id.report_submit);
		// An empty report is refused with a toast and the screen stays open.
		assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
		type(report, R.id.report_content, "导师多次缺席辅导");
		click(report, R.id.report_submit);
		waitFor("sent", () -> report.isFinishing());
		assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void regionAndCareerFiltersNarrowTheTeacherList() {
		// The region is set in preferences before each list is built, because listed reads
		// whatever region is stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("area", 0).edit().putInt("id", 1).commit();
		assertEquals("王海,周敏", listed(0));
		assertEquals("王海,周敏", listed(1));
		assertEquals("王海", listed(12));
		RuntimeEnvironment.getApplication().getSharedPreferences("area", 0).edit().putInt("id", 3).commit();
		assertEquals("张强", listed(3));
		assertEquals("", listed(1));
	}

	@Test
	public void confirmPayAndCancelFollowTheApplicationState() throws Exception {
		loginAs("13800000001", "123456");
		// Application 108 on tutor 2 is awaiting payment, so the panel offers pay and cancel.
		TeacherMessageActivity paid = detail(2, 108, 0).get();
		assertTrue(panel(paid).contains("立即支付取消支付"));
		click(paid, R.id.join_now_text);
		Intent pay = started(paid, PayMoneyActivity.class);
		assertEquals(108, pay.getIntExtra("applyId", 0));
		click(paid, R.id.join_cancel_text);
		// Cancelling needs the confirm dialog's positive button. Afterwards the panel returns to
		// 立即申请 and the server's stage type for 108 is 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("cancelled", () -> panel(paid).contains("立即申请"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stage(paid, 108, 2).getInt("type"));

		// Two pages on application 107 are opened before either acts, so stale keeps showing the
		// pre-confirmation panel.
		TeacherMessageActivity free = detail(1, 107, 0).get(), stale = detail(1, 107, 0).get();
		// The contact field stays empty until the user confirms.
		assertEquals("", text(free, R.id.teacher_tel));
		assertTrue(panel(free).contains("确认参加放弃"));
		click(free, R.id.join_now_text);
		// Confirming opens a dialog, which is waited for before its positive button is pressed;
		// the panel then shows tutoring and the contact appears.
		waitFor("confirmed", () -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("tutoring", () -> panel(free).startsWith("辅导中") && text(free, R.id.teacher_tel).equals("微信 wanghai_java"));
		// a second page still showing the old state: the server refuses confirming twice
		click(stale, R.id.join_now_text);
		waitFor("refused", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void subscribingToAFullTutorAsksToLogInThenTogglesTheReminder() throws Exception {
		TeacherMessageActivity loggedOut = detail(6, 0, 1).get();
		// Logged out, tapping the reminder opens the login screen.
		click(loggedOut, R.id.sub_msg_layout);
		started(loggedOut, LoginActivity.class);
		loginAs("13800000001", "123456");
		TeacherMessageActivity screen = detail(6, 113, 1).get();
		// Tutor 6 is full, so with application 113 the panel offers only the quota reminder.
		assertEquals("名额已满订阅名额提醒", panel(screen));
		click(screen, R.id.sub_msg_layout);
		waitFor("subscribed", () -> panel(screen).endsWith("取消名额提醒"));
		// Each tap flips is_subscription on the server, first to 1 and then back to 0.
		assertEquals(1, stage(screen, 113, 6).getInt("is_subscription"));
		click(screen, R.id.sub_msg_layout);
		waitFor("unsubscribed", () -> panel(screen).endsWith("订阅名额提醒"));
		assertEquals(0, stage(screen, 113, 6).getInt("is_subscription"));
	}

	@Test
	public void aFinishedTutoringIsCommentedOnceWithStarsAndText() throws Exception {
		loginAs("13800000001", "123456");
		// With isFrom 1 the same application shows the apply panel; only isFrom 0 shows the
		// finished tutoring with its time.
		assertTrue(panel(detail(4, 110, 1).get()).contains("立即申请"));
		TeacherMessageActivity screen = detail(4, 110, 0).get();
		assertTrue(panel(screen).contains("2023-10-08 10:00"));
		click(screen, R.id.com_teacher_start);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.content_tv)).setText("作品集改得很用心");
		assertEquals(View.GONE, dialog.findViewById(R.id.bottom_msg).getVisibility());
		// negativeButton submits the comment dialog. Without a star rating it shows bottom_msg and
		// stays open.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottom_msg).getVisibility());
		assertEquals("请选择星级并填写评价内容", ((TextView) dialog.findViewById(R.id.bottom_msg)).getText().toString());
		assertTrue(dialog.isShowing());
		((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
		// With a rating of 4 the submit goes through, and the server's star average reads "4.0".
		dialog.findViewById(R.id.negativeButton).performClick();
		waitFor("commented", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, screen.findViewById(R.id.com_teacher_start).getVisibility());
		JSONObject comments = post(screen, "/tutor/cmtlist", "tutorId", "4", "start", "1", "size", "10").getJSONObject("result");
		assertEquals("4.0", comments.getString("star"));
		assertEquals("作品集改得很用心", comments.getJSONArray("resultList").getJSONObject(0).getString("content"));

		// A fresh page for the same application still hides the comment button, so one application
		// is commented once.
		screen = detail(4, 110, 0).get();
		assertEquals(View.GONE, screen.findViewById(R.id.com_teacher_start).getVisibility());
	}

	@Test
	public void applyingLoggedOutAsksToLogInAndTheLoginReloadsTheState() {
		TeacherMessageActivity screen = detail(1, 0, 1).get();
		click(screen, R.id.apply_now_text);
		// Logged out, applying starts the login screen for a result.
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		loginAs("13800000001", "123456");
		// A RESULT_OK with no data is enough to make the page reload the now logged-in user's
		// application.
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null);
		waitFor("the user's application", () -> panel(screen).contains("确认参加"));
	}

	@Test
	public void aTutorOnTheirOwnPageGetsNoApplicationPanel() {
		// This account is the tutor's own, so after the profile loads the application panel stays
		// empty.
		loginAs("13900000001", "123456");
		ActivityController<TeacherMessageActivity> page = Robolectric.buildActivity(TeacherMessageActivity.class,
				new Intent().putExtra("tutorId", 1)).setup();
		waitFor("profile", () -> "微信 wanghai_java".equals(text(page.get(), R.id.teacher_tel)));
		// Idles one second so any delayed work after loading has run before the panel is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((ViewGroup) page.get().findViewById(R.id.parent_layout)).getChildCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading overlay closes
	}

	@Test
	public void theApplicationFormRefusesMissingFieldsAndASecondApplication() throws Exception {
		loginAs("13800000001", "123456");
		ApplyFromActivity form = Robolectric.buildActivity(ApplyFromActivity.class, new Intent().putExtra("tutorId", 5)).setup().get();
		waitFor("profile", () -> "李明".equals(text(form, R.id.teacher_realname_edit)) && "2014年".equals(text(form, R.id.user_learnstart_text)));
		// An empty school makes the save fail locally with an incomplete-form dialog.
		type(form, R.id.user_school_edit, "");
		click(form, R.id.save_btn);
		assertEquals("保存失败，申请资料不完整", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
		// With the form complete, the server refuses it, because this user already applied to
		// tutor 5; the form stays open.
		type(form, R.id.user_school_edit, "华中科技大学");
		click(form, R.id.save_btn);
		waitFor("refused", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		type(form, R.id.practice_time_a_edit, "3个月"); // as the field's hint shows
		click(form, R.id.save_btn);
		// The duration check fails after the dialog from the earlier save has closed.
		assertEquals("时长格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Holds the monitor of MeTest.serverStore() while a new form opens and 学历 is tapped;
		// waitForRequests then lets the pending requests finish.
		synchronized (MeTest.serverStore()) { // 学历 tapped on a new form before the server answers
			click(open(ApplyFromActivity.class, new Intent().putExtra("tutorId", 5)), R.id.user_learn_btn);
		}
		waitForRequests();
	}

	@Test
	public void recommendedTutorsAddTheNextPageAndStartAgainOnReturn() {
		// the backend recommends every approved tutor: a page of ten and two more
		Object data = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "store"), "d");
		for (Object tutor : (List<?>) ReflectionHelpers.getField(data, "tutors")) ReflectionHelpers.setField(tutor, "recommended", true);
		ActivityController<SecondIndexActivity> home = Robolectric.buildActivity(SecondIndexActivity.class, new Intent()).setup();
		PullToRefreshListView pull = (PullToRefreshListView) home.get().findViewById(R.id.hot_teacher_list);
		waitFor("first page", () -> rows(pull.getRefreshableView(), R.id.person_sum).split(",").length == 10);
		pullUp(pull);
		// Ten from the first page plus two from the next make 12.
		assertEquals(12, rows(pull.getRefreshableView(), R.id.person_sum).split(",").length);
		home.pause().resume(); // back from a tutor's page
		waitForRequests();
		// Returning to the home reloads only the first page of ten.
		assertEquals(10, rows(pull.getRefreshableView(), R.id.person_sum).split(",").length);
	}

	/**
	 * Opens a tutor's detail page with the given application and origin flag. It waits until the
	 * name has loaded, the panel has content and the comment heading has gained its count (e.g.
	 * "学员评价(2)"). This means the profile, state and comment requests have all answered.
	 */
	private static ActivityController<TeacherMessageActivity> detail(int tutorId, int applyId, int isFrom) {
		Intent intent = new Intent().putExtra("tutorId", tutorId).putExtra("applyId", applyId).putExtra("isFrom", isFrom).putExtra("title", "导师");
		ActivityController<TeacherMessageActivity> page = Robolectric.buildActivity(TeacherMessageActivity.class, intent).setup();
		waitFor("tutor " + tutorId, () -> text(page.get(), R.id.teacher_name).length() > 0 && !panel(page.get()).isEmpty()
				&& !text(page.get(), R.id.student_comment_num).equals("学员评价"));
		return page;
	}

	/**
	 * Builds a list for one career under the stored region and waits for all requests. It returns
	 * the tutor names, or "" when none match.
	 */
	private static String listed(int careerId) {
		TeacherListActivity screen = Robolectric.buildActivity(TeacherListActivity.class,
				new Intent().putExtra("careerId", careerId).putExtra("title", "导师")).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.teacher_list)).getRefreshableView();
		waitForRequests();
		return rows(list, R.id.teacher_name_text);
	}

	/** Scrolls to the end and drags upwards, as a user loads the next page. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		waitFor("idle list", () -> !pull.isRefreshing());
		list.setSelection(list.getAdapter().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		int bottom = pull.getHeight() - 1;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bottom, 0));
		for (int y = bottom; y >= 0; y -= 10) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
		assertTrue(pull.isRefreshing());
		waitFor("next page", () -> !pull.isRefreshing());
	}

	/**
	 * Returns the server's stage record for one application and tutor; the ids are sent as
	 * strings.
	 */
	private static JSONObject stage(Activity a, int applyId, int tutorId) throws Exception {
		return post(a, "/tutor/stage", "applyId", "" + applyId, "tutorId", "" + tutorId).getJSONObject("result");
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so successive calls walk through the
	 * started screens in order.
	 */
	private static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Removes every comma, including any inside a text, so the whole panel reads as one string.
	 */
	private static String panel(Activity activity) {
		return rows(activity.findViewById(R.id.parent_layout)).replace(",", "");
	}

	/** The texts of every TextView under a view, comma-joined. */
	private static String rows(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = rows(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty()) sb.append(sb.length() == 0 ? "" : ",").append(t);
			}
		return sb.toString();
	}

	/** One text (id 0: the row itself) of each data row the adapter renders, comma-joined. */
	private static String rows(android.widget.AdapterView<?> list, int id) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == null || list instanceof ListView && i < ((ListView) list).getHeaderViewsCount()) continue;
			View row = adapter.getView(i, null, list);
			View v = id == 0 ? row : row.findViewById(id);
			if (v == null) continue;
			sb.append(sb.length() == 0 ? "" : ",").append(((TextView) v).getText());
		}
		return sb.toString();
	}
}
