/*
 * Drives the screens reached after a login through Robolectric against the stub server from the
 * shared test base: the main screen's newest-rows list, its two slide-in menus, the contacts book,
 * the profile picture flow and the house inspection tabs. Data another user would add is put on
 * the server with plain HTTP calls before or during a test. Results are then read back from the
 * views or from the server's record of requests, parameters and uploads. Loads run in the
 * background, so tests poll with waitUntil instead of asserting at once.
 */
package com.lordarel.lzwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.activity.HouseCreateActivity;
import com.lordarel.lzwy.activity.HouseListActivity;
import com.lordarel.lzwy.activity.MainActivity;
import com.lordarel.lzwy.activity.NoticeListActivity;
import com.lordarel.lzwy.activity.RepairListActivity;
import com.lordarel.lzwy.activity.SettingActivity;
import com.lordarel.lzwy.activity.SingleImageShowActivity;
import com.lordarel.lzwy.activity.TelContantsActivity;
import com.lordarel.lzwy.activity.UserInfoActivity;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen after a login, its menus and contacts, the profile, and the house inspection. */
public class MainScreenTest extends AppTestBase {

	/** MainActivity as SelectHomeActivity opens it for 李秀兰 (工程部) in her second community, 翠湖苑. */
	private MainActivity loggedIn() throws Exception {
		// The extras are a one-element JSON array with the user record, the phone, the password
		// and num 1, which the first test ties to community 102 and its name in the title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("data", new JSONArray().put(server.user("13800000002")).toString())
				.putExtra("tel", "13800000002").putExtra("pwd", "654321").putExtra("num", 1);
		// setup() runs create, start, resume and visible, so the screen's loads have already begun
		// when the activity is returned.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Adds data through the stub server's own calls, as another user of the app would. */
	private void call(String act, String... params) throws Exception {
		// Appends each following pair as &name=value, so params must come in name/value pairs; an
		// odd count throws on the last name. Only values are URL-encoded as UTF-8, e.g.
		// call("x?act=a", "commid", "102") requests baseUrl + "x?act=a&commid=102".
		StringBuilder url = new StringBuilder(server.baseUrl() + act);
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// Reading the whole body waits for the server's full reply, so the data is in place before
		// the screen asks for it.
		try (InputStream in = new URL(url.toString()).openStream()) {
			in.readAllBytes();
		}
	}

	private static String started(Activity from) {
		// getNextStartedActivity pops the intent, so each call consumes one; null means nothing
		// was started since the last call.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** A finger's quick drag on the view; on the screen's decor view it reaches the activity as the window hands it on. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		// All four events share one down time and are spaced 15 ms apart: DOWN at the start, MOVE
		// halfway, MOVE and UP at the end, e.g. drag(v, 100, 10, 100, 300) touches y = 10, 155,
		// 300, 300.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] at = { 0, 0.5f, 1, 1 };
		for (int i = 0; i < 4; i++) {
			MotionEvent ev = MotionEvent.obtain(t, t + 15 * i, actions[i], x0 + (x1 - x0) * at[i], y0 + (y1 - y0) * at[i], 0);
			view.dispatchTouchEvent(ev);
			// Each obtained event goes back to MotionEvent's pool once dispatched.
			ev.recycle();
		}
	}

	private static void fling(MainActivity main, float x0, float x1) {
		// x0 < x1 drags rightward and x0 > x1 leftward, both at y = 300 across the window.
		drag(main.getWindow().getDecorView(), x0, 300, x1, 300);
	}

	@Test
	public void mainScreenShowsLoginAndNewestRowsOpensThemAndReloads() throws Exception {
		// The notice is added before the screen starts, so the first index load already includes
		// it.
		call("infomgt.do?act=addnotice", "commid", "102", "userid", "1003", "typeid", "10000004", "subtypeid", "201",
				"title", "停水通知", "message", "明天停水", "publishtime", "2024-06-05");
		MainActivity main = loggedIn();
		assertEquals("翠湖苑", text(main, R.id.center));
		assertEquals("李秀兰", text(main, R.id.name));
		assertEquals("工程部", text(main, R.id.deptname));
		assertEquals("102", PreferencesUtils.getString(main, "commid"));
		final ImageView icon = (ImageView) main.findViewById(R.id.icon);
		// The head picture arrives asynchronously, so the icon is polled until its pixel matches.
		waitUntil(() -> pixel(icon) == 0xFFCC3366);

		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		// The index request carries the logged-in user's id and the community the screen saved to
		// preferences.
		assertEquals("1002", server.lastParams("getIndex").get("userid"));
		assertEquals("102", server.lastParams("getIndex").get("commid"));
		// Position 1 is the notice row and position 2 the report row.
		View notice = list.getAdapter().getView(1, null, list), report = list.getAdapter().getView(2, null, list);
		assertEquals("公告通知", text(notice, R.id.top));
		assertEquals("明天停水", text(notice, R.id.title));
		assertEquals("赵师傅", text(notice, R.id.content));
		assertEquals("06-05 00:00", text(notice, R.id.time));
		assertEquals("报修管理", text(report, R.id.top));
		assertEquals("1", text(report, R.id.count));
		assertEquals("2栋电梯按钮失灵", text(report, R.id.title));
		// While the left menu is open, a row click starts nothing; clicking the dim overlay closes
		// the menu, and the same click then opens the notice list.
		main.findViewById(R.id.left).performClick();
		list.performItemClick(notice, 1, 0);
		assertNull(started(main));
		main.findViewById(R.id.bottom).performClick();
		list.performItemClick(notice, 1, 0);
		assertEquals(NoticeListActivity.class.getName(), started(main));
		list.performItemClick(report, 2, 0);
		assertEquals(RepairListActivity.class.getName(), started(main));

		// A second report sent after the first load only shows after a pull-down, when the report
		// row's count goes from 1 to 2 and its title becomes the new message.
		call("infomgt.do?act=publishreport", "commid", "102", "userid", "1004", "message", "车库漏水", "issendsms", "1");
		// Dragging 290 px down from near the top of the list triggers its pull-to-refresh.
		drag(pull, 100, 10, 100, 300);
		waitUntil(() -> "车库漏水".equals(text(list.getAdapter().getView(2, null, list), R.id.title)));
		assertEquals("2", text(list.getAdapter().getView(2, null, list), R.id.count));
	}

	@Test
	public void failedLoadShowsToast() throws Exception {
		// Community 999 is one the test expects the index load to fail for, shown as a timeout
		// toast.
		saveLogin("1002", "999");
		PullToRefreshListView pull = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listview);
		waitForToast("数据加载超时，请检查网络环境！");
		waitUntil(() -> { // a failed pull ends its refresh, so the next pull loads again
			pull(pull, true);
			// The count includes the first load, so reaching 3 needs at least two pulls that each
			// sent a new request.
			return server.requests().stream().filter(r -> r.contains("act=getIndex")).count() >= 3;
		});
	}

