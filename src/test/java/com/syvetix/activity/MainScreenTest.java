/*
 * Exercises the main screen and where it leads. That covers the course grid and bottom tabs, the
 * intelligence list, the sliding my-center menu with its profile, avatar picking and upload,
 * sharing to the timeline, and the buttons to settings and the profile editor. Most tests log in a
 * seeded account or one made by newUser, start MainActivity through main(), and then compare views
 * with what the test server returns or holds afterwards. The profile asserts rely on main()
 * waiting until the menu's profile has arrived.
 */
package com.syvetix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvetix.utils.ACache;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Courses and tabs, intelligence, my center, avatar, share, and the way to settings and the profile. */
public class MainScreenTest extends AppTestCase {

	/**
	 * Returns only once the account field has text and the department spinner has at least one
	 * entry. That is the sign the profile request has been answered.
	 */
	static MainActivity main() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		waitFor(() -> ((TextView) main.findViewById(R.id.person_info_improve_account)).length() > 0
				&& ((Spinner) main.findViewById(R.id.person_info_improve_department)).getCount() > 0);
		return main;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void coursesFillTheGridAndOpenTheirChapters() throws Exception {
		loggedIn("13800000000", "123456");
		MainActivity main = main();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.course_all_list);
		// Three courses are expected. The item at position 2 carries drawable t2 under its "name"
		// key, so the grid's image comes from the position, not from the server.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals(R.drawable.t2, ((Map<?, ?>) grid.getAdapter().getItem(2)).get("name"));
		// This clicks position 1, the second course. Its id "102" and its name must travel as the
		// "c_id" and "c_name" extras.
		grid.performItemClick(null, 1, 1);
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("102", course.getStringExtra("c_id"));
		assertEquals("大学物理", course.getStringExtra("c_name"));

		// The task tab selects page 2 of the pager. It shows the pressed task logo and title
		// colour and turns the course logo back to normal.
		click(main.getWindow().getDecorView(), R.id.main_bottom_task);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals(R.drawable.task_pressed, drawableOf(main, R.id.main_bottom_task_logo));
		assertEquals(R.drawable.course_normal, drawableOf(main, R.id.main_bottom_course_logo));
		assertEquals(main.getResources().getColor(R.color.course_bottom_pressed),
				((TextView) main.findViewById(R.id.main_bottom_task_title)).getCurrentTextColor());
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, as the Robolectric shadow
	 * records it.
	 */
	static int drawableOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void intelligenceListsTheServersEntries() throws Exception {
		loggedIn("13800000000", "123456");
		// This starts the activity directly instead of through main(), because the list does not
		// depend on the profile.
		MainActivity main = start(MainActivity.class, null);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.intelligence_all_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Each entry map uses keys "1" to "4" for image, author, title and the points text. An
		// entry with a photo holds a downloaded Bitmap under "1", while one without falls back to
		// R.drawable.photo.
		Map<?, ?> withPhoto = (Map<?, ?>) list.getAdapter().getItem(0);
		assertTrue(withPhoto.get("1") instanceof Bitmap);
		assertEquals("学霸张", withPhoto.get("2"));
		assertEquals("[计算机学院][高等数学]期末重点整理", withPhoto.get("3"));
		assertEquals("使用5积分查看详情", withPhoto.get("4"));
		Map<?, ?> plain = (Map<?, ?>) list.getAdapter().getItem(2);
		assertEquals(R.drawable.photo, plain.get("1"));
		assertEquals("[数学学院]线性代数答疑时间", plain.get("3"));
	}

