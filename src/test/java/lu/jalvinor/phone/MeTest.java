/*
 * Drives the personal-centre screens end to end under Robolectric against the stub server: the me
 * page on the home screen, the profile and its edit screens, messages and settings. Tests build
 * real activities and tap views through touch events. They wait for server answers before
 * asserting on views, toasts, the static keepers and the server's own store. Edit screens follow
 * one chain. edit() opens the profile and taps a row, open() records the started intent in
 * `started` and builds that screen, and save() or back() returns its result to the paused profile
 * and resumes it. Server state that no endpoint returns is read from StubServer's private store by
 * reflection.
 */
package lu.jalvinor.phone;

import static lu.jalvinor.phone.AppTestSupport.loginAs;
import static lu.jalvinor.phone.AppTestSupport.post;
import static lu.jalvinor.phone.AppTestSupport.waitFor;
import static lu.jalvinor.phone.AppTestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import lu.jalvinor.lib.db.*;
import lu.jalvinor.phone.activity.*;
import lu.jalvinor.phone.download.FileUtils;
import lu.jalvinor.phone.fragment.MyInfoFragment;
import lu.jalvinor.phone.view.SwitchButton;
import lu.jalvinor.phone.view.widget.WheelView;
import lu.jalvinor.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Issue 10 through the real screens: the "me" page, the profile, messages, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // native BitmapFactory.decodeFile needs --add-opens java.io on Java 17
public class MeTest {
	/**
	 * The student and tutor accounts on the stub server, both logging in with the same password.
	 */
	static final String STUDENT = "13800000001", TUTOR = "13900000001", PW = "123456";
	Intent started; // what the last opened screen was started with, to answer its result
	/**
	 * The profile screen that edit() opens and back() hands results to; it stays null until edit()
	 * runs in a test.
	 */
	ActivityController<UserMessageActivity> profile;

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
		// the keepers are static and outlive a test
		LoginKeeper.getInstance().remove();
		LoginKeeper.setMember(null);
		PushKeeper.getInstance().remove();
		// With both keepers cleared, the wifi and push switches start from their defaults, which
		// the settings tests below expect to be on.
		WifiKeeper.getInstance().remove();
	}

	/** Images the screens still load would land in the next test's start-up, before it has an application. */
	@After
	public void stopLoadingImages() {
		AppTestSupport.stopLoadingImages();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void mePageOffersLoginThenShowsTheMemberAndEachRowOpensItsScreen() throws Exception {
		ActivityController<SecondIndexActivity> home = home();
		View me = mePage(home);
		assertEquals("点击登录", text(me, R.id.user_name_text));
		tap(me.findViewById(R.id.user_name_text));
		assertStarted(LoginActivity.class);

		loginAs(STUDENT, PW);
		ReflectionHelpers.setField(LoginKeeper.getMember(), "role", null); // a member kept without its role
		// Pausing and resuming the home screen makes the me page show the logged-in member and the
		// summary fetched from the server, which the wait below polls for.
		home.pause().resume(); // back from the login screen
		waitFor("summary", () -> text(me, R.id.user_balance_text).equals("50云豆"));
		assertEquals("小明同学", text(me, R.id.user_name_text));
		// The apply count shown must equal what the catalog endpoint reports for the same user.
		assertEquals(post(home.get(), "/personal/catalog").getJSONObject("result").getString("applyNo"), text(me, R.id.my_apply_num));
		// A student sees no student-applications row.
		assertEquals(View.GONE, me.findViewById(R.id.student_apply_layout).getVisibility());
		// Each row holds the view to tap, the screen it must start and the view_type extra it must
		// pass. A 0 also matches an absent extra, because getIntExtra defaults to 0 here.
		Object[][] rows = { { R.id.user_information_btn, InformationActivity.class, 1 },
				{ R.id.my_apply_Rlayout, InformationActivity.class, 4 }, { R.id.user_teacher_btn, InformationActivity.class, 5 },
				{ R.id.right_btn, MessageActivity.class, 0 }, { R.id.setting_btn, SettingActivity.class, 0 },
				{ R.id.apply_to_teacher_btn, ApplyToTeacherActivity.class, 0 }, { R.id.my_course_btn, MyClassActivity.class, 0 },
				{ R.id.cache_video_btn, CatchVideoActivity.class, 0 } };
		// lastStarted drains the queue on every pass, so each row is checked only against the
		// intent its own tap started.
		for (Object[] row : rows) {
			tap(me.findViewById((Integer) row[0]));
			assertEquals(row[2], assertStarted((Class<?>) row[1]).getIntExtra("view_type", 0));
		}
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndShownOnTheMePage() throws Exception {
		loginAs(STUDENT, PW);
		Activity picker = edit(R.id.setting_head_btn, PhotoSelectActivity.class);
		Intent pickerIntent = started;
		ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage"); // the device's crop screen
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registering a crop screen with an intent filter for image data lets the picker's crop
		// intent resolve to an activity.
		pm.addActivityIfNotPresent(crop);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		pm.addIntentFilterForActivity(crop, filter);

		// Finds the album entry by its label anywhere in the picker's window.
		tap(find(picker.getWindow().getDecorView(), "从相册选择"));
		Intent album = lastStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		picker = Robolectric.buildActivity(PhotoSelectActivity.class, pickerIntent).setup(new Bundle()).get(); // the system recreated it while the album was open
		File photo = new File(picker.getFilesDir(), "album.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The album answers the recreated picker with a file URI of a 600x400 PNG written to app
		// storage. The picker must then start the crop with that URI and an output width of 300.
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cropIntent = lastStarted();
		assertEquals(Uri.fromFile(photo), cropIntent.getData());
		assertEquals(300, cropIntent.getIntExtra("outputX", 0));
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra, here a 300x300 square.
		shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("data", square));
		started = pickerIntent;
		back(picker);

		waitFor("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The member's avatar URL switches to the uploaded path once the server has answered.
		waitFor("new avatar", () -> LoginKeeper.getMember().getAvatar_url().contains("/upload/avatar/"));
		// Only the path of the stored URL is kept and requested from the stub server's root. The
		// decoded image must keep the cropped 300x300 size.
		Bitmap served = BitmapFactory.decodeStream(new URL(StubServer.ROOT + new URL(LoginKeeper.getMember().getAvatar_url()).getPath()).openStream());
		assertEquals(300, served.getWidth());
		assertEquals(300, served.getHeight());
		View me = mePage(home());
		// A new home screen shows the avatar once its image load has set a bitmap drawable.
		waitFor("avatar on the me page", () -> ((ImageView) me.findViewById(R.id.user_head_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void nicknameIsSavedAndShowsOnTheMePageAfterARestart() {
		loginAs(STUDENT, PW);
		Activity nick = edit(R.id.user_nick_name, UserNickNameActivity.class);
		// The edit screen starts with the current nickname handed over by the profile.
		assertEquals("小明同学", text(nick, R.id.edit_nick_name));
		type(nick, R.id.edit_nick_name, "明明_2024");
		save(nick, R.id.right_button);
		// Right after save() the profile already shows the new name, before any read from storage.
		assertEquals("明明_2024", text(profile.get(), R.id.text_nick_name));
		LoginKeeper.setMember(null); // a restart reads the member back from storage
		// Both a new me page and a new profile show the saved name.
		assertEquals("明明_2024", text(mePage(home()), R.id.user_name_text));
		assertEquals("明明_2024", text(profile().get(), R.id.text_nick_name));
	}

	@Test
	public void signatureIsSavedWithItsCounter() {
		loginAs(STUDENT, PW);
		Activity signal = edit(R.id.user_signal, UserSignalActivity.class);
		assertEquals("想学好编程", text(signal, R.id.edit_signal));
		// The counter shows characters left out of 100. The 5-character signature leaves 95, and
		// the 7-character one typed next leaves 93.
		assertEquals("95", text(signal, R.id.input_count));
		type(signal, R.id.edit_signal, "每天进步一点点");
		assertEquals("93", text(signal, R.id.input_count));
		save(signal, R.id.right_button);
		assertEquals("每天进步一点点", text(profile.get(), R.id.text_signal));
		LoginKeeper.setMember(null);
		// A fresh profile read after dropping the member still shows the saved signature.
		assertEquals("每天进步一点点", text(profile().get(), R.id.text_signal));
	}

	@Test
	public void genderChosenFromTheListIsSaved() {
		loginAs(STUDENT, PW);
		UserMessageActivity profile = profile().get();
		assertEquals("男", text(profile, R.id.text_gender));
		tap(profile, R.id.user_gender);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		// The dialog's second item is built through its adapter, so its label can be checked and
		// the view passed to the click.
		View female = list.getAdapter().getView(1, null, list);
		assertNotNull(find(female, "女"));
		// Position and id 1 choose the second entry.
		list.performItemClick(female, 1, 1);
		waitFor("gender", () -> text(profile, R.id.text_gender).equals("女"));
		// Choosing an item also closes the dialog.
		assertFalse(dialog.isShowing());
		LoginKeeper.setMember(null);
		assertEquals("女", text(profile().get(), R.id.text_gender));
	}

	@Test
	public void birthdayFromTheWheelPickerIsSaved() {
		loginAs(STUDENT, PW);
		UserMessageActivity profile = profile().get();
		assertEquals("1996-5-12", text(profile, R.id.text_date));
		tap(profile, R.id.user_date);
		// The year wheel starts at 1900, so item 90 is 1990. Month and day items count from zero,
		// so 2 and 14 become 3 and 15, which gives 1990-3-15 once the button is tapped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(14);
		tap(dialog.findViewById(R.id.date_btn));
		waitFor("birthday", () -> text(profile, R.id.text_date).equals("1990-3-15"));
		assertFalse(dialog.isShowing());
		tap(profile, R.id.user_date); // the picker reopens on the picked month and day
		Dialog again = ShadowDialog.getLatestDialog();
		// Reopened, the wheels sit on items 2 and 14 again, the zero-based form of the saved month
		// and day.
		assertEquals("2/14", ((WheelView) again.findViewById(R.id.month)).getCurrentItem() + "/"
				+ ((WheelView) again.findViewById(R.id.day)).getCurrentItem());
		LoginKeeper.setMember(null);
		assertEquals("1990-3-15", text(profile().get(), R.id.text_date));
	}

	@Test
	public void phoneIsBoundWithTheSmsCodeAndThenLogsIn() throws Exception {
		loginAs(STUDENT, PW);
		Activity bound = edit(R.id.user_phone, BoundPhoneActivity.class);
		// The bind screen shows the current phone masked, keeping the first three and last four
		// digits.
		assertEquals("138****0001", text(bound, R.id.bound_phone));
		type(bound, R.id.username_uet, "13812345678");
		tap(bound, R.id.code_btn);
		// Sending the code is a server request, so the test waits for its toast before reading the
		// code the stub recorded.
		waitForToast("验证码短信已发送");
		type(bound, R.id.code_uet, StubServer.lastSmsCode("13812345678"));
		save(bound, R.id.bound_btn);
		// Once the result is back, the profile shows the new number masked the same way.
		waitFor("masked phone", () -> text(profile.get(), R.id.text_user_phone).equals("138****5678"));
		assertEquals(1, post(bound, "/userApp/user_login", "username", "13812345678", "password", PW).getInt("code"));
		// After binding, the new number logs in with the old password, and the old number is
		// refused with code 0.
		assertEquals(0, post(bound, "/userApp/user_login", "username", STUDENT, "password", PW).getInt("code"));
	}

	@Test
	public void emailIsBoundAndThenLogsIn() throws Exception {
		loginAs(STUDENT, PW);
		Activity bound = edit(R.id.user_email, BoundEmailActivity.class);
		// A bound address keeps the first two letters of its local part and masks the rest.
		assertEquals("xi******@example.com", text(bound, R.id.bound_email));
		type(bound, R.id.email_uet, "ming@school.edu.cn");
		save(bound, R.id.bound_btn);
		// The four-letter local part of the new address keeps two letters and masks two.
		waitFor("masked email", () -> text(profile.get(), R.id.text_user_email).equals("mi**@school.edu.cn"));
		assertEquals(1, post(bound, "/userApp/user_login", "username", "ming@school.edu.cn", "password", PW).getInt("code"));
	}

	@Test
	public void messagesShowEachTypeAreMarkedReadAndOpenWhatTheyTellOf() throws Exception {
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		loginAs("13800000005", PW); // applies to 王海 as 赵蕾, 女: a new-application message for him
		// Sent as the applying student with tutorId 1 and sex 1. The tutor's list must then show
		// it as the new-application row of a female applicant.
		assertEquals(1, post(any, "/tutor/setUserProfile", "json", "{\"tutorId\":1,\"name\":\"赵蕾\",\"sex\":1}").getInt("code"));
		// Logging in as the tutor replaces the session, so the lists below are the tutor's.
		loginAs(TUTOR, PW);
		tap(mePage(home()).findViewById(R.id.right_btn));
		// The message screen is built from the intent that the me page's message button started.
		MessageActivity messages = start(MessageActivity.class, assertStarted(MessageActivity.class));
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Four rows are expected: the new application, a second application from a male applicant,
		// a money transfer and a rating.
		waitFor("list", () -> rows(list).getCount() == 4);
		// Lets any request the screen sent after the list arrived come back before the server's
		// read flags are checked.
		waitForRequests();
		View female = rows(list).getView(0, null, list), male = rows(list).getView(1, null, list);
		View money = rows(list).getView(2, null, list), rating = rows(list).getView(3, null, list);
		assertEquals("新申请/赵蕾", text(female, R.id.message_type) + "/" + text(female, R.id.message_name));
		assertEquals("女", text(female, R.id.messsage_gender));
		// Each row type paints its icon in its own colour, read from the left compound drawable.
		assertEquals(0xffe86aa6, iconColor(female, R.id.messsage_gender));
		assertEquals(0xff2e7dd7, iconColor(male, R.id.messsage_gender));
		assertEquals("代收账户转入", text(money, R.id.message_type));
		assertEquals("代收账户转入200.00元", text(money, R.id.message_content));
		assertEquals(0xff2e9e4f, iconColor(money, R.id.message_type));
		assertEquals("新评价", text(rating, R.id.message_type));
		assertEquals(0xfff5a623, iconColor(rating, R.id.message_type));
		// The server's copy of the list must have every message marked read once the screen has
		// shown them.
		JSONArray held = post(messages, "/personal/msglist", "start", "1", "size", "10").getJSONObject("result").getJSONArray("resultList");
		for (int i = 0; i < held.length(); i++) {
			assertEquals(1, held.getJSONObject(i).getInt("isRead"));
		}
		// Item positions count the list's header views, so the header count plus 1 is the second
		// row, the male applicant's application.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent application = assertStarted(StudentMessageActivity.class);
		// The application row passes its apply id and type to the student screen.
		assertEquals(101, application.getIntExtra("apply_id", 0));
		assertEquals(2, application.getIntExtra("type", 0));
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		// The third row, the money transfer, opens the trade record.
		assertStarted(TradeRecordActivity.class);
	}

	@Test
	public void unreadCountShowsOnTheMePageAndEachNewMessageAddsOne() {
		loginAs(STUDENT, PW);
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		any.getSharedPreferences("message", 0).edit().putInt("count", 2).commit(); // as the push side keeps it
		View me = mePage(home());
		assertEquals(View.VISIBLE, me.findViewById(R.id.msg_count_layout).getVisibility());
		// The me page shows the stored count, and the layout holding it is visible.
		assertEquals("2", text(me, R.id.message_count_text));
		// The count broadcast is handled on the main looper, after which the page shows one more
		// than before.
		any.sendBroadcast(new Intent("baidu.lu.yun.messsage.count"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", text(me, R.id.message_count_text));
		any.getSharedPreferences("message", 0).edit().putInt("count", 0).commit();
		// With the stored count at 0, a new me page hides the count layout.
		assertEquals(View.GONE, mePage(home()).findViewById(R.id.msg_count_layout).getVisibility());
	}

	@Test
	public void wifiOnlySwitchIsStoredAndShownWhenSettingsOpenAgain() {
		SettingActivity setting = settings();
		SwitchButton wifi = (SwitchButton) setting.findViewById(R.id.switch_wifi);
		// With the keeper cleared in setUp, wifi-only starts on and is stored as 1.
		assertTrue(wifi.isChecked());
		assertEquals(1, WifiKeeper.getMember());
		tap(setting, R.id.text_setting_wifi);
		assertFalse(wifi.isChecked());
		// Tapping the row and tapping the switch both flip it, and each flip stores 1 or -1.
		assertEquals(-1, WifiKeeper.getMember());
		tap(wifi);
		assertTrue(wifi.isChecked());
		assertEquals(1, WifiKeeper.getMember());
		tap(setting, R.id.text_setting_wifi);
		// A fresh settings screen reads the stored -1 and shows the switch off.
		assertFalse(((SwitchButton) settings().findViewById(R.id.switch_wifi)).isChecked());
	}

	@Test
	public void pushSwitchTurnsTheDeviceOffAndOnAtTheServer() throws Exception {
		loginAs(STUDENT, PW);
		SettingActivity setting = settings();
		SwitchButton push = (SwitchButton) setting.findViewById(R.id.switch_accept);
		assertTrue(push.isChecked());
		tap(setting, R.id.text_setting_accept);
		// The push change goes to the server, and settle() lets the answer return before the
		// checks.
		settle();
		assertFalse(push.isChecked());
		assertEquals(-1, PushKeeper.getMember());
		// The server's push flag is read from its private store, as no endpoint returns it.
		assertEquals(0, serverUser(STUDENT, "pushEnabled"));
		tap(push);
		settle();
		assertTrue(push.isChecked());
		assertEquals(1, PushKeeper.getMember());
		assertEquals(1, serverUser(STUDENT, "pushEnabled"));
		// With push back on, the server also holds a device type for the user.
		assertEquals("3", serverUser(STUDENT, "deviceType"));
		assertTrue(((SwitchButton) settings().findViewById(R.id.switch_accept)).isChecked());
	}

	@Test
	public void clearCacheShowsTheSizeThenDeletesTheCachedCourses() throws Exception {
		// A 3072-byte segment goes into a cached course folder. The empty image file adds nothing,
		// so the size shows 3.0K.
		File segment = new File(FileUtils.getPath("course_1001"), "0.ts");
		FileOutputStream out = new FileOutputStream(segment);
		out.write(new byte[3072]);
		out.close();
		SettingActivity setting = settings();
		File cached = new File(setting.getCacheDir(), "image");
		new FileOutputStream(cached).close();
		assertEquals("3.0K", text(setting, R.id.setting_clear_cache_size));
		tap(setting, R.id.setting_clear_cache);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		// After confirming, the size reads 0B, and both the course segment and the image cache
		// file are gone.
		assertEquals("0B", text(setting, R.id.setting_clear_cache_size));
		assertFalse(segment.exists());
		assertFalse(cached.exists());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		SettingActivity setting = settings();
		// The version shown on the settings page must also appear, behind a prefix, on the about
		// screen.
		assertEquals("1.0", text(setting, R.id.version_tv));
		tap(setting, R.id.about_yunlu);
		Activity about = start(AboutMeActivity.class, assertStarted(AboutMeActivity.class));
		assertEquals("关于云路", text(about, android.R.id.title));
		assertEquals("版本 1.0", text(about, R.id.about_version));
	}

	@Test
	public void feedbackIsSubmittedWithItsContact() throws Exception {
		loginAs(STUDENT, PW);
		tap(settings(), R.id.setting_face_back);
		Activity feedback = start(FaceBackActivity.class, assertStarted(FaceBackActivity.class));
		// The counter starts at 300, and the 8-character message leaves 292.
		assertEquals("300", text(feedback, R.id.message_count_remain));
		type(feedback, R.id.face_back_message, "希望缓存支持暂停");
		assertEquals("292", text(feedback, R.id.message_count_remain));
		type(feedback, R.id.face_back_contact, "xiaoming@example.com");
		tap(feedback, R.id.face_back_message_up);
		// The screen finishes itself once the server has accepted the feedback.
		waitFor("sent", feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<?> held = (List<?>) field(serverStore(), "feedbacks");
		assertEquals(1, held.size());
		assertEquals("希望缓存支持暂停", field(held.get(0), "content"));
		assertEquals("xiaoming@example.com", field(held.get(0), "contact"));
		// The stored entry keeps the message, the contact and the logged-in student's id, 1.
		assertEquals(1, field(held.get(0), "user_id"));
	}

	// ------------------------------------------------------------ rules

	@Test
	public void tutorsSeeTheirStudentRowsWithThePendingCount() throws Exception {
		loginAs(TUTOR, PW);
		ActivityController<SecondIndexActivity> home = home();
		View me = mePage(home);
		// The pending count must equal what the catalog endpoint reports for the tutor.
		String pending = post(home.get(), "/personal/catalog").getJSONObject("result").getString("unprocessed_apply_num");
		waitFor("pending", () -> text(me, R.id.un_apply_num).equals(pending));
		assertEquals(View.VISIBLE, me.findViewById(R.id.student_apply_circle).getVisibility());
		// A tutor sees the pending badge and no apply-to-teacher row.
		assertEquals(View.GONE, me.findViewById(R.id.apply_to_teacher_layout).getVisibility());
		tap(me.findViewById(R.id.student_apply_layout));
		// The tutor rows pass view_type 3 for pending applications and 2 for students, and the
		// balance row opens the trade record.
		assertEquals(3, assertStarted(InformationActivity.class).getIntExtra("view_type", 0));
		tap(me.findViewById(R.id.user_student_btn));
		assertEquals(2, assertStarted(InformationActivity.class).getIntExtra("view_type", 0));
		tap(me.findViewById(R.id.account_balance_btn));
		assertStarted(TradeRecordActivity.class);
	}

	@Test
	public void nicknameRefusesATakenNameAndABadOneAndCountsDown() throws Exception {
		loginAs(STUDENT, PW);
		// Built directly with the nickname extra the profile would pass, without going through the
		// profile.
		Activity nick = start(UserNickNameActivity.class, new Intent().putExtra("nickname", "小明同学"));
		// 18 minus the four characters of the current name leaves 14.
		assertEquals("14", text(nick, R.id.input_count));
		type(nick, R.id.edit_nick_name, "王海老师");
		tap(nick, R.id.right_button);
		// The server refuses a name that another user already holds.
		waitForToast("昵称已占用");
		type(nick, R.id.edit_nick_name, "小");
		// One character leaves 17, and that name is refused locally as too short, so the screen
		// stays open.
		assertEquals("17", text(nick, R.id.input_count));
		tap(nick, R.id.right_button);
		assertEquals("昵称为2-18位中英文、数字及下划线", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		// The server still holds the original nickname.
		assertEquals("小明同学", post(nick, "/userApp/user_profile").getJSONObject("result").getString("nick_name"));
	}

	@Test
	public void anUnsetSignatureStartsEmptyWithTheWholeCountAndEmptyIsRefused() {
		loginAs("13900000002", PW); // 李娜 has no signature
		Activity signal = edit(R.id.user_signal, UserSignalActivity.class);
		// The profile shows a placeholder for the missing signature, while the edit field starts
		// empty with all 100 characters left.
		assertEquals("这位童鞋很懒，什么也没留下哦~", text(profile.get(), R.id.text_signal));
		assertEquals("", text(signal, R.id.edit_signal));
		assertEquals("100", text(signal, R.id.input_count));
		tap(signal, R.id.right_button);
		// An empty signature is refused with a toast, and the screen stays open.
		assertEquals("签名不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(signal.isFinishing());
	}

	@Test
	public void phoneBindingRefusesATakenPhoneAndAWrongCode() {
		loginAs(STUDENT, PW);
		// Started with the masked phone extra that the profile would pass.
		Activity bound = start(BoundPhoneActivity.class, new Intent().putExtra("phone", "138****0001"));
		type(bound, R.id.username_uet, TUTOR);
		tap(bound, R.id.code_btn);
		// A number that already has an account is refused as soon as the code is requested.
		waitForToast("用户已存在");
		type(bound, R.id.username_uet, "13812345678");
		tap(bound, R.id.code_btn);
		waitForToast("验证码短信已发送");
		// Takes whichever of two fixed codes differs from the one the stub recorded, so the code
		// typed is always wrong.
		type(bound, R.id.code_uet, StubServer.lastSmsCode("13812345678").equals("111111") ? "222222" : "111111");
		tap(bound, R.id.bound_btn);
		waitForToast("验证码错误");
		assertFalse(bound.isFinishing());
	}

	@Test
	public void emailBindingRefusesABadAddressAndOneAlreadyBound() {
		loginAs(TUTOR, PW);
		Activity bound = start(BoundEmailActivity.class, new Intent().putExtra("email", "未绑定"));
		type(bound, R.id.email_uet, "wanghai@");
		tap(bound, R.id.bound_btn);
		// The malformed address is refused straight after the tap, without waiting for the server.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(bound, R.id.email_uet, "xiaoming@example.com");
		tap(bound, R.id.bound_btn);
		// The server refuses a well-formed address that another account already holds.
		waitForToast("该邮箱已被绑定过");
		assertFalse(bound.isFinishing());
	}

	@Test
	public void emptyFeedbackCannotBeSubmitted() throws Exception {
		// Started logged out and without extras.
		Activity feedback = start(FaceBackActivity.class, new Intent());
		tap(feedback, R.id.face_back_message_up);
		// Typing and then clearing leaves the message empty after an edit, a second case beside
		// the untouched empty field tapped above.
		type(feedback, R.id.face_back_message, "x");
		type(feedback, R.id.face_back_message, "");
		tap(feedback, R.id.face_back_message_up);
		settle();
		assertFalse(feedback.isFinishing());
		// No feedback reached the server's store.
		assertTrue(((List<?>) field(serverStore(), "feedbacks")).isEmpty());
	}

	@Test
	public void pushNeedsALoginToTurnOn() throws Exception {
		SettingActivity setting = settings();
		SwitchButton push = (SwitchButton) setting.findViewById(R.id.switch_accept);
		// Logged out, push starts on, and switching it off needs no login and stores -1.
		tap(push);
		settle();
		assertEquals(-1, PushKeeper.getMember());
		tap(push);
		// Switching push on needs a login, so the switch stays off and a toast says so.
		assertEquals("登录后方可修改", ShadowToast.getTextOfLatestToast());
		assertFalse(push.isChecked());
		// Resetting the toasts makes the row tap below show its own toast.
		ShadowToast.reset();
		tap(setting, R.id.text_setting_accept);
		settle();
		assertEquals("登录后方可修改", ShadowToast.getTextOfLatestToast());
		assertFalse(push.isChecked());
		assertEquals(-1, PushKeeper.getMember());
		PushKeeper.setMember(1); // on, as before a logout: the row switches it off without a login, as the switch does
		PushKeeper.getInstance().write();
		ShadowToast.reset();
		SettingActivity again = settings();
		tap(again, R.id.text_setting_accept);
		settle();
		// With the stored value on, the row switches push off without any toast.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(((SwitchButton) again.findViewById(R.id.switch_accept)).isChecked());
		assertEquals(-1, PushKeeper.getMember());
	}

	@Test
	public void aStudentsApprovalMessageOpensTheTutorPage() {
		loginAs(STUDENT, PW);
		MessageActivity messages = start(MessageActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The student's list has three rows, and the first is an approval.
		waitFor("list", () -> rows(list).getCount() == 3);
		assertEquals("申请成功", text(rows(list).getView(0, null, list), R.id.message_type));
		// A position equal to the header count is the first row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent tutorPage = assertStarted(TeacherMessageActivity.class);
		assertEquals(1, tutorPage.getIntExtra("tutorId", 0));
		// The approval opens the tutor page with the tutor id and the apply id from the message.
		assertEquals(107, tutorPage.getIntExtra("applyId", 0));
	}

	// ------------------------------------------------------------ steps

	/** The home screen on its "me" page, opened as MyClassActivity opens it. */
	static ActivityController<SecondIndexActivity> home() {
		// The page is chosen by the showPage extra, and setup() runs the full create, start and
		// resume sequence.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondIndexActivity.class).putExtra("showPage", 2);
		return Robolectric.buildActivity(SecondIndexActivity.class, intent).setup();
	}

	static View mePage(ActivityController<SecondIndexActivity> home) {
		// Returns the view of the first MyInfoFragment among the home screen's fragments; the test
		// fails if no such page is attached.
		for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof MyInfoFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no me page");
	}

	/** The profile as the settings page opens it, once the member came from the server. */
	static ActivityController<UserMessageActivity> profile() {
		ActivityController<UserMessageActivity> c = Robolectric.buildActivity(UserMessageActivity.class, new Intent()).setup();
		// Until the member arrives the nickname field shows its placeholder, so the wait ends once
		// it shows anything else.
		waitFor("profile", () -> !text(c.get(), R.id.text_nick_name).equals("未填写"));
		return c;
	}

	/** The settings as the "me" page opens them (no extras). */
	static SettingActivity settings() {
		return start(SettingActivity.class, new Intent());
	}

	/** The screen `from` started for a result, started with that intent while `from` pauses. */
	<T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		// Stores the started intent in `started` so that back() can answer the request it belongs
		// to. The caller's tap must have started a `type` screen, or the assert fails.
		started = assertStarted(type);
		// Pausing the opener mirrors the new screen covering it, and back() resumes it later.
		from.pause();
		return Robolectric.buildActivity(type, started).setup();
	}

	/** The profile's row `row` opens `type` for a result. */
	<T extends Activity> T edit(int row, Class<T> type) {
		// Replaces the shared profile controller, so save() and back() return to this one.
		profile = profile();
		tap(profile.get(), row);
		return open(profile, type).get();
	}

	/** Saves and hands the result back to the profile. */
	void save(Activity edit, int button) {
		tap(edit, button);
		// Saving is a server request, and the screen finishes only once it succeeds.
		waitFor("saved", edit::isFinishing);
		back(edit);
	}

	/** Hands the finished screen's result back to the profile, which resumes. */
	void back(Activity from) {
		assertTrue(from.isFinishing());
		// Needs `profile` and `started` to be set by edit() or open() beforehand.
		shadowOf(profile.get()).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		profile.resume();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent lastStarted() {
		Intent next, last = null;
		// Drains the application's queue of started intents and keeps only the last one, so older
		// intents never reach a later check. Returns null when nothing was started.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = next;
		}
		return last;
	}

	static Intent assertStarted(Class<?> type) {
		Intent intent = lastStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A user's tap: down and up on the view; a view that is not clickable ignores it. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends down and up at the same point 10 ms apart. The click comes from the up event, and
		// idling the main looper runs whatever it posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Lets requests already sent come back. */
	static void settle() throws InterruptedException {
		// Waits a fixed half-second of real time for background requests, then lets the main
		// looper run the callbacks they posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setText runs the view's text watchers, which is why the character counters update in the
	 * tests above.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest toast carries exactly this text. An earlier toast with the same text
	 * satisfies it at once.
	 */
	static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static View find(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Searches depth-first in child order, so the first match wins; for a view that is not a
		// ViewGroup the loop ends at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), label);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	static ListAdapter rows(ListView list) {
		// The pull-to-refresh list wraps its adapter to add header views. The wrapped adapter
		// holds only the message rows, so counts and positions here leave the headers out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static int iconColor(View row, int id) {
		// Index 0 of the compound drawables is the left one, cast to GradientDrawable. The default
		// colour of its colour list is returned.
		return ((GradientDrawable) ((TextView) row.findViewById(id)).getCompoundDrawables()[0]).getColor().getDefaultColor();
	}

	/** The stub server's store: no endpoint reads back feedback or the push state. */
	static Object serverStore() throws Exception {
		Field f = StubServer.class.getDeclaredField("store");
		f.setAccessible(true);
		// The field is static, so it is read with a null owner.
		return f.get(null);
	}

	static Object serverUser(String phone, String name) throws Exception {
		// The users sit in the store's `d` object. The first user whose phone matches supplies the
		// named field, and null is returned if none matches.
		for (Object user : (List<?>) field(field(serverStore(), "d"), "users")) {
			if (phone.equals(field(user, "phone"))) {
				return field(user, name);
			}
		}
		return null;
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field inherited from a
		// superclass is not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