	@Test
	public void replyAfterTheScreenIsGoneIsDropped() throws Exception {
		saveLogin("1002", "102");
		// The screen is torn down straight away, while its load may still be running on a
		// background thread.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// Waits until no thread whose class is nested in MainActivity is alive, then drains the
		// main looper so any reply it posted runs against the destroyed screen; the test passes
		// when nothing throws.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(MainActivity.class.getName())));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menusOpenCloseAndOpenTheirScreens() throws Exception {
		saveLogin("1002", "102");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View left = main.findViewById(R.id.left_menu), right = main.findViewById(R.id.right_menu), dim = main.findViewById(R.id.bottom);
		main.findViewById(R.id.left).performClick();
		// An open menu shows the dim overlay too; closing sets both to INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, dim.getVisibility());
		dim.performClick();
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, dim.getVisibility());
		// A rightward drag opens the left menu; a leftward drag first closes an open left menu,
		// and a second one opens the right menu.
		fling(main, 20, 300);
		assertEquals(View.VISIBLE, left.getVisibility());
		fling(main, 300, 20);
		assertEquals(View.INVISIBLE, left.getVisibility());
		fling(main, 300, 20);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(View.VISIBLE, dim.getVisibility());
		dim.performClick();
		assertEquals(View.INVISIBLE, right.getVisibility());

