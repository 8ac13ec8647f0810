package com.lordarel.lzwy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarel.lzwy.activity.WelcomeActivity;
import com.lordarel.managerlz.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zhwyint.StubServer;

/** Starts the stub server for each test, points the app at it, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("zhwyint.url", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper while the app's threads work, until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The text of the newest toast, a plain one or MyToast's custom view; null when none. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.tvToastText);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast with this text. */
	public static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(toast()));
	}

	/** The activity that "from" started next, asserted to be of the given class, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the launcher, lets the splash run out, and builds and shows the screen it opens. */
	public static Activity afterSplash() throws Exception {
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		String next = shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName();
		return next(welcome, Class.forName(next).asSubclass(Activity.class));
	}

	/** Saves a login as MainActivity does after the login and community choice. */
	public static void saveLogin(String userid, String commid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
				.putString("userid", userid).putString("commid", commid).commit();
	}
}
