/*
 * Drives the mine tab's screens in Robolectric, with a test server answering the requests: adding,
 * listing, opening and swiping away my doctors, editing the profile and avatar, changing password
 * and phone, logging out, and the settings' pinned indicators, help, feedback, terms and rating.
 * Tests call loginNewUser where a signed-in user is needed, open screens by clicking, and take the
 * started activity with next. They then check both the widgets and what app() reports. Results
 * pass between screens by hand with back. The server log is counted before and after a submission
 * to show exactly one request was answered. The static helpers are shared and rely on the main
 * looper being idled after each action.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.DoctorInfoActivity;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.activity.MineMyDoctorActivity;
import com.obvatia.app.activity.MineMyDoctorAddOtherActivity;
import com.obvatia.app.activity.MineMyDoctorSearchActivity;
import com.obvatia.app.activity.MineProfileActivity;
import com.obvatia.app.activity.MineSettingIndexActivity;
import com.obvatia.app.activity.MineSettingSuggestionActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.MyDoctor;
import com.obvatia.app.data.Yonghu;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.PullToRefreshStickyListView;
import com.obvatia.app.widget.SwipeMenuPullToRefreshListView;
import com.obvatia.app.widget.view.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** My doctors, profile and settings, reached from the mine tab. */
public class MineJobsTest extends AppTest {

	/** The main screen, its guide seen, on the mine tab. */
	static ContentActivity mineTab() {
		// isFristRun is called before the activity starts. The mine tab is the fifth view inside
		// the indicator's first child, and the assert fails unless a listener handles its click.
		app().isFristRun();
		ContentActivity home = start(ContentActivity.class);
		LinearLayout tabs = (LinearLayout) ((ViewGroup) home.findViewById(R.id.main_tab_indicator)).getChildAt(0);
		assertTrue(tabs.getChildAt(4).performClick());
		idle();
		return home;
	}

