package com.syvetix.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.syvetix.services.LoginService;
import com.syvetix.services.RegistService;
import com.syvetix.stubs.CourseServer;
import com.syvetix.utils.ACache;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs the app under Robolectric against the server replacement, which the test config.properties names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static CourseServer server;
	static int users = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = CourseServer.start(18765);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "18765");
		}
	}

	/** Runs the steps while the server can't be reached, then starts a fresh one on the same port. */
	static void serverDown(Callable<?> steps) throws Exception {
		server.stop();
		try {
			steps.call();
		} finally {
			server = CourseServer.start(18765);
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static ACache cache() {
		return ACache.get(app());
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Leaves in the cache what LoginActivity leaves for that user. */
	static void loggedIn(String userName, String passWord) {
		cache().put("userinfo", new LoginService().getUserInfo(userName, passWord, app()));
		cache().put("share_count", "0");
	}

	/** Registers a new user on the server through the app's RegistService and logs it in. */
	static String newUser() {
		String phone = "1370000" + String.format("%04d", ++users);
		RegistService regist = new RegistService();
		regist.getCheckCode(phone);
		regist.regist(phone, "pw", server.checkCode(phone), "示例理工大学");
		loggedIn(phone, "pw");
		return phone;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that a click on the view starts. */
	static Intent clickStarts(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
	}

	static void network(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}
}
