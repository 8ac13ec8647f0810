/*
 * Exercises the notice screens through Robolectric against the shared stub server: the paged list
 * with pull-to-refresh, its subtype filter, opening and deleting rows, the type chooser, and the
 * create form with its text editors, date pickers, receiver chooser, SMS switch and photo. Notices
 * are seeded over plain HTTP before a list starts. A child screen opened for a result is built by
 * hand from the intent its parent queued, driven, and its result fed back with back, so the state
 * of parent and child can be checked at each step. Results come from views, drawables' resource
 * ids and the server's recorded parameters, uploads and notices.
 */
package com.lordarel.lzwy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.activity.NoticeCreateActivity;
import com.lordarel.lzwy.activity.NoticeDetailActivity;
import com.lordarel.lzwy.activity.NoticeInputActivity;
import com.lordarel.lzwy.activity.NoticeListActivity;
import com.lordarel.lzwy.activity.NoticeReceiverActivity;
import com.lordarel.lzwy.activity.NoticeTypeActivity;
import com.lordarel.lzwy.activity.WebviewActivity;
import com.lordarel.managerlz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The notice screens: list, filter, paging, delete, the type chooser, create and its receivers. */
public class NoticeTest extends AppTestBase {

	/** Adds a notice to community 101 on the server, as another staff member's phone would. */
	private void post(String title, String subtype) throws Exception {
		// Posts as user 1002 in community 101; only the title is URL-encoded, so subtype must
		// already be URL-safe. openStream waits for the reply's headers, so the notice exists when
		// it returns.
		new URL(server.baseUrl() + "infomgt.do?act=addnotice&commid=101&userid=1002&typeid=10000004&subtypeid="
				+ subtype + "&title=" + URLEncoder.encode(title, "UTF-8") + "&message=m").openStream().close();
	}