		main.findViewById(R.id.left).performClick();
		// ids and screens are parallel arrays: each clicked action must start its matching
		// activity.
		int[] ids = { R.id.action1, R.id.action2, R.id.action5, R.id.user };
		Class<?>[] screens = { NoticeListActivity.class, RepairListActivity.class, SettingActivity.class, UserInfoActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
		}
		// action3 and action4 start nothing; each shows an alert with the in-development message,
		// dismissed before the next click.
		for (int id : new int[] { R.id.action3, R.id.action4 }) {
			main.findViewById(id).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("此功能正在开发中...", shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
		assertNull(started(main));

		// Back runs through three states: close the open menu, then show the press-again toast,
		// then finish.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void contactsListDepartmentsStaffAndDial() throws Exception {
		saveLogin("1002", "102");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.right_list);
		// Two department groups are expected once the contacts load, and the same list is cached
		// in the information preference.
		waitUntil(() -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("102", server.lastParams("getDeptUserList").get("commid"));
		assertTrue(PreferencesUtils.getString(main, "information").contains("陈保安"));
		fling(main, 300, 20);
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_menu).getVisibility());
		// Group headers show the department name with its staff count in parentheses.
		assertEquals("工程部(2)", text(menu.getExpandableListAdapter().getGroupView(0, false, null, menu), R.id.contact));
		assertEquals("保安部(1)", text(menu.getExpandableListAdapter().getGroupView(1, false, null, menu), R.id.contact));
		menu.expandGroup(1);
		View person = menu.getExpandableListAdapter().getChildView(1, 0, true, null, menu);
		assertEquals("陈保安\ntel:13800000004", text(person, R.id.contact));
		// With group 0 collapsed and group 1 expanded, flat position 2 is group 1's first child:
		// group 0, group 1, then the child.
		menu.performItemClick(person, 2, 0);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("tel:13800000004"), dial.getData());

		// ibBackR opens the full contacts book; there, with group 0 expanded, flat position 2 is
		// its second child (group 0, child 0, child 1), and the row dials with ACTION_DIAL.
		main.findViewById(R.id.ibBackR).performClick();
		TelContantsActivity book = next(main, TelContantsActivity.class);
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.right_list);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		View row = list.getExpandableListAdapter().getChildView(0, 1, true, null, list);
		assertEquals("赵师傅", text(row, R.id.contact));
		list.performItemClick(row, 2, 0);
		dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000003"), dial.getData());
	}

	private static Bitmap square(int colour) {
		// A 150 × 150 ARGB_8888 square of one colour, so any pixel can be checked after a JPEG
		// round trip.
		Bitmap bmp = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		return bmp;
	}

	@Test
	public void profileShowsLoginAndUploadsNewHead() throws Exception {
		MainActivity main = loggedIn();
		main.findViewById(R.id.user).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// The profile rows show the department and then the name.
		assertEquals("工程部", text(info.getWindow().getDecorView(), R.id.value0));
		assertEquals("李秀兰", text(info.getWindow().getDecorView(), R.id.value1));
		final ImageView head = (ImageView) info.findViewById(R.id.img);
		waitUntil(() -> pixel(head) == 0xFFCC3366);

		// album: the picked picture's file, as the media store names it, goes to the crop
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting a row in the media store gives a content URI; the test reads the file path
		// from its DATA column and writes a blue JPEG there for the screen to pick up.
		Uri media = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = info.getContentResolver().query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File picked = new File(row.getString(0));
		// The folder of that path may not exist yet.
		picked.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picked)) {
			square(0xFF0000FF).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		info.findViewById(R.id.action0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Returning the media URI makes the screen copy the picture to lezhu_notice.jpg and start
		// the crop on that file.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(media));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("/lezhu_notice.jpg"));
		// Masking each channel with 0xF0 absorbs JPEG rounding, e.g. a decoded 0xFF0201FC masks to
		// 0xFF0000F0.
		assertEquals(0xFF0000F0, BitmapFactory.decodeFile(crop.getData().getPath()).getPixel(75, 75) & 0xFFF0F0F0);

		// camera (storage mounted): its picture goes to the crop, the crop's to the upload
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.action0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns a red square in its data extra; the crop then returns a green one,
		// and only the green one is uploaded.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", square(0xFFFF0000)));
		crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square(0xFF00FF00)));
		waitForToast("上传成功！");
		// Exactly one upload took place, and its URL was saved as the user's head URL.
		assertEquals(1, server.uploads().size());
		assertEquals("1002", server.lastParams("mypic").get("userid"));
		assertEquals(server.uploads().get(0).url, PreferencesUtils.getString(info, "userheadurl"));
		// The head view shows the uploaded green square, masked as above for JPEG error.
		waitUntil(() -> (pixel(head) & 0xFFF0F0F0) == 0xFF00F000);

		// The dialog's show choice opens the full-size viewer with the uploaded picture's URL.
		info.findViewById(R.id.action0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.show).performClick();
		SingleImageShowActivity show = next(info, SingleImageShowActivity.class);
		assertEquals(server.uploads().get(0).url, show.getIntent().getStringExtra("url"));
	}

	@Test
	public void houseInspectionTabsNewAndBack() {
		HouseListActivity house = Robolectric.buildActivity(HouseListActivity.class).setup().get();
		int[] tabs = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3 }, lines = { R.id.line0, R.id.line1, R.id.line2, R.id.line3 };
		for (int t : new int[] { 1, 0, 2, 0, 3, 1, 2, 1, 3, 2, 3, 0 }) { // every tab after every other
			house.findViewById(tabs[t]).performClick();
			for (int i = 0; i < 4; i++) {
				// Only the clicked tab's underline is VISIBLE; the other three are INVISIBLE.
				assertEquals(i == t ? View.VISIBLE : View.INVISIBLE, house.findViewById(lines[i]).getVisibility());
			}
		}
		// right opens the create screen; left finishes whichever screen it is on, create first,
		// then the list.
		house.findViewById(R.id.right).performClick();
		HouseCreateActivity create = next(house, HouseCreateActivity.class);
		create.findViewById(R.id.left).performClick();
		assertTrue(create.isFinishing());
		house.findViewById(R.id.left).performClick();
		assertTrue(house.isFinishing());
	}

	@Test
	public void profileCancelAndFailedUpload() throws Exception {
		// User 9999 is one the test expects the upload to be refused for.
		saveLogin("9999", "102");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.action0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the chooser without starting anything for a result.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		info.findViewById(R.id.action0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/1")));
		assertNull(shadowOf(info).getNextStartedActivityForResult()); // a picture the media store doesn't hold is not taken
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.action0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// A cancelled camera result is ignored even with a bitmap in it; only RESULT_OK leads on
		// to the crop.
		shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, new Intent().putExtra("data", square(0xFFFF0000)));
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", square(0xFFFF0000)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square(0xFF00FF00)));
		// After the failed upload the head URL preference stays unset.
		waitForToast("上传失败！");
		assertEquals("9999", server.lastParams("mypic").get("userid"));
		assertNull(PreferencesUtils.getString(info, "userheadurl"));
	}
}
