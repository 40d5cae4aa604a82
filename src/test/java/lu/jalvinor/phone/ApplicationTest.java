/*
 * Drives the "me" page's entries under Robolectric against the stub server: each test logs in with
 * AppTestSupport.loginAs, builds SecondIndexActivity on its "me" page, clicks an entry and builds
 * the started screen from the Intent it sent. Lists are read from the PullToRefreshListView of a
 * fragment found by class; rows waits until the wrapped adapter holds exactly the expected count
 * and flattens each row's visible TextViews into one string. Changes the screens can't make, and
 * checks of payment state, go straight to the server with post. pull fakes a finger drag with
 * MotionEvents to trigger a refresh or the next page.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.activity.InformationActivity;
import lu.jalvinor.phone.activity.PayMoneyActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.activity.StudentMessageActivity;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.activity.TradeRecordActivity;
import lu.jalvinor.phone.fragment.CashAccountFragment;
import lu.jalvinor.phone.fragment.MyApplyAllFragment;
import lu.jalvinor.phone.fragment.MyApplyIngFragment;
import lu.jalvinor.phone.fragment.MyStudentedFragment;
import lu.jalvinor.phone.fragment.MyStudentingFragment;
import lu.jalvinor.phone.fragment.MyTeacherIngFragment;
import lu.jalvinor.phone.fragment.MyTeacheredFragment;
import lu.jalvinor.phone.fragment.ProxyAccountFragment;
import lu.jalvinor.phone.fragment.StudentApplyAllFragment;
import lu.jalvinor.phone.fragment.StudentApplyIngFragment;
import lu.jalvinor.phone.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "me" page's lists (tutors, applications, students), paying for tutoring, the tutor's trade records. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/**
	 * Runs after each test so pending image loads and requests don't reach the next test's
	 * start-up.
	 */
	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	/**
	 * Both phones are logged in with the same password; the student's and the tutor's screens
	 * differ by role.
	 */
	private static final String STUDENT = "13800000001", TUTOR = "13900000001", PASSWORD = "123456";

	@Before
	public void setUp() {
		// A fresh store per test keeps withdrawn applications, paid orders and changed prices from
		// carrying over.
		AppTestSupport.freshServer();
	}

	@Test
	public void studentSeesHisTutorsAndApplicationsAndOpensATutor() {
		loginAs(STUDENT, PASSWORD);
		InformationActivity tutors = open(InformationActivity.class, mePage(), R.id.user_teacher_btn);
		assertTabs(tutors, "辅导中", "辅导完成");
		// rows waits until exactly one row is loaded before reading it.
		List<String> ing = rows(list(tutors, MyTeacherIngFragment.class), 1);
		assertTrue(ing.get(0), ing.get(0).contains("张强") && ing.get(0).contains("预计辅导周期:4周"));
		PullToRefreshListView doneList = list(tutors, MyTeacheredFragment.class);
		List<String> done = rows(doneList, 1);
		assertTrue(done.get(0), done.get(0).contains("刘芳") && done.get(0).contains("结课时间:2023-11-20 10:00"));

		// clickRow adds one for the list header, so data row 0 is clicked at position 1.
		Intent detail = clickRow(tutors, doneList, 0);
		// getIntExtra's default 0 makes a missing extra fail these checks.
		assertEquals(4, detail.getIntExtra("tutorId", 0));
		assertEquals(110, detail.getIntExtra("applyId", 0));
		TeacherMessageActivity tutor = Robolectric.buildActivity(TeacherMessageActivity.class, detail).setup().get();
		// The finished panel fills in only after the tutor screen's request answers, hence the
		// wait.
		waitFor("finished panel", () -> text(tutor, R.id.teacher_end_time).equals("结束时间:2023-11-20 10:00"));

		InformationActivity applies = open(InformationActivity.class, mePage(), R.id.my_apply_Rlayout);
		assertTabs(applies, "待处理", "全部申请");
		List<String> pending = rows(list(applies, MyApplyIngFragment.class), 3);
		assertTrue(pending.toString(), pending.get(0).contains("陈杰") && pending.get(1).contains("王海") && pending.get(2).contains("李娜"));
		List<String> all = rows(list(applies, MyApplyAllFragment.class), 4);
		// The third row is not checked; the first, second and fourth are, in the order the server
		// gives them.
		assertTrue(all.toString(), all.get(0).contains("等待回复") && all.get(1).contains("待处理")
				&& all.get(3).contains("周敏") && all.get(3).contains("被拒绝"));
	}

	@Test
	public void tutorSeesHisStudentsAndTheirApplicationsAndOpensOne() {
		loginAs(TUTOR, PASSWORD);
		InformationActivity students = open(InformationActivity.class, mePage(), R.id.user_student_btn);
		assertTabs(students, "辅导中", "辅导完成");
		List<String> ing = rows(list(students, MyStudentingFragment.class), 1);
		// The tutor's lists are expected to use a full-width colon where the student's lists above
		// use ':'.
		assertTrue(ing.get(0), ing.get(0).contains("陈静") && ing.get(0).contains("预计辅导周期：3月"));
		List<String> done = rows(list(students, MyStudentedFragment.class), 1);
		assertTrue(done.get(0), done.get(0).contains("赵磊") && done.get(0).contains("结课时间：2023-12-01 18:00"));

		InformationActivity applies = open(InformationActivity.class, mePage(), R.id.student_apply_layout);
		assertTabs(applies, "待处理", "全部申请");
		PullToRefreshListView pendingList = list(applies, StudentApplyIngFragment.class);
		List<String> pending = rows(pendingList, 2);
		assertTrue(pending.toString(), pending.get(0).contains("新申请 张伟") && pending.get(1).contains("待定 刘洋"));
		// rows returns exactly n entries, so this size check only confirms the wait reached five
		// rows.
		assertEquals(5, rows(list(applies, StudentApplyAllFragment.class), 5).size());

		Intent detail = clickRow(applies, pendingList, 0);
		// On the tutor side the Intent key is "apply_id", not the "applyId" used on the student
		// side.
		assertEquals(101, detail.getIntExtra("apply_id", 0));
		StudentMessageActivity application = Robolectric.buildActivity(StudentMessageActivity.class, detail).setup().get();
		waitFor("application", () -> text(application, R.id.student_name).equals("张伟"));
		assertEquals("新申请", text(application, R.id.status_text));
		assertEquals("武汉大学", text(application, R.id.student_school));

		// The right head button opens the popup that assertHomeFromPopup checks.
		applies.findViewById(R.id.right_btn).performClick();
		assertHomeFromPopup(applies);
	}

	@Test
	public void payingByWeChatOrAlipayLeavesTheOrderUnpaid() {
		loginAs(STUDENT, PASSWORD);
		InformationActivity applies = open(InformationActivity.class, mePage(), R.id.my_apply_Rlayout);
		PullToRefreshListView pending = list(applies, MyApplyIngFragment.class);
		// Called only to wait until all three rows are loaded before clicking the third.
		rows(pending, 3);
		TeacherMessageActivity tutor = Robolectric.buildActivity(TeacherMessageActivity.class, clickRow(applies, pending, 2)).setup().get();
		// The button shows the pay label only once the stage request has answered.
		waitFor("pay stage", () -> text(tutor, R.id.join_now_text).equals("立即支付"));
		PayMoneyActivity pay = open(PayMoneyActivity.class, tutor, R.id.join_now_text);
		waitFor("order", () -> text(pay, R.id.user_name).equals("李娜"));
		assertEquals("¥199.00", text(pay, R.id.pay_all_money));
		assertEquals("50个", text(pay, R.id.beans_count));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.no_beans_text).getVisibility());
		// The avatar is a BitmapDrawable only after the image loader has finished, so nothing is
		// left loading at the test's end.
		waitFor("tutor's avatar", () -> ((ImageView) pay.findViewById(R.id.user_head_img)).getDrawable() instanceof BitmapDrawable);

		// 50 beans cannot cover 199 yuan: the bean row stays unchosen, so the button pays by Alipay, which is cancelled
		pay.findViewById(R.id.yundou_layout).performClick();
		// The cancel toast comes from the payment answer on another thread, so it is polled.
		pay.findViewById(R.id.pay_money_btn).performClick();
		waitFor("alipay answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		// With the WeChat row chosen the pay button starts WXPayEntryActivity and finishes the pay
		// screen.
		pay.findViewById(R.id.weixin_layout).performClick();
		WXPayEntryActivity result = open(WXPayEntryActivity.class, pay, R.id.pay_money_btn);
		assertTrue(pay.isFinishing());
		// The result screen is expected to show its error layout and hide the success one.
		assertEquals(View.VISIBLE, result.findViewById(R.id.pay_error_layout).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.pay_success_layout).getVisibility());
		// Pay again starts WXPayEntryActivity once more; clickAndNext returns the Intent it sent.
		Intent again = clickAndNext(result, R.id.pay_again_btn);
		assertTrue(again.getComponent().getClassName().endsWith("WXPayEntryActivity"));
		Intent back = clickAndNext(result, R.id.pay_cancel_btn);
		assertEquals(PayMoneyActivity.class.getName(), back.getComponent().getClassName());
		// Cancel goes back to the pay screen for the same order, application 108.
		assertEquals(108, back.getIntExtra("applyId", 0));

		// Stage type 5 and an unchanged 50 beans confirm that neither attempt paid.
		JSONObject stage = post(tutor, "/tutor/stage", "tutorId", "2", "applyId", "108");
		assertEquals(stage.toString(), 5, stage.optJSONObject("result").optInt("type"));
		assertEquals(50, post(tutor, "/personal/catalog").optJSONObject("result").optInt("beans"));
	}

	@Test
	public void tutorReadsProxyAndCashAccountRecords() {
		loginAs(TUTOR, PASSWORD);
		TradeRecordActivity trade = open(TradeRecordActivity.class, mePage(), R.id.account_balance_btn);
		List<String> proxy = rows(list(trade, ProxyAccountFragment.class), 3);
		assertTrue(proxy.toString(), proxy.get(0).contains("转入") && proxy.get(0).contains("+200.00")
				&& proxy.get(0).contains("学员陈静辅导费") && proxy.get(0).contains("代收账户余额:200.00"));
		// Rows run newest first: the older row takes 300 down to 0, then the newer +200 brings the
		// balance to 200.
		assertTrue(proxy.get(1), proxy.get(1).contains("转出") && proxy.get(1).contains("-300.00") && proxy.get(1).contains("代收账户余额:0.00"));
		List<String> cash = rows(list(trade, CashAccountFragment.class), 2);
		// The latest cash row is a -100.00 withdrawal leaving 200.00.
		assertTrue(cash.toString(), cash.get(0).contains("-100.00") && cash.get(0).contains("提现") && cash.get(0).contains("现金账户余额:200.00"));
		// The balance header sits in the fragment's own view, so it is searched there.
		assertEquals("200.00元", text(fragment(trade, CashAccountFragment.class).getView(), R.id.residue_money_text));

		trade.findViewById(R.id.right_btn).performClick();
		assertHomeFromPopup(trade);
	}

	@Test
	public void meEntriesAndProfileTabsFollowTheRole() {
		loginAs(STUDENT, PASSWORD);
		SecondIndexActivity me = mePage();
		for (int id : new int[] { R.id.student_apply_layout, R.id.my_student_btn_layout, R.id.account_balance_layout })
			assertEquals(View.GONE, me.findViewById(id).getVisibility());
		InformationActivity profile = open(InformationActivity.class, me, R.id.user_information_btn);
		// A student's profile has a single page and no tab bar.
		assertEquals(View.GONE, profile.findViewById(R.id.viewpage_top_bar).getVisibility());
		assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewpager)).getAdapter().getCount());

		// The second login replaces the member, and a new "me" page is built because the entries
		// are set when the page is built.
		loginAs(TUTOR, PASSWORD);
		me = mePage();
		for (int id : new int[] { R.id.student_apply_layout, R.id.my_student_btn_layout, R.id.account_balance_layout })
			assertEquals(View.VISIBLE, me.findViewById(id).getVisibility());
		profile = open(InformationActivity.class, me, R.id.user_information_btn);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.viewpage_top_bar).getVisibility());
		assertTabs(profile, "招徒设置", "基本资料");
	}

	@Test
	public void listsKeepTheirStatusesThroughRefreshAndPaging() {
		loginAs(STUDENT, PASSWORD);
		// The controller is kept so the screen can be taken through its lifecycle at the end.
		ActivityController<InformationActivity> screen = Robolectric.buildActivity(InformationActivity.class,
				clickAndNext(mePage(), R.id.my_apply_Rlayout)).setup();
		InformationActivity applies = screen.get();
		PullToRefreshListView pendingList = list(applies, MyApplyIngFragment.class);
		rows(pendingList, 3);
		// the student withdraws the application to 陈杰 (111) and applies and withdraws seven more times
		post(applies, "/apply/choice", "applyId", "111", "status", "0");
		// Each new application to tutor 5 gets an apply_id from the answer and is withdrawn at
		// once: 4 seeded plus 7 new gives 11 applications in all.
		for (int i = 0; i < 7; i++) {
			JSONObject apply = post(applies, "/tutor/setUserProfile", "json", "{\"tutorId\":5,\"name\":\"李明\"}");
			post(applies, "/apply/choice", "applyId", apply.optJSONObject("result").optString("apply_id"), "status", "0");
		}
		// The list doesn't reload by itself, so a pull down refreshes it; withdrawing 111 leaves 2
		// pending of 3.
		pull(pendingList, true);
		List<String> pending = rows(pendingList, 2);
		assertTrue(pending.toString(), pending.get(0).contains("王海") && pending.get(1).contains("李娜"));

		// Switches to the second tab, the list of all applications.
		applies.findViewById(R.id.viewPage_b).performClick();
		PullToRefreshListView allList = list(applies, MyApplyAllFragment.class);
		pull(allList, true);
		// The first page holds 10 of the 11 applications, newest first.
		List<String> all = rows(allList, 10);
		assertTrue(all.toString(), all.get(0).contains("陈杰") && all.get(0).contains("已取消"));
		ListView view = allList.getRefreshableView();
		// Scrolling near the end makes the next pull up count as a pull at the end of the list.
		view.setSelection(view.getCount() - 2);
		waitFor("list end", () -> view.getLastVisiblePosition() >= view.getCount() - 2);
		pull(allList, false);
		// The next page adds the 11th and oldest row.
		all = rows(allList, 11);
		assertTrue(all.get(10), all.get(10).contains("周敏") && all.get(10).contains("被拒绝"));
		// back from a row's tutor page the list starts again at the first page
		clickRow(applies, allList, 10);
		// Going through stop and restart as when returning from the tutor page reloads the list
		// from its first page, back to 10 rows.
		screen.pause().stop().restart().start().resume();
		rows(allList, 10);
	}

	@Test
	public void beansPayOnlyWhenTheyCoverThePrice() {
		// The second tutor phone logs in to change its own teaching settings through the server.
		loginAs("13900000002", PASSWORD);
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		// 李娜 lowers her price to 40 yuan; the student holds 50 beans
		assertEquals(1, post(any, "/tutorTeacher/apprenticeSettings", "name", "李娜", "regionId", "2", "price", "4000",
				"cycle", "2月", "sameTimeStuNum", "3", "careerDirec", "[21]", "tchWay", "线上;").optInt("code"));
		// The price sent as 4000 shows as ¥40.00 below, so the field is in hundredths of a yuan.
		loginAs(STUDENT, PASSWORD);
		// The pay screen is built directly for application 108 with no list in between.
		PayMoneyActivity pay = Robolectric.buildActivity(PayMoneyActivity.class, new Intent().putExtra("applyId", 108)).setup().get();
		waitFor("order", () -> text(pay, R.id.pay_all_money).equals("¥40.00"));
		// With 50 beans covering ¥40.00 the bean choice is shown.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.choose_yundou).getVisibility());
		pay.findViewById(R.id.yundou_layout).performClick();
		pay.findViewById(R.id.pay_money_btn).performClick();
		waitFor("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.isFinishing());
		// Stage 6 and 50 - 40 = 10 beans left confirm the order was paid with beans.
		assertEquals(6, post(pay, "/tutor/stage", "tutorId", "2", "applyId", "108").optJSONObject("result").optInt("type"));
		assertEquals(10, post(pay, "/personal/catalog").optJSONObject("result").optInt("beans"));
	}

	// ---------------------------------------------------------------- helpers

	private static SecondIndexActivity mePage() {
		// The extra showPage 2 selects the page that holds the "me" entries.
		return Robolectric.buildActivity(SecondIndexActivity.class, new Intent().putExtra("showPage", 2)).setup().get();
	}

	private static Intent clickAndNext(Activity from, int id) {
		from.findViewById(id).performClick();
		// Takes the Intent the click started off Robolectric's queue; a click that started nothing
		// fails here.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	/** Clicks the view and starts, with the intent it sent, the screen it opened. */
	private static <T extends Activity> T open(Class<T> type, Activity from, int id) {
		Intent next = clickAndNext(from, id);
		// Checks the click opened the expected screen before building it from the same Intent.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		// Returns the first fragment of that class; with both tabs' fragments attached this picks
		// the right list.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return f;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static PullToRefreshListView list(FragmentActivity activity, Class<? extends Fragment> type) {
		// Every list fragment's view is expected to hold its list under the same id.
		return (PullToRefreshListView) fragment(activity, type).getView().findViewById(R.id.pull_refresh_list);
	}

	/** Waits for the list to show n rows and gives each row's texts, joined by spaces. */
	private static List<String> rows(PullToRefreshListView list, int n) {
		ListView view = list.getRefreshableView();
		// Waits for an exact count, so the wait can't end on a partly loaded page; the wrapped
		// count leaves out the header.
		waitFor(n + " rows", () -> wrapped(view).getCount() == n);
		List<String> rows = new ArrayList<String>();
		// getView with a null convertView builds a fresh row view, and trim drops the trailing
		// space added after each text.
		for (int i = 0; i < n; i++) rows.add(texts(wrapped(view).getView(i, null, view)).trim());
		return rows;
	}

	private static ListAdapter wrapped(ListView view) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter because of its
		// header.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	private static String texts(View v) {
		// Views that aren't visible add nothing, so hidden labels in a row don't appear in its
		// string.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Each text is followed by a space, so texts of one row come out space-separated.
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole decor view, so views outside the content area are also found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		// A missing view gives "", so waitFor conditions keep polling instead of failing.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** Taps a row (the list's header is position 0) and gives the screen it started. */
	private static Intent clickRow(Activity activity, PullToRefreshListView list, int row) {
		// Clicks with no item view and id 0; only the position matters.
		list.getRefreshableView().performItemClick(null, row + 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("row opened nothing", next);
		return next;
	}

	private static void assertTabs(Activity a, String first, String second) {
		assertEquals(first, text(a, R.id.viewPage_a));
		assertEquals(second, text(a, R.id.viewPage_b));
	}

	/** The head bar's popup is open: its "首页" goes home and closes the screen. */
	private static void assertHomeFromPopup(Activity a) {
		// The latest popup recorded by the application's shadow is the one the head button just
		// opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.index_btn).performClick();
		assertEquals(SecondIndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A pull on the list as a finger would do it: down from the top refreshes, up at the end loads the next page. */
	private static void pull(PullToRefreshListView list, boolean down) {
		// The drag starts at the centre of the list.
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Ten moves of 60 pixels each take the finger 600 pixels down or up, where it is lifted
		// 200 ms after the press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (down ? 60 : -60) * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + (down ? 600 : -600), 0));
	}
}
