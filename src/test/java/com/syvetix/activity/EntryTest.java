/*
 * Drives the entry screens through Robolectric: the welcome buttons, login and registration. Each
 * test checks which activity is started next, which toast is shown, and what the app leaves in its
 * cache under "userinfo" and "share_count". The login and register tests go through the test
 * server. They read back the check code it issued and the account it stored. Requests wrapped in
 * serverDown must start nothing and cache nothing.
 */
package com.syvetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Welcome, log in, and register. */
public class EntryTest extends AppTestCase {

	@Test
	public void welcomeOpensLoginAndRegist() {
		WelcomeStartActivity welcome = start(WelcomeStartActivity.class, null);
		// clickStarts gives the Intent that the click started, and its component names the target
		// activity.
		assertEquals(LoginActivity.class.getName(), clickStarts(welcome, R.id.btn_login).getComponent().getClassName());
		assertEquals(RegistActivity.class.getName(), clickStarts(welcome, R.id.btn_regist).getComponent().getClassName());
	}

	@Test
	public void loginCachesUserAndOpensMain() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.telephone_number, "13800000000");
		type(login, R.id.password, "123456");
		click(login.getWindow().getDecorView(), R.id.login_login);
		// The login answer arrives asynchronously, so the test waits for the activity to finish
		// before it looks for the started MainActivity.
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The cached "userinfo" string is a JSON object whose own "userinfo" key holds the user
		// fields.
		JSONObject userinfo = new JSONObject(cache().getAsString("userinfo")).getJSONObject("userinfo");
		assertEquals("小明", userinfo.getString("u_nickName"));
		// A successful login also stores a share count of "0".
		assertEquals("0", cache().getAsString("share_count"));
	}

	@Test
	public void loginRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.telephone_number, "13800000000");
		type(login, R.id.password, "wrong");
		click(login.getWindow().getDecorView(), R.id.login_login);
		// A wrong password produces this toast, and the asserts below show that nothing is started
		// and nothing is cached.
		waitFor(() -> "用户名或密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(cache().getAsString("userinfo"));

		type(login, R.id.password, "123456");
		serverDown(() -> {
			click(login.getWindow().getDecorView(), R.id.login_login);
			// A count of 2 means one more toast appeared after the refusal toast, whatever its
			// text.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			return null;
		});
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(cache().getAsString("userinfo"));
	}

	@Test
	public void registerWithCheckCode() throws Exception {
		final RegistActivity regist = start(RegistActivity.class, null);
		final AutoCompleteTextView university = (AutoCompleteTextView) regist.findViewById(R.id.regist_university);
		university.setText("师范");
		// Typing a fragment fills the suggestion adapter, and exactly one known university
		// contains it.
		waitFor(() -> university.getAdapter().getCount() == 1);
		assertEquals("示例师范大学", university.getAdapter().getItem(0));

		ImageView send = (ImageView) regist.findViewById(R.id.btn_send_to_phone);
		send.performClick();	// no number yet: no code comes back, so the button can be pressed again
		// After the empty answer, the button keeps its unpressed drawable.
		waitFor(() -> shadowOf(send.getDrawable()).getCreatedFromResId() == R.drawable.btn_send_to_phone);
		type(regist, R.id.telephone_number, "13911112222");
		send.performClick();
		// This is asserted without waiting, so the drawable swaps to the "sent" image as part of
		// the click itself.
		assertEquals(R.drawable.allready_send_to_phone, shadowOf(send.getDrawable()).getCreatedFromResId());
		send.performClick();
		// A press while the code is out only shows this toast; the button stays in its sent state.
		assertEquals("手机验证码已发送", ShadowToast.getTextOfLatestToast());
		// The form must carry the exact code the server issued, so the test waits until one exists
		// for this number.
		waitFor(() -> server.checkCode("13911112222") != null);

		type(regist, R.id.password, "secret");
		type(regist, R.id.verification_code, server.checkCode("13911112222"));
		// The full university name must match one the server knows, or registration is refused.
		university.setText("示例师范大学");
		click(regist.getWindow().getDecorView(), R.id.btn_regist_regist);
		waitFor(() -> regist.isFinishing());
		Intent main = shadowOf(regist).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The server keeps the password as typed, and the app caches the new number as the
		// logged-in user.
		assertEquals("secret", server.user("13911112222").get("u_passWord"));
		assertTrue(cache().getAsString("userinfo").contains("13911112222"));
		assertEquals(0, Integer.parseInt(cache().getAsString("share_count")));
	}

	@Test
	public void registerWithoutTheServersAnswerStaysPut() throws Exception {
		RegistActivity regist = start(RegistActivity.class, null);
		type(regist, R.id.telephone_number, "13922223333");
		click(regist.getWindow().getDecorView(), R.id.btn_send_to_phone);
		// The private field checkcode_return is read by reflection, so the form is sent only after
		// the activity holds the same code the server issued.
		waitFor(() -> server.checkCode("13922223333") != null
				&& server.checkCode("13922223333").equals(ReflectionHelpers.getField(regist, "checkcode_return")));
		type(regist, R.id.password, "secret");
		type(regist, R.id.verification_code, server.checkCode("13922223333"));
		type(regist, R.id.regist_university, "示例师范大学");
		serverDown(() -> {
			click(regist.getWindow().getDecorView(), R.id.btn_regist_regist);
			// A failed registration shows the same toast as a refused login.
			waitFor(() -> "用户名或密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertNull(shadowOf(regist).getNextStartedActivity());
		assertNull(cache().getAsString("userinfo"));
	}

	@Test
	public void registerChecksEachField() throws Exception {
		RegistActivity regist = start(RegistActivity.class, null);
		// Each pass clicks register and then fills one more field with "1". The first three toasts
		// therefore name the empty field in turn: user name, password, code. On the fourth pass
		// all fields are filled, but "1" is not an issued code, so the toast says the code is
		// wrong.
		String[] toasts = { "用户名不能为空", "密码不能为空", "验证码不能为空", "验证码不正确" };
		int[] fields = { R.id.telephone_number, R.id.password, R.id.verification_code };
		for (int i = 0; i < toasts.length; i++) {
			click(regist.getWindow().getDecorView(), R.id.btn_regist_regist);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(regist, fields[i], "1");
			}
		}
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	/**
	 * Sets the text directly, without key events, so only text watchers see the change.
	 */
	static void type(android.app.Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
