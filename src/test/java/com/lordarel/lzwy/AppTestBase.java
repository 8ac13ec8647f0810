package com.lordarel.lzwy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.activity.WelcomeActivity;
import com.lordarel.managerlz.R;

import java.time.Duration;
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

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The colour of a shown picture's corner, 0 when it shows no bitmap. */
	public static int pixel(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	/** The data rows a pull-to-refresh list shows (-1 before its first load). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	/** The title of a data row of a pull-to-refresh list. */
	public static String title(ListView list, int row) {
		return text(list.getAdapter().getView(row + 1, null, list), R.id.title);
	}

	/** Lets 100 ms of the main thread's time pass, a frame or so. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to its top (down) or bottom and drags a finger past the threshold there. */
	public static void pull(PullToRefreshListView p, boolean down) {
		ListView list = p.getRefreshableView();
		frame();
		while (list.canScrollVertically(down ? -1 : 1)) {
			list.scrollListBy(down ? -200 : 200);
		}
		long t = SystemClock.uptimeMillis();
		float from = down ? 50 : 350, to = down ? 350 : 50;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, to, 0));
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