	@Test
	public void listPagesReloadsFiltersOpensAndDeletes() throws Exception {
		saveLogin("1001", "101");
		// Eleven water-stop notices and one activity notice make twelve rows, more than the first
		// page of ten.
		for (int i = 1; i <= 11; i++) {
			post("停水" + i, "201");
		}
		post("社区活动通知", "202");
		NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		PullToRefreshListView p = a.findViewById(R.id.listview);
		ListView list = p.getRefreshableView();
		waitUntil(() -> rows(list) == 10);
		// The last posted notice heads the list, and the first load sends subtype 0 while no
		// filter is chosen.
		assertEquals("社区活动通知", title(list, 0));
		assertEquals("0", server.lastParams("queryinfo").get("subtypeid"));

		// A pull-up (false) sends lastrecordid 10 and appends the two remaining rows, the oldest
		// last; a pull-down sends 0 and cuts the list back to one page.
		pull(p, false);
		waitUntil(() -> rows(list) == 12);
		assertEquals("10", server.lastParams("queryinfo").get("lastrecordid"));
		assertEquals("停水1", title(list, 11));
		frame();
		assertTrue(list.getFirstVisiblePosition() > 0); // still at the appended rows
		pull(p, true);
		waitUntil(() -> rows(list) == 10);
		assertEquals("0", server.lastParams("queryinfo").get("lastrecordid"));

		// Tapping the title shows the subtype filter with four entries, "全部" first.
		a.findViewById(R.id.ll_center).performClick();
		ListView filter = a.findViewById(R.id.filter);
		waitUntil(() -> filter.getAdapter() != null);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals(4, filter.getAdapter().getCount());
		frame();
		assertEquals("全部", ((TextView) filter.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertEquals("社区活动", ((TextView) filter.getChildAt(2).findViewById(R.id.text)).getText().toString());
		// Entry 2 reloads with subtype 202, leaving the one activity notice; the title takes the
		// subtype's name and the filter becomes GONE.
		filter.performItemClick(filter.getChildAt(2), 2, 0);
		waitUntil(() -> rows(list) == 1);
		assertEquals("202", server.lastParams("queryinfo").get("subtypeid"));
		assertEquals("社区活动", text(a, R.id.center));
		assertEquals(View.GONE, filter.getVisibility());

		frame();
		// The row opens the web view on the notice's contenturl.
		list.performItemClick(list.getChildAt(1), 1, 0);
		WebviewActivity web = next(a, WebviewActivity.class);
		assertEquals(server.notices().get(0).getString("contenturl"),
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		list.getChildAt(1).findViewById(R.id.del).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该通知？", ((TextView) ask.findViewById(R.id.msg)).getText().toString());
		// After OK the server drops the notice; twelve remain, and 停水11 is the newest of them.
		ask.findViewById(R.id.ok).performClick();
		waitForToast("删除成功！");
		waitUntil(() -> rows(list) == 0);
		assertEquals(12, server.notices().size()); // the 11 left and community 102's
		assertEquals("停水11", server.notices().get(0).getString("title"));
	}

	@Test
	public void typeChooserReloadsAndOpensCreateWithTheType() throws Exception {
		saveLogin("1001", "101");
		NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		// right opens the type chooser, which loads three subtypes.
		a.findViewById(R.id.right).performClick();
		NoticeTypeActivity t = next(a, NoticeTypeActivity.class);
		PullToRefreshListView p = t.findViewById(R.id.listview);
		ListView list = p.getRefreshableView();
		waitUntil(() -> rows(list) == 3);
		pull(p, true);
		// A pull-down empties the rows at once and then loads them again, two requests in all.
		assertEquals(0, rows(list));
		waitUntil(() -> rows(list) == 3);
		assertEquals(2, server.requests().stream().filter(r -> r.contains("getSubTypeList")).count());

		frame();
		assertEquals("社区活动", ((TextView) list.getChildAt(2).findViewById(R.id.text)).getText().toString());
		// Picking a type finishes the chooser and opens create with the type's name as title, its
		// id as type and its picture URL as img.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertTrue(t.isFinishing());
		NoticeCreateActivity c = next(t, NoticeCreateActivity.class);
		assertEquals("社区活动", text(c, R.id.center));
		assertEquals("202", c.getIntent().getStringExtra("type"));
		assertEquals(server.baseUrl() + "files/type-202.png", c.getIntent().getStringExtra("img"));
	}

	/** The create screen as the type chooser opens it for 停水停电, once its type picture is shown. */
	private NoticeCreateActivity create() throws Exception {
		// Built with the extras the chooser passes; returns only once the type picture has
		// replaced the default_design placeholder, so later image checks see the loaded one.
		NoticeCreateActivity c = Robolectric.buildActivity(NoticeCreateActivity.class, new Intent().putExtra("name", "停水停电")
				.putExtra("type", "201").putExtra("img", server.baseUrl() + "files/type-201.png")).setup().get();
		ImageView img = c.findViewById(R.id.img);
		waitUntil(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_design);
		return c;
	}

	/** Hands what "started" finished with back to "from", which started it for a result. */
	private static void back(Activity from, Activity started) {
		// Pops the parent's pending for-result request and delivers the child's result code and
		// intent to it, as happens when the child finishes.
		IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(i.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Opens the editor from a row, checks its limit, types, saves; returns the counter as typed. */
	private static String input(Activity c, int row, String limit, String text) {
		c.findViewById(row).performClick();
		// peek leaves the request queued so back can pop it afterwards; the editor is built from
		// that same intent.
		NoticeInputActivity in = Robolectric.buildActivity(NoticeInputActivity.class,
				shadowOf(c).peekNextStartedActivityForResult().intent).setup().get();
		assertEquals(limit, text(in, R.id.number));
		((EditText) in.findViewById(R.id.content)).setText(text);
		// The counter shows the limit before typing and what is left after it, e.g. a 17-character
		// text against the 14 limit keeps 14 characters and reads 0字.
		String counter = text(in, R.id.number);
		in.findViewById(R.id.right).performClick();
		back(c, in);
		return counter;
	}

	private static void date(Activity c, int row, int year, int month, int day) {
		c.findViewById(row).performClick();
		// The row opens a DatePickerDialog; months are zero-based, so (2025, 2, 5) reads back as
		// 2025-03-05.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
	}

	/** Opens the receiver chooser from the create screen, its buildings shown. */
	private static NoticeReceiverActivity receivers(Activity c) throws Exception {
		// action6 opens the receiver chooser for a result; the helper returns once its building
		// list has an adapter.
		c.findViewById(R.id.action6).performClick();
		NoticeReceiverActivity r = Robolectric.buildActivity(NoticeReceiverActivity.class,
				shadowOf(c).peekNextStartedActivityForResult().intent).setup().get();
		ListView list = r.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		frame();
		return r;
	}

	private static Bitmap shown(Activity a) {
		// The drawable must be a BitmapDrawable, or the cast throws.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img)).getDrawable()).getBitmap();
	}

	private static byte[] jpeg() throws Exception {
		// The screen writes the photo to lezhu_notice.jpg in external storage; a JPEG file starts
		// with the start-of-image marker FF D8.
		byte[] jpg = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "lezhu_notice.jpg").toPath());
		assertEquals(0xFFD8, ((jpg[0] & 0xFF) << 8) | (jpg[1] & 0xFF));
		return jpg;
	}

	@Test
	public void createPostsCompleteNoticeWithSmsAndCameraPhotoAndListShowsIt() throws Exception {
		saveLogin("1001", "101");
		// The list loads empty, is paused and stopped while create runs, and is restarted at the
		// end to show the new notice.
		ActivityController<NoticeListActivity> lc = Robolectric.buildActivity(NoticeListActivity.class).setup();
		ListView list = ((PullToRefreshListView) lc.get().findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> rows(list) == 0);
		lc.pause().stop();
		NoticeCreateActivity c = create();
		assertEquals("停水停电", text(c, R.id.center));
		assertEquals("0字", input(c, R.id.action0, "14字", "明天全天停水请各位业主提前储水谢谢"));
		String title = "明天全天停水请各位业主提前储", content = "因管道检修，明天8点至18点停水。";
		assertTrue(text(c, R.id.action0).endsWith(title));
		// The content fits the 300 limit, so the counter reads 300 minus its length.
		assertEquals(300 - content.length() + "字", input(c, R.id.action1, "300字", content));
		date(c, R.id.action2, 2025, 2, 5);
		date(c, R.id.action3, 2025, 11, 31);
		assertTrue(text(c, R.id.action2).endsWith("2025-03-05"));
		assertTrue(text(c, R.id.action3).endsWith("2025-12-31"));
		NoticeReceiverActivity r = receivers(c);
		// Confirming the chooser untouched sends every building, as all start checked; the row
		// lists them each followed by a comma.
		r.findViewById(R.id.right).performClick();
		back(c, r);
		assertTrue(text(c, R.id.action6).endsWith("阳光花园1栋,阳光花园2栋,阳光花园商铺,"));
		// action4 shows the SMS row, whose limit is 60; the 10-character text leaves 50.
		c.findViewById(R.id.action4).performClick();
		assertEquals("50字", input(c, R.id.action5, "60字", "明天 8:00 停水"));
		assertTrue(text(c, R.id.action5).endsWith("明天 8:00 停水"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c.findViewById(R.id.photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		IntentForResult camera = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera's bitmap is shown as the same instance and also written to the JPEG file.
		shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertSame(shot, shown(c));
		byte[] jpg = jpeg();

		// bottom opens a preview with the title, start date, content and the same bitmap.
		c.findViewById(R.id.bottom).performClick();
		NoticeDetailActivity preview = next(c, NoticeDetailActivity.class);
		assertEquals(title, text(preview, R.id.title));
		assertEquals("2025-03-05", text(preview, R.id.date));
		assertEquals(content, text(preview, R.id.content));
		assertSame(shot, shown(preview));

		c.findViewById(R.id.right).performClick();
		waitForToast("发布成功！");
		assertTrue(c.isFinishing());
		Map<String, String> p = server.lastParams("addnotice");
		// Parameters in order: community, user, subtype, title, content, start and end dates,
		// issendsms, the SMS text, then building codes and building types each joined with @.
		assertEquals("101 1001 201 " + title + " " + content + " 2025-03-05 2025-12-31 0 明天 8:00 停水 A01@A02@S01 1@1@2",
				String.join(" ", p.get("commid"), p.get("userid"), p.get("subtypeid"), p.get("title"), p.get("message"), p.get("publishtime"),
						p.get("losetime"), p.get("issendsms"), p.get("smsmessage"), p.get("buildingno"), p.get("buildingtype")));
		// The photo goes up as field filename0 with exactly the bytes of lezhu_notice.jpg, and the
		// new notice's thumburl is that upload's URL.
		assertEquals("filename0", server.uploads().get(0).field);
		assertArrayEquals(jpg, server.uploads().get(0).bytes);
		// Restarting the list reloads it and shows the new notice.
		lc.restart();
		waitUntil(() -> rows(list) == 1);
		assertEquals(title, title(list, 0));
		assertEquals(server.uploads().get(0).url, server.notices().get(0).getString("thumburl"));
	}

	@Test
	public void sendRefusesEachMissingFieldInOrderSmsNeedsTextAndFailedSendStays() throws Exception {
		saveLogin("1001", "101");
		NoticeCreateActivity c = create();
		// Each send reports the first field still missing; the loop fills that field and sends
		// again, so the messages must come in this order.
		String[] missing = { "请输入标题", "请输入内容", "请输入生效日期", "请输入结束日期", "请选择发送范围" };
		for (int i = 0; i < missing.length; i++) {
			c.findViewById(R.id.right).performClick();
			assertEquals(missing[i], toast());
			if (i == 0) {
				input(c, R.id.action0, "14字", "停水 通知");
			} else if (i == 1) {
				input(c, R.id.action1, "300字", "检修");
			} else if (i < 4) {
				// i 2 and 3 fill the start and end dates with the same day.
				date(c, i == 2 ? R.id.action2 : R.id.action3, 2025, 0, 9);
			} else {
				NoticeReceiverActivity r = receivers(c);
				r.findViewById(R.id.right).performClick();
				back(c, r);
			}
		}
		// With the SMS row shown and empty, send is refused before any request; clicking action4
		// again hides the row.
		c.findViewById(R.id.action4).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.action5).getVisibility());
		c.findViewById(R.id.right).performClick();
		assertEquals("请输入短信内容", toast());
		assertNull(server.lastParams("addnotice"));
		c.findViewById(R.id.action4).performClick();
		assertEquals(View.GONE, c.findViewById(R.id.action5).getVisibility());

		// Community 999 makes the post fail; the screen stays open, and the request carried
		// issendsms 1 with no smsmessage.
		saveLogin("1001", "999");
		c.findViewById(R.id.right).performClick();
		waitForToast("发布失败！");
		assertFalse(c.isFinishing());
		Map<String, String> p = server.lastParams("addnotice");
		assertEquals("999 停水 通知 1 null", String.join(" ", p.get("commid"), p.get("title"), p.get("issendsms"), p.get("smsmessage")));

		// Back on community 101, the receivers are confirmed again and the post succeeds with the
		// same title.
		saveLogin("1001", "101");
		NoticeReceiverActivity r = receivers(c);
		r.findViewById(R.id.right).performClick();
		back(c, r);
		c.findViewById(R.id.right).performClick();
		waitForToast("发布成功！");
		p = server.lastParams("addnotice");
		assertEquals("停水 通知 A01@A02@S01", p.get("title") + " " + p.get("buildingno"));
	}

	/** An album that hands out one picture's path, as MediaStore does. */
	public static class Album extends ContentProvider {
		/**
		 * Set before the provider is created; every query returns one row holding it, so the
		 * projection must have exactly one column.
		 */
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(proj);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Every URI reports image/png.
		 */
		public String getType(Uri uri) { return "image/png"; }

		/**
		 * Writes do nothing: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String sel, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	@Test
	public void albumPictureIsShownAndWrittenAsJpeg() throws Exception {
		saveLogin("1001", "101");
		// A 50 × 20 PNG is served through the Album provider under the authority album.
		File png = new File(Environment.getExternalStorageDirectory(), "album.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Album.path = png.getPath();
		Robolectric.buildContentProvider(Album.class).create("album");
		NoticeCreateActivity c = create();
		c.findViewById(R.id.photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic).performClick();
		IntentForResult album = shadowOf(c).getNextStartedActivityForResult();
		assertEquals("image/*", album.intent.getType());
		// A URI no provider serves is ignored; the album URI's picture is then shown at width 50
		// and rewritten as JPEG.
		shadowOf(c).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/1")));
		shadowOf(c).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/images/1")));
		assertEquals(50, shown(c).getWidth());
		jpeg();
	}

	@Test
	public void receiversStartAllChosenToggleAndRefuseNone() throws Exception {
		saveLogin("1001", "101");
		NoticeCreateActivity c = create();
		NoticeReceiverActivity r = receivers(c);
		ListView list = r.findViewById(R.id.listview);
		// Three buildings fill two rows of two cells, so the second row's right cell is INVISIBLE.
		assertEquals(2, list.getAdapter().getCount());
		TextView all = r.findViewById(R.id.all);
		TextView[] cells = { list.getChildAt(0).findViewById(R.id.left_house), list.getChildAt(0).findViewById(R.id.right_house),
				list.getChildAt(1).findViewById(R.id.left_house) };
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.right_house).getVisibility());
		assertEquals("阳光花园2栋", cells[1].getText().toString());
		// All start checked; toggling all clears every cell, and sending with none is refused with
		// a toast.
		assertChecked("111", cells, all);
		all.performClick();
		frame();
		assertChecked("000", cells, all);
		r.findViewById(R.id.right).performClick();
		assertEquals("您未选择楼栋", toast());
		assertFalse(r.isFinishing());
		all.performClick();
		frame();
		assertChecked("111", cells, all);
		// Unchecking one cell also clears all; all then checks every cell again.
		cells[1].performClick();
		assertChecked("101", cells, all);
		all.performClick();
		frame();
		assertChecked("111", cells, all);
		// With the second building unchecked, only the other two are sent.
		cells[1].performClick();
		r.findViewById(R.id.right).performClick();
		back(c, r);
		assertTrue(text(c, R.id.action6).endsWith("阳光花园1栋,阳光花园商铺,"));
	}

	/** Which cells show the check mark ("1") and, after them, whether "all" does. */
	private static void assertChecked(String expected, TextView[] cells, TextView all) {
		// One digit per cell for whether its left drawable came from ic_check_s, then one for all;
		// the expected string gets a 1 for all only when it holds no 0, e.g. 101 becomes 1010 and
		// 111 becomes 1111.
		StringBuilder seen = new StringBuilder();
		for (TextView v : cells) {
			seen.append(shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_check_s ? 1 : 0);
		}
		boolean allOn = shadowOf(all.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_check_s;
		assertEquals(expected + (expected.contains("0") ? 0 : 1), seen.toString() + (allOn ? 1 : 0));
	}
}