	@Test
	public void myCenterShowsAndSavesTheProfile() throws Exception {
		// Records any uncaught exception instead of losing it. The handler is restored before the
		// assert, so a failure here does not leave it installed for later tests.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		serverDown(() -> {
			MainActivity early = start(MainActivity.class, null);	// its profile never comes
			// This opens the menu of an activity whose profile is still missing; the crash check
			// below covers that case.
			click(early.getWindow().getDecorView(), R.id.course_all_my_center);
			return null;
		});
		// A freshly registered user gets its phone number as nickname, which the nickname assert
		// relies on.
		String phone = newUser();
		MainActivity main = main();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
		assertEquals(phone, text(main, R.id.my_center_nickname));
		assertEquals("示例理工大学", text(main, R.id.person_info_improve_university));
		Adapter departments = ((Spinner) main.findViewById(R.id.person_info_improve_department)).getAdapter();
		assertEquals("外国语学院", departments.getItem(2));

		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
		// A positive scrollX means the menu starts scrolled out of view. The toggle click plus two
		// seconds of main-looper time let the scroll settle at 0, which is open.
		assertTrue(menu.getScrollX() > 0);
		click(main.getWindow().getDecorView(), R.id.course_all_my_center);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, menu.getScrollX());
		// Opening the menu sends the profile: the new user's department becomes the spinner's
		// current entry.
		waitFor(() -> "计算机学院".equals(server.user(phone).get("u_departMentName")));

		((TextView) main.findViewById(R.id.person_info_improve_grade)).setText("2016");
		((Spinner) main.findViewById(R.id.person_info_improve_department)).setSelection(1, false);
		// Lets the spinner's selection callback run before the touch that sends the edits.
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// A touch down on the opened menu sends the edited grade and department (index 1). The
		// test waits until the server holds both.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor(() -> "2016".equals(server.user(phone).get("u_grade")));
		assertEquals("数学学院", server.user(phone).get("u_departMentName"));
	}

	@Test
	public void avatarIsCroppedSavedAndUploaded() throws Exception {
		String phone = newUser();
		MainActivity main = main();
		// The photo's click listener is set only after loading, so clicking earlier would do
		// nothing.
		waitFor(() -> main.findViewById(R.id.my_center_photo).hasOnClickListeners());
		click(main.getWindow().getDecorView(), R.id.my_center_photo);
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pickPhotoBtn).performClick();
		// The pick button must dismiss the popup before starting the gallery pick.
		assertTrue(!popup.isShowing());
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// Returning a picked content URI makes the activity ask for a crop. Returning a 30×30 red
		// bitmap under "data" then completes it.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast()));
		byte[] saved = Files.readAllBytes(new File(main.getFilesDir(), "temphead.jpg").toPath());
		// The bytes written to temphead.jpg must equal the server's stored avatar, so the upload
		// sends that file unchanged.
		assertArrayEquals(saved, server.avatar(phone));

		MainActivity again = main();
		// A second activity must load the uploaded avatar back into the photo view.
		waitFor(() -> ((ImageView) again.findViewById(R.id.my_center_photo)).getDrawable() != null);
	}

	@Test
	public void shareGoesToTheTimeline() throws Exception {
		loggedIn("13800000000", "123456");
		MainActivity main = main();
		// Cleared first, so the assertions see only the request made by this click.
		WXAPIFactory.lastRequest = null;
		click(main.getWindow().getDecorView(), R.id.course_all_share);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastRequest.scene);
		assertNotNull(WXAPIFactory.lastRequest.message.description);
	}

	@Test
	public void menuOpensSettingsAndProfileThatSaves() throws Exception {
		String phone = newUser();
		MainActivity main = main();
		assertEquals(PersonInfoSetupActivity.class.getName(),
				clickStarts(main, R.id.my_center_setup).getComponent().getClassName());
		Intent improve = clickStarts(main, R.id.my_center_person_info);
		// The profile intent carries the logged-in password, which for a newUser account is "pw".
		assertEquals("pw", improve.getStringExtra("u_passWord"));

		PersonInfoImproveActivity profile = start(PersonInfoImproveActivity.class, improve);
		Spinner department = (Spinner) profile.findViewById(R.id.person_info_improve_department);
		// Waits until the spinner holds all three departments and the account field shows this
		// user, so the save below carries a loaded profile.
		waitFor(() -> department.getCount() == 3 && text(profile, R.id.person_info_improve_account).equals(phone));
		((TextView) profile.findViewById(R.id.person_info_improve_nickname)).setText("新昵称");
		((TextView) profile.findViewById(R.id.person_info_improve_specialty)).setText("统计");
		// Index 2 is the department asserted earlier as "外国语学院", and the server must end up
		// holding it.
		department.setSelection(2, false);
		click(profile.getWindow().getDecorView(), R.id.person_info_improve);
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> user = server.user(phone);
		assertEquals("新昵称", user.get("u_nickName"));
		assertEquals("统计", user.get("u_specialty"));
		assertEquals("外国语学院", user.get("u_departMentName"));
		// A key that was never put reads back as null.
		assertEquals(null, ACache.get(profile).getAsString("never put"));
	}
}
