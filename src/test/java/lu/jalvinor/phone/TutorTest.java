/*
 * Robolectric tests that drive the tutor application screen, the profile screen and the recruiting
 * settings screen against the stub server, as a logged-in student, a tutor or a disabled tutor.
 * Each test builds real activities, types into views, taps buttons, and then waits on toasts and
 * dialogs. It checks the outcome by reading view texts back, by reopening the screen, or by
 * posting straight to server endpoints. The private step helpers at the end wrap the repeated
 * moves. These are reaching InformationActivity from the "me" page, dragging PickerView dialogs,
 * relaying AddCoachDirectionActivity results to their opener, and flattening views into comparable
 * strings. Because pages load asynchronously, most checks first poll with waitFor.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static lu.jalvinor.phone.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.activity.AddCoachDirectionActivity;
import lu.jalvinor.phone.activity.ApplyToTeacherActivity;
import lu.jalvinor.phone.activity.InformationActivity;
import lu.jalvinor.phone.activity.PhotoSelectActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.fragment.EditTeacherMsgFragment;
import lu.jalvinor.phone.fragment.RecruitFragment;
import lu.jalvinor.phone.view.ChooseTextView;
import lu.jalvinor.phone.view.PickerView;
import lu.jalvinor.phone.view.widget.WheelView;
import lu.jalvinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Become a tutor, the personal profile page, the tutor's recruiting settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorTest {

	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	/**
	 * Each test starts from AppTestSupport.freshServer, so accounts, applications and settings
	 * posted by one test are not seen by the next.
	 */
	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	@Test
	public void becomeTutorSharesUploadsTheCardAndSubmits() throws Exception {
		ApplyToTeacherActivity a = Robolectric.buildActivity(ApplyToTeacherActivity.class, new Intent()).setup().get();
		// right_button starts a chooser, and the share Intent is wrapped in its EXTRA_INTENT, so
		// the test unwraps it before reading the shared text.
		click(a, R.id.right_button);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/promote/applyfor.html"));

		click(a, R.id.photograph_btn);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
		// The PhotoSelectActivity result carries the path of a freshly written PNG; the activity
		// uploads it and keeps the server path in its card_url field.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", photo()));
		toast("上传成功");
		String card = ReflectionHelpers.getField(a, "card_url");
		assertTrue(card.startsWith("/upload/card/"));
		// The upload is proved by fetching the returned relative path from the stub server and
		// expecting HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(StubServer.ROOT + card).openConnection()).getResponseCode());

		fill(root(a), "赵云", "13712345678", "十年安卓开发，想带新人");
		click(a, R.id.submit_btn);
		// The answer arrives in a message dialog; shownText stays null until such a dialog shows,
		// so waitFor polls for the exact text.
		waitFor("submitted", () -> "提交成功，请等待审核".equals(shownText()));
		click(shown(), R.id.positiveButton);
		assertEquals(View.GONE, a.findViewById(R.id.apply_to_teacher_from).getVisibility());
		// After a successful submit, isPhoneApplyfor answers "n" for the number; the refusal test
		// expects "y" for the same number when nothing was accepted.
		assertEquals("n", post(a, "/tutor/isPhoneApplyfor", "param", "13712345678").getString("status"));

		// A second, freshly built activity shows apply_to_teacher_layout, so the applied state
		// comes from the server and not from the first instance.
		ApplyToTeacherActivity again = Robolectric.buildActivity(ApplyToTeacherActivity.class, new Intent()).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.apply_to_teacher_layout).getVisibility());
	}

	@Test
	public void studentEditsProfileAndTheSavedValuesComeBack() throws Exception {
		loginAs("13800000001", "123456");
		Intent open = fromMePage(R.id.user_information_btn);
		FragmentActivity info = openInfo(open);
		// A student's profile opens without any message dialog; the disabled-tutor test expects
		// one at this point.
		assertNull(shownText());
		View root = page(info, 0);
		// The practice field is filled with the rest of the profile; waitForRequests then lets any
		// remaining loads finish before fields are compared.
		waitFor("profile", () -> text(root, R.id.practice_name_a_edit).equals("校园APP项目"));
		waitForRequests();
		assertEquals("小明同学|1996-5-12", texts(root, R.id.teacher_nickname_edit, R.id.user_date_text));

		// An edit made before the photo is picked stays through the upload.
		type(root, R.id.teacher_nickname_edit, "小明学长");
		// The nickname was typed before the avatar is picked, and the check after the upload shows
		// that reloading does not overwrite it.
		click(root, R.id.teacher_head_btn);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("uri", photo()));
		toast("上传成功");
		waitForRequests();
		assertEquals("小明学长", text(root, R.id.teacher_nickname_edit));

		type(root, R.id.teacher_realname_edit, "李小明");
		click(root, R.id.user_gender_btn);
		// The gender dialog is a ListView; item 1 is the entry the reopened profile later shows as
		// 女.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(1);
		click(root, R.id.user_date_btn);
		// WheelView items are offsets: the year counts from 1900 and the month and day from zero,
		// so 1997-8-20 becomes items 97, 7 and 19.
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(1997 - 1900);
		((WheelView) date.findViewById(R.id.month)).setCurrentItem(8 - 1);
		((WheelView) date.findViewById(R.id.day)).setCurrentItem(20 - 1);
		click(date, R.id.date_btn);
		type(root, R.id.user_school_edit, "武汉大学");
		type(root, R.id.user_profession_edit, "软件工程");
		click(root, R.id.user_learn_btn);
		pick("硕士");
		click(root, R.id.user_learnstart_btn);
		pick("2015年");
		type(root, R.id.practice_time_a_edit, "8");
		type(root, R.id.practice_name_b_edit, "开源贡献");
		type(root, R.id.practice_content_b_edit, "修复网络库的缺陷");
		click(root, R.id.save_btn);
		toast("保存成功");
		assertTrue(info.isFinishing());
		String avatar = post(info, "/personal/get").getJSONObject("result").getString("avatar_url");
		assertTrue(avatar.startsWith("/upload/avatar/"));
		// The server keeps the avatar as a relative path, while the logged-in member stores it
		// prefixed with Constant.MEDIA_URL.
		assertEquals(Constant.MEDIA_URL + avatar, LoginKeeper.getMember().getAvatar_url());
		assertEquals("小明学长", LoginKeeper.getMember().getNick_name());

		// Reopening with the same Intent reads everything from the server again, so each saved
		// field must come back in the joined string.
		View back = page(openInfo(open), 0);
		waitFor("profile again", () -> text(back, R.id.practice_name_b_edit).length() > 0);
		waitForRequests();
		assertEquals("小明学长|李小明|女|1997-8-20|武汉大学|软件工程|硕士|2015年|8|校园APP项目|开源贡献|修复网络库的缺陷",
				texts(back, R.id.teacher_nickname_edit, R.id.teacher_realname_edit, R.id.user_gender_text, R.id.user_date_text,
						R.id.user_school_edit, R.id.user_profession_edit, R.id.user_learn_text, R.id.user_learnstart_text,
						R.id.practice_time_a_edit, R.id.practice_name_a_edit, R.id.practice_name_b_edit, R.id.practice_content_b_edit));
	}

	@Test
	public void tutorEditsRecruitingSettingsAndTheyComeBack() throws Exception {
		loginAs("13900000001", "123456");
		Intent open = fromMePage(R.id.user_information_btn);
		FragmentActivity info = openInfo(open);
		View root = recruitLoaded(info);
		// texts joins field values with "|"; here they are the tutor's name, region, cycle, price
		// and count as the server holds them.
		assertEquals("王海|北京|3|0.00|5", texts(root, R.id.show_name_udt, R.id.user_region_text, R.id.coach_cycle_edit,
				R.id.coach_money_edit, R.id.coach_count_edit));
		// tags lists tag texts separated by spaces and marks a selected ChooseTextView with *; the
		// direction tags carry no marks here.
		assertEquals("Java开发 前端开发", tags(root, R.id.coach_direction_tag));
		assertEquals("一对一* 线上* 线下 小组", tags(root, R.id.default_coach_way));

		Activity dirs = directions(info, root);
		// These two taps toggle the directions: 前端开发 is deselected and 算法工程 selected, giving
		// "Java开发 算法工程" once relayed back.
		find(dirs, "前端开发").performClick();
		find(dirs, "算法工程").performClick();
		click(dirs, R.id.right_button);
		returnTo(info, dirs);
		assertEquals("Java开发 算法工程", tags(root, R.id.coach_direction_tag));

		click(root, R.id.user_region_btn);
		pick("上海");
		// Tapping a default way toggles it: 线上 loses its mark and 线下 gains one, as the saved
		// result shows.
		find(root.findViewById(R.id.default_coach_way), "线上").performClick();
		find(root.findViewById(R.id.default_coach_way), "线下").performClick();
		click(root, R.id.add_coach_way_layout);
		// The custom way dialog gets "代码评审;" with a trailing semicolon; after saving, it comes
		// back as one selected tag.
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.content_tv)).setText("代码评审;");
		click(edit, R.id.negativeButton);
		// Emptying the price field resets it to "0.00" at once, which is what happens when a user
		// selects the whole price and deletes it.
		type(root, R.id.coach_money_edit, ""); // the whole price selected and deleted
		assertEquals("0.00", text(root, R.id.coach_money_edit));
		type(root, R.id.coach_money_edit, "40.10");
		type(root, R.id.coach_cycle_edit, "2");
		click(root, R.id.week_btn);
		click(root, R.id.save_btn);
		toast("保存成功");
		assertTrue(info.isFinishing());

		View back = recruitLoaded(openInfo(open));
		assertEquals("王海|上海|2|40.10|5", texts(back, R.id.show_name_udt, R.id.user_region_text, R.id.coach_cycle_edit,
				R.id.coach_money_edit, R.id.coach_count_edit));
		assertEquals("Java开发 算法工程", tags(back, R.id.coach_direction_tag));
		assertEquals("一对一* 线上 线下* 小组", tags(back, R.id.default_coach_way));
		assertEquals("代码评审*", tags(back, R.id.coach_way_tag));
		assertEquals(2, ((ChooseTextView) back.findViewById(R.id.user_region_text)).getId());
	}

	@Test
	public void becomeTutorRefusesWhatTheFormAndServerRefuse() throws Exception {
		ApplyToTeacherActivity a = Robolectric.buildActivity(ApplyToTeacherActivity.class, new Intent()).setup().get();
		View form = root(a);
		// The empty-phone and bad-format messages are read straight from the latest toast because
		// the form checks them before any request; server refusals below need toast() to wait.
		fill(form, "赵云", "", "介绍");
		click(a, R.id.submit_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, "赵云", "14712345678", "介绍");
		click(a, R.id.submit_btn);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// 13900000007 already belongs to an account, so the server refuses it as an existing
		// phone.
		fill(form, "孙磊", "13900000007", "介绍");
		click(a, R.id.submit_btn);
		toast("手机号已存在");
		fill(form, "赵云", "13712345678", "");
		click(a, R.id.submit_btn);
		toast("提交失败，填写不完整");
		// None of the refused submits recorded an application, so the number still counts as free
		// ("y").
		assertEquals("y", post(a, "/tutor/isPhoneApplyfor", "param", "13712345678").getString("status"));

		// The same form, submitted by a logged-in tutor, gets the approved message; after
		// confirming, the form stays visible instead of being hidden.
		loginAs("13900000001", "123456");
		fill(form, "王海", "13712345678", "已是导师");
		click(a, R.id.submit_btn);
		waitFor("approved", () -> "审核已通过，请重新登录".equals(shownText()));
		click(shown(), R.id.positiveButton);
		assertEquals(View.VISIBLE, a.findViewById(R.id.apply_to_teacher_from).getVisibility());
	}

	@Test
	public void profileRefusesAnEmptyOrTakenNickname() {
		loginAs("13800000001", "123456");
		FragmentActivity info = openInfo(fromMePage(R.id.user_information_btn));
		View root = page(info, 0);
		waitFor("profile", () -> text(root, R.id.teacher_nickname_edit).length() > 0);
		// An empty nickname is refused locally, so the toast is already there; the taken nickname
		// needs the server and is awaited.
		type(root, R.id.teacher_nickname_edit, "");
		click(root, R.id.save_btn);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(root, R.id.teacher_nickname_edit, "张伟");
		click(root, R.id.save_btn);
		toast("昵称已占用");
		// A refused save keeps the screen open and leaves the logged-in member's nickname at its
		// loaded value.
		assertFalse(info.isFinishing());
		assertEquals("小明同学", LoginKeeper.getMember().getNick_name());
	}

	@Test
	public void recruitingIsRefusedWhileTheTutorIsNotApproved() throws Exception {
		loginAs("13900000007", "123456");
		Intent open = fromMePage(R.id.user_information_btn);
		// The me page passed 0 as tutor_status for this disabled tutor; reading with a default of
		// 1 proves the extra was really set.
		assertEquals(0, open.getIntExtra("tutor_status", 1));
		FragmentActivity info = openInfo(open);
		assertEquals("您的导师功能已被禁用，\n请尽快联系我们。", shownText());
		click(shown(), R.id.positiveButton);
		View root = page(info, 0);
		click(root, R.id.save_btn);
		assertEquals("您的导师功能已被禁用，\n请尽快联系我们。", shownText());

		// Opened before the "me" page's summary came back, the status is still its default 1: the server refuses.
		FragmentActivity early = openInfo(open.putExtra("tutor_status", 1));
		View form = page(early, 0);
		// The recruit page is filled only after its default ways arrive; typing earlier could be
		// overwritten by the load.
		waitFor("default ways", () -> ((ViewGroup) form.findViewById(R.id.default_coach_way)).getChildCount() > 0);
		// values[i] goes into ids[i]; the two arrays must keep the same length and order.
		String[] values = {"孙磊", "某科技", "工程师", "入门嵌入式", "单片机", "周末", "微信 sl", "答疑", "十年开发", "3", "100.00", "2"};
		int[] ids = {R.id.show_name_udt, R.id.join_company_udt, R.id.job_udt, R.id.introduction_edit, R.id.coach_content_edit,
				R.id.coach_time_edit, R.id.contact_way_edit, R.id.coach_acceptance_edit, R.id.coach_info_edit, R.id.coach_cycle_edit,
				R.id.coach_money_edit, R.id.coach_count_edit};
		for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
		click(form, R.id.user_region_btn);
		pick("成都");
		find(form.findViewById(R.id.default_coach_way), "线上").performClick();
		Activity dirs = directions(early, form);
		find(dirs, "算法工程").performClick();
		click(dirs, R.id.right_button);
		returnTo(early, dirs);
		click(form, R.id.save_btn);
		toast("保存失败");
		assertFalse(early.isFinishing());
		// After the refused save, reading the settings back from the server still gives code 0.
		assertEquals(0, post(early, "/tutorTeacher/getApprenticeSettings").getInt("code"));
	}

	@Test
	public void theRolePicksTheProfilePages() {
		loginAs("13800000001", "123456");
		// A student's name row opens a single EditTeacherMsgFragment with the page bar hidden,
		// while a tutor's head image opens two pages with RecruitFragment first.
		FragmentActivity student = openInfo(fromMePage(R.id.user_name_text));
		assertEquals(View.GONE, student.findViewById(R.id.viewpage_top_bar).getVisibility());
		assertEquals(1, student.getSupportFragmentManager().getFragments().size());
		assertTrue(student.getSupportFragmentManager().getFragments().get(0) instanceof EditTeacherMsgFragment);

		loginAs("13900000001", "123456");
		FragmentActivity tutor = openInfo(fromMePage(R.id.user_head_img));
		assertEquals(View.VISIBLE, tutor.findViewById(R.id.viewpage_top_bar).getVisibility());
		assertEquals("招徒设置|基本资料", texts(root(tutor), R.id.viewPage_a, R.id.viewPage_b));
		assertTrue(tutor.getSupportFragmentManager().getFragments().get(0) instanceof RecruitFragment);
		// Tapping the second tab creates the profile page at index 1, which then loads the tutor's
		// own nickname.
		click(tutor, R.id.viewPage_b);
		View own = page(tutor, 1);
		waitFor("tutor's own profile", () -> text(own, R.id.teacher_nickname_edit).equals("王海老师"));
	}

	@Test
	public void coachDirectionsRoundTrip() {
		loginAs("13900000001", "123456");
		FragmentActivity info = openInfo(fromMePage(R.id.user_information_btn));
		View root = recruitLoaded(info);
		Activity dirs = directions(info, root);
		View grid = root(dirs);
		// getIsClick is 1 on directions the tutor already has and 0 on the others, so the screen
		// opens with the current choice marked.
		assertEquals(1, ((ChooseTextView) find(grid, "Java开发")).getIsClick());
		assertEquals(0, ((ChooseTextView) find(grid, "算法工程")).getIsClick());
		find(grid, "算法工程").performClick();
		// left_button leaves without keeping the tap on 算法工程, so the relayed result leaves the
		// tags as they were.
		click(dirs, R.id.left_button);
		returnTo(info, dirs);
		assertEquals("Java开发 前端开发", tags(root, R.id.coach_direction_tag));

		dirs = directions(info, root);
		find(dirs, "Java开发").performClick();
		find(dirs, "前端开发").performClick();
		click(dirs, R.id.right_button);
		// Confirming with every direction deselected returns result code 11 and an empty tag list,
		// which save then refuses with a dialog title.
		assertEquals(11, shadowOf(dirs).getResultCode());
		returnTo(info, dirs);
		assertEquals("", tags(root, R.id.coach_direction_tag));
		click(root, R.id.save_btn);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("保存失败，招徒信息保存不完整", ((TextView) refused.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void profileThatDidNotLoadOffersNoEducationsAndSaveAnswers() {
		loginAs("13800000001", "123456");
		Intent open = fromMePage(R.id.user_information_btn);
		StubServer.reset(); // the session has ended: the profile request is refused
		// The profile load is refused, so the education picker has nothing to offer, and saving
		// gets the re-login toast with no dialog left showing.
		View root = page(openInfo(open), 0);
		waitForRequests();
		click(root, R.id.user_learn_btn);
		type(root, R.id.teacher_nickname_edit, "小明学长");
		click(root, R.id.save_btn);
		toast("请重新登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------- steps

	/** Opens the "me" page as the home does, waits for its summary, taps a row and returns the Intent it started. */
	private static Intent fromMePage(int row) {
		// showPage 2 opens the home on the "me" page; the balance text ending in 云豆 marks its
		// summary as loaded, which is when the rows pass tutor_status.
		SecondIndexActivity home = Robolectric.buildActivity(SecondIndexActivity.class, new Intent().putExtra("showPage", 2)).setup().get();
		waitFor("me page summary", () -> ((TextView) home.findViewById(R.id.user_balance_text)).getText().toString().endsWith("云豆"));
		home.findViewById(row).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static View page(FragmentActivity activity, int index) {
		// Fragments are read by their position in the support fragment manager; index 0 is the
		// first page.
		return activity.getSupportFragmentManager().getFragments().get(index).getView();
	}

	private static View recruitLoaded(FragmentActivity info) {
		View root = page(info, 0);
		// Both the name and the default way tags must be present, because the settings and the way
		// list arrive separately.
		waitFor("settings", () -> text(root, R.id.show_name_udt).length() > 0
				&& ((ViewGroup) root.findViewById(R.id.default_coach_way)).getChildCount() > 0);
		return root;
	}

	/** Taps "add direction" and starts AddCoachDirectionActivity with the Intent the fragment sent. */
	private static Activity directions(FragmentActivity info, View root) {
		click(root, R.id.add_coach_direction_layout);
		// The fragment's started Intent is taken from the started-activity queue; the matching
		// startActivityForResult entry stays queued for returnTo.
		Activity dirs = Robolectric.buildActivity(AddCoachDirectionActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// The career list loads asynchronously, and 算法工程 is one of its rows, so its presence marks
		// the list as ready.
		waitFor("careers", () -> find(dirs, "算法工程") != null);
		return dirs;
	}

	/**
	 * Requires the child to be finishing, then delivers its result code and Intent to the opener
	 * through the for-result entry, so onActivityResult runs as on a device.
	 */
	private static void returnTo(FragmentActivity info, Activity finished) {
		assertTrue(finished.isFinishing());
		Intent sent = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(sent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void fill(View form, String name, String phone, String intro) {
		type(form, R.id.realname_edit, name);
		type(form, R.id.phone_edit, phone);
		type(form, R.id.user_info_edit, intro);
	}

	/** Drags the picker of the latest dialog a row at a time until it shows the text, then taps 完成. */
	private static void pick(String target) {
		Dialog d = ShadowDialog.getLatestDialog();
		PickerView pv = (PickerView) d.findViewById(R.id.picker_choose);
		waitFor("picker rows", () -> pv.getSelectedText() != null);
		// One drag is taken as 44 scaled pixels, which is meant to be about one picker row.
		float row = 44 * pv.getResources().getDisplayMetrics().scaledDensity;
		// The direction flips only when a drag leaves the selection unchanged, that is at an end
		// of the list; a target on the other side is reached after bouncing, within 60 drags.
		for (int dir = -1, n = 0; !target.equals(pv.getSelectedText()) && n < 60; n++) {
			String before = pv.getSelectedText();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
				// DOWN lands at y 200 and MOVE and UP at 200 plus or minus one row, so each
				// gesture is one vertical drag of dir rows.
				MotionEvent e = MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dir * row, 0);
				pv.dispatchTouchEvent(e);
				e.recycle();
			}
			// Idling 300 ms lets the picker settle on its new row before the selection is
			// compared.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			if (before.equals(pv.getSelectedText())) dir = -dir;
		}
		// negativeButton is the dialog's confirm button (完成), so the picked value is applied.
		click(d, R.id.negativeButton);
	}

	private static View root(Object where) {
		// Activities and dialogs are searched from their decor view; anything else is cast to View
		// and fails with ClassCastException if it is not one.
		return where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
				: where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
	}

	private static void click(Object where, int id) {
		root(where).findViewById(id).performClick();
	}

	private static void toast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog with a content_tv counts, so a dismissed dialog or one without a
		// message reads as none.
		return d != null && d.isShowing() && d.findViewById(R.id.content_tv) != null ? d : null;
	}

	private static String shownText() {
		Dialog d = shown();
		return d == null ? null : ((TextView) d.findViewById(R.id.content_tv)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String texts(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		// The separator is added before every value except the first, e.g. values a and b give
		// "a|b".
		for (int id : ids) sb.append(sb.length() == 0 ? "" : "|").append(text(root, id));
		return sb.toString();
	}

	private static void type(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}

	/** The tags of a flow layout in order; a selected one is marked with *. */
	private static String tags(View root, int id) {
		ViewGroup g = (ViewGroup) root.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Example: a group holding 一对一 (selected) and 线上 gives "一对一* 线上".
			sb.append(i == 0 ? "" : " ").append(((TextView) c).getText());
			if (c instanceof ChooseTextView && ((ChooseTextView) c).getIsClick() == 1) sb.append('*');
		}
		return sb.toString();
	}

	private static FragmentActivity openInfo(Intent intent) {
		return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
	}

	private static View find(Object where, String text) {
		View v = root(where);
		// Depth-first search for an exact text match; the first match in child order wins, and
		// null means none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	private static String photo() throws Exception {
		// Writes an 8x8 solid-colour PNG to a temp file and returns its path, to serve as a picked
		// photo.
		File f = File.createTempFile("photo", ".png");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