	/**
	 * A missing id fails with a NullPointerException and a non-TextView with a ClassCastException,
	 * never with a false result.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Replaces the EditText's whole text in one call, without key events; an empty string clears
	 * the field.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Lets 600 ms of main-looper time pass before the click, so delayed work already posted runs
	 * first. It then requires a listener to handle the click and idles so its effects land before
	 * the next assert.
	 */
	static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
		idle();
	}

	/** Taps the row of the list's data item. */
	static void clickRow(ListView lv, int item) {
		// Adapter positions count list headers, so data item 0 of a list with one header is
		// position 1. The row view is built fresh from the adapter rather than taken from laid-out
		// children, which may not exist yet. performItemClick then calls the item-click listener
		// with that position and id.
		int pos = item + lv.getHeaderViewsCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/**
	 * Data rows only: an adapter counting 22 with one header and one footer gives 20. The count is
	 * read fresh on each call, which suits the waitUntil lambdas that poll for a page to arrive.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The screen that started child gets child's result. */
	static void back(Activity child, Activity parent) {
		// Robolectric never delivers an activity result by itself. This passes the child's result
		// code and data to the parent, using the child's starting intent to match the request the
		// parent made with startActivityForResult. A child that has not finished fails the first
		// assert.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static void resume(Activity a) {
		// Calls onResume on an activity that is already running, through the instrumentation.
		// myDoctorsJob relies on it to show the doctor list again after the search screen closes.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		idle();
	}

	/** How many requests the server has answered with this console line, e.g. "POST /ris/wodeys 200". */
	static long served(String line) throws Exception {
		// Reads the whole log on every call and counts only lines equal to the argument in full,
		// so a line with extra text does not match. Tests take a count before an action and expect
		// exactly one more after it. The path is relative to the working directory.
		return Files.readAllLines(new File("target/server.log").toPath(), StandardCharsets.UTF_8).stream()
				.filter(line::equals).count();
	}

	/** A small real picture, as the camera or crop screen would leave it. */
	static void picture(File f, int rgb) throws Exception {
		// A 40 by 30 image, filled pixel by pixel with one RGB colour and written as PNG.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		// Creates the parent directories first so the write has somewhere to go; mkdirs returns
		// false, without an error, when they already exist.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}

	/** n times s */
	static String x(int n, String s) {
		// An array of n NUL characters becomes a string in which every NUL is replaced by s, so
		// x(3, "ab") gives "ababab". Tests use it to build inputs that sit exactly at a field's
		// limit or one over it.
		return new String(new char[n]).replace("\0", s);
	}

	private static ArrayList<MyDoctor> myDoctors() {
		// The user's doctor list as app() fetches it, used to check the server side of each screen
		// action.
		return app().listMyDoctor().getData();
	}

	// My doctors -------------------------------------------------------------------------------------

	@Test
	public void myDoctorsJob() throws Exception {
		loginNewUser();
		ContentActivity home = mineTab();
		click(home, R.id.fragment_mine_option_doctor_layout);
		MineMyDoctorActivity list = (MineMyDoctorActivity) next(home);
		// A new user has no doctors, so the list screen is expected to show its empty tip once its
		// load returns.
		waitUntil(() -> list.findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);

		// search page by page, add the first doctor found
		click(list, R.id.rightImageView);
		MineMyDoctorSearchActivity search = (MineMyDoctorSearchActivity) next(list);
		// The search screen receives the ids already in the list. With none it gets an empty
		// string; compare "YS02;" in doctorAddRules, where each id is followed by a semicolon.
		assertEquals("", search.getIntent().getStringExtra("mydoctor_list"));
		type(search, R.id.mine_mydoctor_search_content, "医师");
		click(search, R.id.mine_mydoctor_search_btn);
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.mine_mydoctor_search_listView);
		ListView found = results.getRefreshableView();
		// The first page holds 20 results. The helper then drives pull-ups on the search screen,
		// and the assert expects 24: four more from a second page.
		waitUntil(() -> rows(found) == 20);
		refusedPullUpThenNext(results, () -> search.onPullUpToRefresh(results), () -> rows(found));
		assertEquals(24, rows(found));
		// Picking a result adds it and closes the search. The added doctor's id is read back from
		// the server, not from the screen.
		clickRow(found, 0);
		waitUntil(search::isFinishing);
		assertEquals("YS01", myDoctors().get(0).getYishengbh());

		// back on the list: the doctor shows
		resume(list);
		// The swipe list's rows live in its inner refreshable ListView, and every position used
		// here must skip that list's headers.
		ListView mine = ((SwipeMenuPullToRefreshListView) list.findViewById(R.id.mine_mydoctor_listView)).getRefreshableView();
		waitUntil(() -> rows(mine) == 1);
		assertEquals(View.GONE, list.findViewById(R.id.no_data_tip).getVisibility());
		// Builds the first data row's view straight from the adapter to read its name field.
		View row = mine.getAdapter().getView(mine.getHeaderViewsCount(), null, mine);
		assertEquals("张建国", ((TextView) row.findViewById(R.id.mine_mydoctor_name)).getText().toString());

		// a row opens the doctor's details
		clickRow(mine, 0);
		// The doctor screen starts after the click has been handled, so the wait polls until an
		// intent is queued before next takes it.
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		DoctorInfoActivity info = (DoctorInfoActivity) next(list);
		assertEquals("张建国", text(info, R.id.doctor_info_name));
		assertEquals("主任医师", text(info, R.id.doctor_info_zc));

		// a left swipe's delete button removes it, on screen and on the server
		mine.layout(0, 0, 480, 800);
		// Laying the list out at 480 by 800 creates real child rows. Child indexes include the
		// headers, so the first data row sits after them. In that row, the second child holds the
		// swipe menu, and its first child is tapped as the delete button without an actual swipe.
		ViewGroup swipeRow = (ViewGroup) mine.getChildAt(mine.getHeaderViewsCount());
		tap(((ViewGroup) swipeRow.getChildAt(1)).getChildAt(0));
		waitUntil(() -> rows(mine) == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_tip).getVisibility());
		// The delete reaches the server too: the list app() fetches is empty afterwards.
		assertTrue(myDoctors().isEmpty());
	}

	@Test
	public void doctorAddRules() throws Exception {
		loginNewUser();
		// One doctor is added straight through app() before any screen opens. The list therefore
		// starts with one row, and the search screen receives that id.
		assertTrue(app().addMyDoctor("YS02").isOk());
		ContentActivity home = mineTab();
		click(home, R.id.fragment_mine_option_doctor_layout);
		MineMyDoctorActivity list = (MineMyDoctorActivity) next(home);
		ListView mine = ((SwipeMenuPullToRefreshListView) list.findViewById(R.id.mine_mydoctor_listView)).getRefreshableView();
		waitUntil(() -> rows(mine) == 1);
		click(list, R.id.rightImageView);
		MineMyDoctorSearchActivity search = (MineMyDoctorSearchActivity) next(list);
		assertEquals("YS02;", search.getIntent().getStringExtra("mydoctor_list"));
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.mine_mydoctor_search_listView)).getRefreshableView();

		// nothing found: the tip shows
		type(search, R.id.mine_mydoctor_search_content, "不存在的医生");
		// A search with no match leaves zero rows and shows the tip.
		click(search, R.id.mine_mydoctor_search_btn);
		waitUntil(() -> search.findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(found));

		// a doctor already in the list is not added again
		type(search, R.id.mine_mydoctor_search_content, "李慧");
		click(search, R.id.mine_mydoctor_search_btn);
		waitUntil(() -> rows(found) == 1);
		assertEquals(View.GONE, search.findViewById(R.id.no_data_tip).getVisibility());
		// Picking a doctor whose id was passed in is refused with a toast. The search screen stays
		// open and the server list still holds one doctor.
		clickRow(found, 0);
		assertEquals("此医生已经添加过了", toast());
		assertFalse(search.isFinishing());
		assertEquals(1, myDoctors().size());

		// a pull the server refuses (the session has ended) stops spinning
		PullToRefreshListView widget = (PullToRefreshListView) search.findViewById(R.id.mine_mydoctor_search_listView);
		// The saved token is swapped for one the server does not know, so the pull is refused. The
		// logout dialog raised by the refusal is then dismissed and the original token is put
		// back, so later requests in this test still succeed.
		String token = app().getToken();
		app().setStringPreference("j_token", "expired-token");
		pull(widget, true);
		// The widget must stop refreshing even when the request fails, or the wait times out.
		waitUntil(() -> !widget.isRefreshing());
		com.obvatia.app.util.UIUtil.dismissLogoutDialog();
		app().setStringPreference("j_token", token);

		// a doctor typed in by hand: each field's check, then the submission
		click(search, R.id.rightImageView);
		MineMyDoctorAddOtherActivity form = (MineMyDoctorAddOtherActivity) next(search);
		// Each row holds the six fields in the order of ids, then the expected toast. A row breaks
		// one rule with every earlier field valid, so only that check can fire: 25, 21, 65, 17, 21
		// and 65 characters are each one over a limit, and a dash makes the phone non-numeric. The
		// last row sits exactly on every limit, so it passes and is submitted.
		String[][] cases = {
				{ "", "1380", "协和", "肝病科", "", "", "请填写医生名称" },
				{ x(25, "x"), "1380", "协和", "肝病科", "", "", "医生名称不超过24个字" },
				{ "赵医生", "", "协和", "肝病科", "", "", "请填写电话" },
				{ "赵医生", x(21, "1"), "协和", "肝病科", "", "", "电话不超过20个数字" },
				{ "赵医生", "010-1234", "协和", "肝病科", "", "", "电话只能填写数字" },
				{ "赵医生", "1380", "", "肝病科", "", "", "请填写医院" },
				{ "赵医生", "1380", x(65, "x"), "肝病科", "", "", "医院不超过64个字" },
				{ "赵医生", "1380", "协和", "", "", "", "请填写所属科室" },
				{ "赵医生", "1380", "协和", x(17, "x"), "", "", "所属科室不超过16个字" },
				{ "赵医生", "1380", "协和", "肝病科", x(21, "x"), "", "职称不超过20个字" },
				{ "赵医生", "1380", "协和", "肝病科", "主任医师", x(65, "x"), "备注不超过64个字" },
				{ x(24, "x"), x(20, "1"), x(64, "x"), x(16, "x"), x(20, "x"), x(64, "x"), "小静提醒您：由于您所添加的医生不在我们的医生库，我们正积极将该医生添加到库。" } };
		int[] ids = { R.id.mine_mydoctor_addother_yishengmc, R.id.mine_mydoctor_addother_lianxidh, R.id.mine_mydoctor_addother_yiyuan,
				R.id.mine_mydoctor_addother_keshi, R.id.mine_mydoctor_addother_zhicheng, R.id.mine_mydoctor_addother_beizhu };
		// Counting answered requests before the loop shows that only the final, valid row reached
		// the server: exactly one more afterwards.
		long before = served("POST /ris/wodeys/yishengda 200");
		for (String[] c : cases) {
			for (int i = 0; i < ids.length; i++) {
				// Every field is set on each pass, so nothing carries over from the previous row.
				type(form, ids[i], c[i]);
			}
			click(form, R.id.rightTextView);
			waitToast(c[6]);
		}
		waitUntil(form::isFinishing);
		assertEquals(before + 1, served("POST /ris/wodeys/yishengda 200"));
		// The form's result is handed to the search screen, which is expected to finish on it.
		back(form, search);
		assertTrue(search.isFinishing());
	}

	// Profile -------------------------------------------------------------------------------------

	static MineProfileActivity profile(ContentActivity home, String phone) {
		// Opens the profile from the mine tab's user row, then waits until the phone field shows
		// the account's number, which means the profile has loaded.
		click(home, R.id.fragment_mine_user_login_layout);
		MineProfileActivity profile = (MineProfileActivity) next(home);
		waitUntil(() -> text(profile, R.id.mine_profile_mobilePhone).equals(phone));
		return profile;
	}

	/** Answers the camera's or crop screen's request with a picture written where it asked. */
	static Intent answer(Activity a, String action, int rgb) throws Exception {
		// Takes the next activity started for a result, checks its action, and writes a picture to
		// the file path in its EXTRA_OUTPUT. It answers RESULT_OK with no data, so the screen must
		// read the picture from the path it named. A missing EXTRA_OUTPUT fails with an exception.
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, req.intent.getAction());
		picture(new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), rgb);
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
		idle();
		return req.intent;
	}

	@Test
	public void profileJob() throws Exception {
		// Registers PhoneMedia as the provider for the media authority, the one MediaStore URIs
		// use, so media queries made by the screens resolve in Robolectric.
		Robolectric.buildContentProvider(PhoneMedia.class).create("media");
		String phone = loginNewUser();
		ContentActivity home = mineTab();
		// A new account has no nick, sex or birthday, so the header is expected to show the unset
		// text and an age of 0 once the sex-and-age line fills in.
		waitUntil(() -> text(home, R.id.fragment_mine_login_avatar_sex_age).length() > 0);
		assertEquals("未设置", text(home, R.id.fragment_mine_login_avatar_name));
		assertEquals("保密 0周岁", text(home, R.id.fragment_mine_login_avatar_sex_age));
		MineProfileActivity profile = profile(home, phone);

		click(profile, R.id.mine_profile_nick_layout);
		Activity nick = next(profile);
		// The spaces around the nick are typed on purpose; the profile is expected to show it
		// trimmed.
		type(nick, R.id.mine_profile_midify_nick, "  小明 ");
		click(nick, R.id.rightTextView);
		back(nick, profile);
		assertEquals("小明", text(profile, R.id.mine_profile_nick));

		click(profile, R.id.mine_profile_email_layout);
		Activity email = next(profile);
		type(email, R.id.mine_profile_midify_email, "xm@example.com");
		click(email, R.id.rightTextView);
		back(email, profile);
		assertEquals("xm@example.com", text(profile, R.id.mine_profile_email));

		click(profile, R.id.mine_profile_sex_layout);
		// The sex dialog's choice takes effect on the tap, without a separate save.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_sex_weman));
		assertEquals("女", text(profile, R.id.mine_profile_sex));

		// a February birthday: the dialog opening on it offers February's 28 days
		click(profile, R.id.mine_profile_birthday_layout);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.month)).setCurrentItem(1);
		// Wheel indexes start at 0. The year wheel counts from 1900, so its index is the year
		// minus 1900, and month index 1 is the second month.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
		click(profile, R.id.mine_profile_birthday_layout);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.day)).setCurrentItem(30);
		// Day index 30 would be the 31st. With the dialog opened on the saved month, the assert
		// expects the 28th, the last day that month offers.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
		assertEquals("1990年2月28日", text(profile, R.id.mine_profile_birthday));
		click(profile, R.id.mine_profile_birthday_layout);
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(19);
		// Month index 4 and day index 19 read as the fifth month and the twentieth day.
		tap(wheels.findViewById(R.id.submit));
		assertEquals("1990年5月20日", text(profile, R.id.mine_profile_birthday));

		// the avatar: taken with the camera, cropped, uploaded
		click(profile, R.id.mine_profile_avatar_layout);
		// Choosing the camera starts a capture for a result and then a crop. Each is answered with
		// its own colour, so both files are real images.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_take_picture));
		answer(profile, MediaStore.ACTION_IMAGE_CAPTURE, 0x3366cc);
		answer(profile, "com.android.camera.action.CROP", 0x66cc33);
		// The progress dialog shown while the avatar uploads is expected to close when the upload
		// answers.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());

		// Saving finishes the profile screen. Its result goes to the main screen, which then shows
		// the new nick.
		click(profile, R.id.rightTextView);
		waitUntil(profile::isFinishing);
		back(profile, home);
		waitUntil(() -> text(home, R.id.fragment_mine_login_avatar_name).equals("小明"));
		// Period.getYears counts whole years only, so the expected age is one less until the
		// birthday has passed in the current year. Computing it here keeps the check right on any
		// day.
		int age = java.time.Period.between(java.time.LocalDate.of(1990, 5, 20), java.time.LocalDate.now()).getYears();
		assertEquals("女 " + age + "周岁", text(home, R.id.fragment_mine_login_avatar_sex_age));
		Yonghu y = app().getYonghu().getData();
		assertEquals("小明", y.getNicheng());
		assertEquals("xm@example.com", y.getDianziyx());
		// Sex is stored as a number, 2 for the choice tapped above. The birthday is stored as
		// eight digits for year, month and day. The avatar only has to be non-empty.
		assertEquals(2, y.getXingbie());
		assertEquals("19900520", y.getShengri());
		assertTrue(y.getTouxiang().length() > 0);
	}

	@Test
	public void passwordPhoneAndLogoutJob() throws Exception {
		String phone = loginNewUser();
		MineProfileActivity profile = profile(mineTab(), phone);

		// a new password, confirmed by the code sent to the account's phone, then logs in
		click(profile, R.id.mine_profile_midifypwd_layout);
		Activity pwd = next(profile);
		// The code is requested for the account's own number, so no phone is typed. The test then
		// takes the code from TestServer.smsCode for that number.
		click(pwd, R.id.mine_profile_midify_pwd_bt_code);
		waitToast("已发送验证码至您的手机，请注意查收");
		type(pwd, R.id.mine_profile_midify_pwd_new1, "newpass1");
		type(pwd, R.id.mine_profile_midify_pwd_new2, "newpass1");
		type(pwd, R.id.mine_profile_midify_pwd_msgcode, TestServer.smsCode(phone));
		click(pwd, R.id.mine_profile_modify_pwd_save_btn);
		waitToast("修改成功");
		assertTrue(pwd.isFinishing());
		assertTrue(app().getYonghu().isOk());
		// The old password is refused and the new one accepted, checked straight through app()
		// rather than through the login screen.
		assertFalse(app().login(phone, "secret123").isValidate());
		assertTrue(app().login(phone, "newpass1").isValidate());

		// a new phone number, confirmed by the code sent to it
		String newPhone = newPhone();
		click(profile, R.id.mine_profile_mobilePhone_layout);
		Activity mobile = next(profile);
		type(mobile, R.id.mine_profile_midify_mobilephone, newPhone);
		click(mobile, R.id.mine_profile_midify_validate_btn);
		waitToast("已发送验证码到您的手机，请注意查收");
		// The code must be the one sent to the new number, not to the account's current one.
		type(mobile, R.id.mine_profile_midify_msgcode, TestServer.smsCode(newPhone));
		click(mobile, R.id.rightTextView);
		waitToast("修改成功");
		back(mobile, profile);
		// The new number shows both on the profile and in the server's record.
		assertEquals(newPhone, text(profile, R.id.mine_profile_mobilePhone));
		assertEquals(newPhone, app().getYonghu().getData().getShoujihm());
		assertTrue(app().autoLogin().isValidate()); // the session renews under the new number

		// log out: asked first, then the login screen
		click(profile, R.id.mine_profile_logout_btn);
		// Logout asks first. Its positive button ends the session, finishes the profile screen and
		// starts the login screen.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage());
		tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(app().isLogined());
		assertTrue(profile.isFinishing());
		assertTrue(next(profile) instanceof LoginActivity);
	}

	@Test
	public void profileEditRules() throws Exception {
		String phone = loginNewUser();
		MineProfileActivity profile = profile(mineTab(), phone);

		// the nick: at most 64, spaces around it trimmed
		click(profile, R.id.mine_profile_nick_layout);
		Activity nick = next(profile);
		// 65 characters are one over the limit; they are refused with a toast and the screen stays
		// open.
		type(nick, R.id.mine_profile_midify_nick, x(65, "x"));
		click(nick, R.id.rightTextView);
		assertEquals("昵称长度不能超过64个字", toast());
		// Two spaces on each side make 68 characters, yet the nick is accepted. So trimming
		// happens before the length check, and the stored nick is exactly 64 characters.
		type(nick, R.id.mine_profile_midify_nick, "  " + x(64, "x") + "  ");
		click(nick, R.id.rightTextView);
		back(nick, profile);
		assertEquals(x(64, "x"), text(profile, R.id.mine_profile_nick));

		// the e-mail: length first, then its form; empty clears it
		click(profile, R.id.mine_profile_email_layout);
		Activity email = next(profile);
		// 21 letters plus the 12 characters of @example.com make 33, one over 32, so the length
		// toast comes before any form check.
		type(email, R.id.mine_profile_midify_email, x(21, "a") + "@example.com");
		click(email, R.id.rightTextView);
		assertEquals("邮箱长度不能超过32个字", toast());
		// Within the length limit but with no dot after the @, the form check refuses it.
		type(email, R.id.mine_profile_midify_email, "xm@example");
		click(email, R.id.rightTextView);
		assertEquals("邮箱格式错误", toast());
		assertFalse(email.isFinishing());
		// An empty address is accepted and clears the e-mail, as the empty value read back below
		// shows.
		type(email, R.id.mine_profile_midify_email, "");
		click(email, R.id.rightTextView);
		back(email, profile);

		// a birthday after today is refused
		click(profile, R.id.mine_profile_birthday_layout);
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) + 1 - 1900);
		// The year wheel is set to next year minus 1900, a date after today. The refusal leaves
		// the birthday empty, since it was never set.
		tap(wheels.findViewById(R.id.submit));
		assertEquals("出生日期不能大于今天", toast());
		assertEquals("", text(profile, R.id.mine_profile_birthday));

		// a gallery that brings nothing back: the next pick goes through the document picker
		click(profile, R.id.mine_profile_avatar_layout);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_take_ImagePick));
		// The first gallery pick is an ACTION_PICK; answering RESULT_OK with no data draws the
		// error toast.
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals("无法获取相片，请重试", toast());
		click(profile, R.id.mine_profile_avatar_layout);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_take_ImagePick));
		// After that failure, the next pick is a chooser whose EXTRA_INTENT is ACTION_GET_CONTENT.
		// It is answered with a file URI to a real picture, and the crop request that follows is
		// answered like the camera's.
		pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File photo = new File(profile.getCacheDir(), "photo.png");
		picture(photo, 0xcc3366);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		answer(profile, "com.android.camera.action.CROP", 0x66cc33);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());

		click(profile, R.id.rightTextView);
		waitUntil(profile::isFinishing);
		// The empty e-mail and birthday are stored as empty strings.
		Yonghu y = app().getYonghu().getData();
		assertEquals(x(64, "x"), y.getNicheng());
		assertEquals("", y.getDianziyx());
		assertEquals("", y.getShengri());
		assertTrue(y.getTouxiang().length() > 0);

		// a session the server no longer knows: no profile comes, so its rows change nothing
		app().setStringPreference("j_token", "expired-token");
		// With a token the server refuses, loading the freshly started profile ends the login, as
		// the wait shows. Its logout dialog is dismissed so the click below reaches the screen.
		MineProfileActivity stale = start(MineProfileActivity.class);
		waitUntil(() -> !app().isLogined());
		com.obvatia.app.util.UIUtil.dismissLogoutDialog();
		click(stale, R.id.mine_profile_birthday_layout);
		// With no profile loaded, the birthday row opens no dialog: the latest dialog is not
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void phoneAndPasswordRules() throws Exception {
		// The first account's number is kept as one that is already registered. The second account
		// is the one logged in for the rest of the test.
		String taken = loginNewUser();
		String phone = loginNewUser();
		MineProfileActivity profile = profile(mineTab(), phone);

		click(profile, R.id.mine_profile_mobilePhone_layout);
		Activity mobile = next(profile);
		// Each case is a number and the toast it draws, checked in turn: empty, seven digits, the
		// account's own number, and a fresh valid number with no code yet.
		String[][] phones = { { "", "请输入手机号码" }, { "1380013", "手机号码错误" }, { phone, "新号码和旧号码相同，无需修改" },
				{ newPhone(), "请输入验证码" } };
		for (String[] c : phones) {
			type(mobile, R.id.mine_profile_midify_mobilephone, c[0]);
			click(mobile, R.id.rightTextView);
			assertEquals(c[1], toast());
		}
		// the server's answers: a number already registered, a wrong code
		type(mobile, R.id.mine_profile_midify_mobilephone, taken);
		// The validate button asks the server for a code. For a registered number, the server's
		// refusal arrives as a toast.
		click(mobile, R.id.mine_profile_midify_validate_btn);
		waitToast("该手机号已注册");
		// the screen opened again while the code's countdown runs, and after it ended: the number is back in its field
		mobile.onBackPressed();
		click(profile, R.id.mine_profile_mobilePhone_layout);
		mobile = next(profile);
		assertEquals(taken, text(mobile, R.id.mine_profile_midify_mobilephone));
		assertTrue(text(mobile, R.id.mine_profile_midify_validate_btn).endsWith("秒后重新获取"));
		// 61 seconds of looper time run the countdown out, and the button's text is restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(mobile, R.id.mine_profile_midify_validate_btn));
		mobile.onBackPressed();
		// Reopened after the countdown, the button is back to its starting text and enabled.
		click(profile, R.id.mine_profile_mobilePhone_layout);
		mobile = next(profile);
		assertEquals("获取验证码", text(mobile, R.id.mine_profile_midify_validate_btn));
		assertTrue(mobile.findViewById(R.id.mine_profile_midify_validate_btn).isEnabled());
		type(mobile, R.id.mine_profile_midify_mobilephone, newPhone());
		// A wrong code is refused by the server. The screen stays open and the stored number is
		// unchanged.
		type(mobile, R.id.mine_profile_midify_msgcode, "123456");
		click(mobile, R.id.rightTextView);
		waitToast("验证码错误或已过期");
		assertFalse(mobile.isFinishing());
		assertEquals(phone, app().getYonghu().getData().getShoujihm());

		click(profile, R.id.mine_profile_midifypwd_layout);
		Activity pwd = next(profile);
		// Each case is the new password, its confirmation, the code and the expected toast: empty,
		// 5 characters, 21 characters, a mismatch, then a matching 6 with no code. This puts the
		// length bounds at 6 and 20.
		String[][] pwds = { { "", "", "", "输入新密码" }, { "abc12", "abc12", "", "密码不少于6位" }, { x(21, "a"), x(21, "a"), "", "密码不超过20位" },
				{ "abcdef", "abcdeg", "", "新密码和确认密码不匹配" }, { "abcdef", "abcdef", "", "请输入验证码" } };
		for (String[] c : pwds) {
			type(pwd, R.id.mine_profile_midify_pwd_new1, c[0]);
			type(pwd, R.id.mine_profile_midify_pwd_new2, c[1]);
			type(pwd, R.id.mine_profile_midify_pwd_msgcode, c[2]);
			click(pwd, R.id.mine_profile_modify_pwd_save_btn);
			assertEquals(c[3], toast());
		}
		// The last case's passwords stay typed and only a wrong code is added. The server refuses
		// it, so the original password still logs in.
		type(pwd, R.id.mine_profile_midify_pwd_msgcode, "123456");
		click(pwd, R.id.mine_profile_modify_pwd_save_btn);
		waitToast("验证码错误或已过期");
		assertFalse(pwd.isFinishing());
		assertTrue(app().login(phone, "secret123").isValidate());

		// log out, then cancelled: still logged in
		click(profile, R.id.mine_profile_logout_btn);
		// The negative button cancels: the user stays logged in and the profile stays open.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(app().isLogined());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void mineTabLoggedOut() throws Exception {
		// With no login, opening the mine tab starts the login screen by itself.
		ContentActivity home = mineTab();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertTrue(next(home) instanceof LoginActivity);
		// back from the login screen, the mine tab again: its data is refused, the login screen follows
		LinearLayout tabs = (LinearLayout) ((ViewGroup) home.findViewById(R.id.main_tab_indicator)).getChildAt(0);
		// Back on the tab, its request is refused and a dialog asks the user to log in again. Its
		// positive button starts the login screen.
		tap(tabs.getChildAt(4));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("登录已失效，请重新登录", shadowOf(d).getMessage());
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(next(home) instanceof LoginActivity);
		// a tap on its rows does the same, and closes the main screen
		click(home, R.id.fragment_mine_user_login_layout);
		assertTrue(next(home) instanceof LoginActivity);
		assertTrue(home.isFinishing());
	}

	// Settings -------------------------------------------------------------------------------------

	@Test
	public void settingsJob() throws Exception {
		loginNewUser();
		ContentActivity home = mineTab();

		// use directions: the help page the system parameters name
		waitUntil(() -> app().getParameters().getShiyongsmurl() != null);
		// The wait makes sure the parameters have arrived before the help row is clicked. The
		// address the web view loaded is then fetched, to show it is the help page.
		click(home, R.id.fragment_mine_option_illustration_layout);
		Activity help = next(home);
		String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://app.example:80/ris/shiyongsm.html", url);
		assertTrue(com.obvatia.app.util.HttpDoGet.doGet(url, null).contains("使用说明"));

		// The settings screen opens from the main screen's right image button.
		click(home, R.id.rightImageView);
		Activity settings = next(home);

		// pinned indicators: one optional pinned, one pinned let go, saved
		click(settings, R.id.mine_setting_index_layout);
		MineSettingIndexActivity index = (MineSettingIndexActivity) next(settings);
		StickyListHeadersListView sticky = ((PullToRefreshStickyListView) index.findViewById(R.id.mine_setting_index_Listview)).getRefreshableView();
		ListView lv = sticky.getWrappedList();
		// The index list wraps a plain ListView. The wait needs that list's adapter set and all 16
		// entries loaded.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 16);
		assertTrue(indicators(sticky).startsWith("置顶指标:谷丙转氨酶 置顶指标:谷草转氨酶 置顶指标:乙肝病毒DNA 可选指标:γ-谷氨酰转肽酶 "));
		// clickRow skips the wrapped list's headers. Item 3, the first optional indicator, is
		// pinned at the end of the pinned group. Item 0, the first pinned indicator, is then let
		// go and moves to the optional group.
		clickRow(lv, 3);
		clickRow(lv, 0);
		assertTrue(indicators(sticky).startsWith("置顶指标:谷草转氨酶 置顶指标:乙肝病毒DNA 置顶指标:γ-谷氨酰转肽酶 可选指标:碱性磷酸酶 "));
		assertTrue(indicators(sticky).contains("可选指标:谷丙转氨酶 "));
		click(index, R.id.rightTextView);
		waitUntil(index::isFinishing);
		// Saving returns RESULT_OK. The server's pinned list comes back in on-screen order,
		// without the indicator that was let go.
		assertEquals(Activity.RESULT_OK, shadowOf(index).getResultCode());
		ArrayList<String> pinned = new ArrayList<>();
		for (com.obvatia.app.data.Zhibiao z : app().listZhidingszlb().getData().get("zhidingzblb")) {
			pinned.add(z.getZhibiaobh());
		}
		assertEquals(java.util.Arrays.asList("AST", "HBV-DNA", "GGT"), pinned);

		// about: the version, feedback sent to the server, the terms, the rating page
		click(settings, R.id.mine_setting_about_layout);
		Activity about = next(settings);
		assertEquals("for Android 1.0", text(about, R.id.mine_setting_about_appversion));
		click(about, R.id.mine_setting_about_suggestion_layout);
		Activity feedback = next(about);
		type(feedback, R.id.mine_setting_suggestion_txt, "希望增加用药统计");
		// The count taken before the submission lets exactly one more answered request show that
		// the feedback went out.
		long sent = served("POST /ris/yonghu/addJianyifk/ 200");
		click(feedback, R.id.rightTextView);
		waitToast("提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());
		assertEquals(sent + 1, served("POST /ris/yonghu/addJianyifk/ 200"));
		click(about, R.id.mine_setting_about_service_layout);
		Activity terms = next(about);
		// The terms load from the app's assets, not from the server.
		assertEquals("file:///android_asset/license.html", shadowOf((WebView) terms.findViewById(R.id.user_license)).getLastLoadedUrl());
		click(about, R.id.mine_setting_about_evaluate_layout);
		// Rating starts an ACTION_VIEW intent. Its address is fetched to check that it leads to
		// the rating page.
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertTrue(com.obvatia.app.util.HttpDoGet.doGet(rate.getDataString(), null).contains("应用评价"));
	}

	@Test
	public void settingsRules() throws Exception {
		loginNewUser();
		// The feedback screen is started directly. An empty entry and 513 characters are refused;
		// 512 is sent, closes the screen and adds one answered request.
		MineSettingSuggestionActivity feedback = start(MineSettingSuggestionActivity.class);
		long sent = served("POST /ris/yonghu/addJianyifk/ 200");
		String[][] cases = { { "", "请输入您的反馈意见" }, { x(513, "意"), "反馈意见不能超过512个字" }, { x(512, "意"), "提交成功，感谢您的反馈" } };
		for (String[] c : cases) {
			type(feedback, R.id.mine_setting_suggestion_txt, c[0]);
			click(feedback, R.id.rightTextView);
			waitToast(c[1]);
		}
		assertTrue(feedback.isFinishing());
		assertEquals(sent + 1, served("POST /ris/yonghu/addJianyifk/ 200"));

		// every pinned indicator let go: "无" stands under the pinned ones, and none are saved
		MineSettingIndexActivity index = start(MineSettingIndexActivity.class);
		StickyListHeadersListView sticky = ((PullToRefreshStickyListView) index.findViewById(R.id.mine_setting_index_Listview)).getRefreshableView();
		waitUntil(() -> sticky.getAdapter().getCount() == 16);
		// Row 0 always holds the first pinned indicator, so three taps there let go all three in
		// turn.
		for (int i = 0; i < 3; i++) {
			clickRow(sticky.getWrappedList(), 0);
		}
		assertTrue(indicators(sticky).startsWith("置顶指标:无 可选指标:"));
		// The count of 17 expected after tapping the placeholder is the 16 indicators plus that
		// row, so the tap moves nothing.
		clickRow(sticky.getWrappedList(), 0);
		assertEquals(17, sticky.getAdapter().getCount());
		click(index, R.id.rightTextView);
		waitUntil(index::isFinishing);
		// Saving with nothing pinned leaves the server's list empty.
		assertTrue(app().listZhidingszlb().getData().get("zhidingzblb").isEmpty());
	}

	static String indicators(StickyListHeadersListView sticky) {
		// Pairs each position's section header text with its row text as header:row followed by a
		// space, so a startsWith check covers both order and grouping. The adapter returns a
		// header view for every position, so every row gets its prefix.
		StringBuilder sb = new StringBuilder();
		se.emilsjolander.stickylistheaders.StickyListHeadersAdapter a = sticky.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(((TextView) a.getHeaderView(i, null, sticky)).getText()).append(':')
					.append(((TextView) a.getView(i, null, sticky)).getText()).append(' ');
		}
		return sb.toString();
	}
}
