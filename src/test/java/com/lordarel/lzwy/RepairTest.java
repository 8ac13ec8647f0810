/*
 * Exercises the repair screens against the test server held in `server`. Reports are seeded either
 * by calling its URLs directly (call) or by SendHttpPost multipart uploads of real PNG files
 * (report, png). Each test then builds activities with Robolectric, taps views and asserts on what
 * they show and on the requests, uploads and stored reports the server recorded. An activity
 * started by another is fetched with next, and its finished result is passed back with answer, so
 * chains such as list, create, picker, create run step by step. record and photo play the part of
 * the recorder dialog and of the camera or album result.
 */
package com.lordarel.lzwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.activity.HouseDealActivity;
import com.lordarel.lzwy.activity.ImageShowActivity;
import com.lordarel.lzwy.activity.NoticeInputActivity;
import com.lordarel.lzwy.activity.RepairContactListActivity;
import com.lordarel.lzwy.activity.RepairCreateActivity;
import com.lordarel.lzwy.activity.RepairDetailActivity;
import com.lordarel.lzwy.activity.RepairListActivity;
import com.lordarel.lzwy.activity.SingleImageShowActivity;
import com.lordarel.lzwy.utils.SendHttpPost;
import com.lordarel.managerlz.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Repairs: the list, the new report, the handler picker and the detail with its handling. */
public class RepairTest extends AppTestBase {

	/** Sets the scene: a call straight to the server; its reply's data. */
	private String call(String query) throws Exception {
		// The whole reply is read as UTF-8 and parsed as JSON. Only its "data" string is returned;
		// a reply lacking "data" throws JSONException and fails the test.
		return new JSONObject(new String(new URL(server.baseUrl() + query).openStream().readAllBytes(),
				StandardCharsets.UTF_8)).getString("data");
	}

	/** Files a report in community 101 by 王建国 for 赵师傅, with these file fields (real PNGs). */
	private String report(String message, String... fields) throws Exception {
		SendHttpPost post = new SendHttpPost();
		for (String field : fields) {
			// Each field name doubles as the PNG's base name, so report("x", "filename0") uploads
			// filename0.png under the field filename0.
			post.put(field, png(field));
		}
		// The message is URL-encoded as UTF-8 so Chinese text survives the query string. The
		// returned data is what the tests later pass as infoid and find in the detail text.
		return post.uploadFile("infomgt.do?act=publishreport&commid=101&userid=1001&issendsms=1&senduserid=1003&message="
				+ URLEncoder.encode(message, "utf-8")).getData();
	}

	private File png(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name + ".png");
		// The server's head-1001.png bytes are copied so every upload carries a real image;
		// calling again with the same name overwrites the file.
		Files.write(f.toPath(), new URL(server.baseUrl() + "files/head-1001.png").openStream().readAllBytes());
		return f;
	}

	private static TextView cell(ListView lv, int row, int id) {
		// Adapter positions run one ahead of report rows, so row 0 is position 1. This is why
		// clicking position 3 opens the third report, 报修10.
		return (TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id);
	}

	private int calls(String act) {
		// The trailing "&" stops act=myreport from also counting a longer action name that starts
		// the same way.
		return (int) server.requests().stream().filter(r -> r.contains("act=" + act + "&")).count();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private String uploaded() {
		// Gives the upload field names in arrival order as a string such as "[filename0,
		// filename1]", for comparison in one assertion.
		return server.uploads().stream().map(u -> u.field).toList().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Hands the result the started activity finished with back to the one that started it. */
	private static void answer(Activity from, Activity started) {
		// The result is delivered only after the started activity has actually finished.
		assertTrue(started.isFinishing());
		// receiveResult matches the started intent against the starter's recorded starts to find
		// the request code, then passes on the code and intent the started activity set.
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** The picker, once its list is in; rows: 王建国 (客服部), 李秀兰 and 赵师傅 (工程部). */
	private static RepairContactListActivity picker(Activity from) throws Exception {
		RepairContactListActivity picker = next(from, RepairContactListActivity.class);
		ListView lv = picker.findViewById(R.id.listview);
		// The picker fills its list asynchronously, so its adapter stays null until the staff list
		// arrives.
		waitUntil(() -> lv.getAdapter() != null);
		return picker;
	}

	private static View row(ListView lv, int position) {
		// Passing no convertView builds a fresh row, so each check sees the adapter's current
		// state.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static boolean checked(ListView lv, int position) {
		TextView contact = row(lv, position).findViewById(R.id.contact);
		// A contact counts as checked when its left compound drawable was created from ic_check_s.
		return shadowOf(contact.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_check_s;
	}

	/** Holds the record button until the dialog's clock shows the seconds given. */
	private static void record(int seconds) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog.findViewById(R.id.record);
		TextView clock = dialog.findViewById(R.id.seconds);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The clock format only covers 0 to 9 seconds. record(2) holds the button until "00:02",
		// while record(0) releases as soon as "00:00" appears, giving a recording under two
		// seconds.
		waitUntil(() -> clock.getText().toString().equals("00:0" + seconds));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Adds a photo: the camera's "data" thumbnail, or a picture file through the album's MediaStore row. */
	private void photo(RepairCreateActivity create, Bitmap camera) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		create.findViewById(R.id.image).performClick();
		click(ShadowDialog.getLatestDialog(), camera != null ? R.id.camera : R.id.pic);
		Intent request = shadowOf(create).getNextStartedActivity();
		if (camera != null) {
			// The camera branch returns the bitmap as the "data" extra, which is the thumbnail
			// form a capture result carries.
			assertEquals("android.media.action.IMAGE_CAPTURE", request.getAction());
			shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", camera));
			return;
		}
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		// The album result carries only a content URI; the screen has to turn it into a file path
		// through the content resolver.
		Uri uri = Uri.parse("content://com.example.gallery/images/7");
		String path = png("album").getPath();
		// The stub cursor answers the _data column at index 0 with the PNG's path and -1 for any
		// other column, and reports a first row. A URI without such a cursor is the case the
		// refusal test covers.
		shadowOf(create.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return column == 0 ? path : null; }
		});
		shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void listPagesPullsFiltersAndOpensDetail() throws Exception {
		// Index 0 is left unused, so no[i] holds the number returned for 报修i.
		String[] no = new String[13];
		for (int i = 1; i <= 12; i++) {
			no[i] = report("报修" + i);
		}
		// These three calls give the four newest reports four different statuses, so each badge
		// text and colour is checked once.
		call("infomgt.do?act=auditreport&infoid=" + no[12] + "&userid=1001&acttype=3");
		call("infomgt.do?act=dealreport&infoid=" + no[11] + "&message=ok&senduserid=1003");
		call("infomgt.do?act=auditreport&infoid=" + no[10] + "&userid=1001&acttype=1&senduserid=1003");
		saveLogin("1001", "101");
		RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class).setup().get();
		PullToRefreshListView ptr = list.findViewById(R.id.listview);
		ListView lv = ptr.getRefreshableView();
		// The first page holds ten rows, newest first, so row i is 报修(12 - i).
		waitUntil(() -> rows(lv) == 10);
		String[] names = { "已完成", "待回访", "待处理", "待审核" };
		String[] colours = { "#32B16C", "#1eb0ec", "#f6b035", "#fd5f46" };
		for (int i = 0; i < 4; i++) {
			assertEquals("报修" + (12 - i), title(lv, i));
			assertEquals(names[i], cell(lv, i, R.id.result).getText().toString());
			assertEquals(Color.parseColor(colours[i]), cell(lv, i, R.id.result).getCurrentTextColor());
		}
		// Loading more sends lastrecordid 10 after ten rows and brings in the last two reports,
		// 报修2 and 报修1.
		pull(ptr, false);
		waitUntil(() -> rows(lv) == 12);
		assertEquals("10", server.lastParams("myreport").get("lastrecordid"));
		assertEquals("报修1", title(lv, 11));
		// Pulling down is the third myreport request; it starts over with lastrecordid 0 and
		// shrinks the list back to the first page of ten.
		pull(ptr, true);
		waitUntil(() -> calls("myreport") == 3 && rows(lv) == 10);
		assertEquals("0", server.lastParams("myreport").get("lastrecordid"));
		assertEquals("报修12", title(lv, 0));
		// the filter: 全部 sends no status, the others status 0 to 3 (报修12 is 3, 11 is 2, 10 is 1, 9 is 0)
		ListView filter = list.findViewById(R.id.filter);
		String[] labels = { "全  部", "待审核", "待处理", "待回访", "已完成" };
		// The loop runs from the last label down to 全部, so the list ends unfiltered. 全部 shows one
		// page of 10 and 待审核 shows 报修1 to 9; each other status matches one report, and its top row
		// is 报修(8 + f), for example f = 2 gives 报修10.
		for (int f = 4; f >= 0; f--) {
			list.findViewById(R.id.ll_center).performClick();
			assertEquals(View.VISIBLE, filter.getVisibility());
			assertEquals(labels[f], ((TextView) filter.getAdapter().getView(f, null, filter).findViewById(R.id.text)).getText());
			// before is taken first, so the wait needs exactly one new myreport request from this
			// filter tap.
			int before = calls("myreport"), count = f == 0 ? 10 : f == 1 ? 9 : 1;
			filter.performItemClick(null, f, 0);
			assertEquals(View.GONE, filter.getVisibility());
			assertEquals("报修管理(" + labels[f] + ")", ((TextView) list.findViewById(R.id.center)).getText());
			waitUntil(() -> calls("myreport") == before + 1 && rows(lv) == count);
			// Label f sends status f - 1, while 全部 sends no status parameter at all, hence the
			// expected null.
			assertEquals(f == 0 ? null : String.valueOf(f - 1), server.lastParams("myreport").get("status"));
			assertEquals("报修" + (f == 0 ? 12 : f == 1 ? 9 : 8 + f), title(lv, 0));
		}
		// With 全部 back in place, position 3 is row 2, which is 报修10.
		lv.performItemClick(null, 3, 0);
		RepairDetailActivity detail = next(list, RepairDetailActivity.class);
		assertEquals("报修10", text(detail, R.id.content));
	}

	@Test
	public void pickerShowsStaffByDepartmentAndChoosesOne() throws Exception {
		saveLogin("1002", "101");
		RepairContactListActivity picker = Robolectric.buildActivity(RepairContactListActivity.class).setup().get();
		ListView lv = picker.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		// Three staff rows come in for community 101.
		assertEquals(3, lv.getAdapter().getCount());
		// A department header shows only on the first row of its department. 李秀兰 therefore heads
		// 工程部, and the 赵师傅 row hides its header and leaves it empty.
		String[] heads = { "客服部", "工程部", null }, staff = { "王建国(13800000001)", "李秀兰(13800000002)", "赵师傅(13800000003)" };
		for (int i = 0; i < 3; i++) {
			TextView top = row(lv, i).findViewById(R.id.top);
			assertEquals(heads[i] == null ? View.GONE : View.VISIBLE, top.getVisibility());
			assertEquals(heads[i] == null ? "" : heads[i], top.getText().toString());
			assertEquals(staff[i], ((TextView) row(lv, i).findViewById(R.id.contact)).getText().toString());
		}
		// Confirming with no one checked gives a toast and leaves the picker open.
		picker.findViewById(R.id.right).performClick();
		assertEquals("您未选择处理人", toast());
		assertFalse(picker.isFinishing());
		lv.performItemClick(null, 2, 0);
		assertTrue(checked(lv, 2));
		// A second tap on the checked row unchecks it.
		lv.performItemClick(null, 2, 0);
		assertFalse(checked(lv, 2));
		// Checking 李秀兰 and then 赵师傅 leaves only 赵师傅 checked.
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 2, 0);
		assertTrue(checked(lv, 2) && !checked(lv, 1));
		// The row's call button opens the dialer with that staff member's number rather than
		// placing the call.
		row(lv, 2).findViewById(R.id.call).performClick();
		Intent dial = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000003", dial.getDataString());
		// Confirming returns RESULT_OK with the checked row's username and userid extras.
		picker.findViewById(R.id.right).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals("赵师傅 1003", chosen.getStringExtra("username") + " " + chosen.getStringExtra("userid"));
	}

	@Test
	public void createSendsReportWithPhotosVoiceAndSmsThenListShowsIt() throws Exception {
		saveLogin("1001", "101");
		ActivityController<RepairListActivity> lc = Robolectric.buildActivity(RepairListActivity.class).setup();
		ListView lv = ((PullToRefreshListView) lc.get().findViewById(R.id.listview)).getRefreshableView();
		// User 1001 starts with no reports, so the list comes up empty.
		waitUntil(() -> rows(lv) == 0);
		lc.get().findViewById(R.id.right).performClick();
		// The list is paused and stopped as if the new screen covered it; the restart at the end
		// of the test shows it reloading with the new report.
		lc.pause().stop();
		RepairCreateActivity create = next(lc.get(), RepairCreateActivity.class);
		((EditText) create.findViewById(R.id.content)).setText("3栋2单元水管漏水");
		// The counter shows the characters left out of 300: nine are typed, so 300 - 9 = 291.
		assertEquals("291字", text(create, R.id.number));
		create.findViewById(R.id.action1).performClick();
		RepairContactListActivity picker = picker(create);
		((ListView) picker.findViewById(R.id.listview)).performItemClick(null, 2, 0);
		picker.findViewById(R.id.right).performClick();
		// The picker's result writes the chosen name into the action1 text.
		answer(create, picker);
		assertTrue(text(create, R.id.action1).endsWith("赵师傅"));
		// The SMS text row appears only after action2 turns SMS sending on.
		assertFalse(shown(create, R.id.action3));
		create.findViewById(R.id.action2).performClick();
		assertTrue(shown(create, R.id.action3));
		create.findViewById(R.id.action3).performClick();
		NoticeInputActivity sms = next(create, NoticeInputActivity.class);
		assertEquals("短信内容", text(sms, R.id.center));
		((EditText) sms.findViewById(R.id.content)).setText("师傅下午到");
		sms.findViewById(R.id.right).performClick();
		answer(create, sms);
		assertTrue(text(create, R.id.action3).endsWith("师傅下午到"));
		// The camera thumbnails are 10 to 13 pixels wide, so all four encode differently. Together
		// with one album picture they fill all five slots.
		for (int i = 0; i < 4; i++) {
			photo(create, Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
		}
		photo(create, null);
		for (int id = R.id.attach1; id <= R.id.attach5; id++) {
			assertTrue(shown(create, id));
		}
		// the first photo deleted and a new one added: five different pictures go up
		create.findViewById(R.id.attach1).performClick();
		ImageShowActivity show = next(create, ImageShowActivity.class);
		show.findViewById(R.id.right).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.ok);
		answer(create, show);
		// The 20-pixel photo fills the slot the deletion freed, so five different pictures remain.
		photo(create, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		// A two-second recording is kept and shown in attach0.
		create.findViewById(R.id.voice).performClick();
		record(2);
		assertTrue(shown(create, R.id.attach0));
		// a failed post and a second one send the SMS text as typed
		saveLogin("1001", "999");
		create.findViewById(R.id.right).performClick();
		waitForToast("发布失败！");
		saveLogin("1001", "101");
		create.findViewById(R.id.right).performClick();
		waitUntil(create::isFinishing);
		assertEquals("发布成功！", toast());
		// reports().get(0) is the report just filed; the later tests rely on the same order.
		JSONObject sent = server.reports().get(0);
		assertEquals("3栋2单元水管漏水", sent.getString("remark"));
		assertEquals("1003", sent.getString("senduserid"));
		// With SMS turned on the report carries issendsms 0. The refusal test, which turns SMS off
		// again, expects 1.
		assertEquals("0", sent.getString("issendsms"));
		assertEquals("师傅下午到", sent.getString("smsmessage"));
		// The five photos go up as filename0 to filename4 and the voice clip as filename6; no
		// filename5 is sent.
		assertEquals("[filename0, filename1, filename2, filename3, filename4, filename6]", uploaded());
		// Six distinct byte arrays, five pictures and the clip, show that no slot was uploaded
		// twice.
		assertEquals(6, server.uploads().stream().map(u -> ByteBuffer.wrap(u.bytes)).distinct().count());
		// Bringing the list back to the front makes it reload, and the new report becomes its only
		// row.
		lc.restart().start().resume();
		waitUntil(() -> rows(lv) == 1);
		assertEquals("3栋2单元水管漏水", title(lv, 0));
	}

	@Test
	public void createRefusesIncompleteReportsAndEditsAttachments() throws Exception {
		saveLogin("1001", "101");
		RepairCreateActivity create = Robolectric.buildActivity(RepairCreateActivity.class).setup().get();
		EditText content = create.findViewById(R.id.content);
		// The field keeps only 300 of the 301 characters, and the counter reads 0 left.
		content.setText("漏".repeat(301));
		assertEquals(300, content.length());
		assertEquals("0字", text(create, R.id.number));
		content.setText("");
		// The checks run in order: empty content, then no handler, then SMS on with empty text.
		// None of them sends publishreport.
		create.findViewById(R.id.right).performClick();
		assertEquals("请输入报修内容", toast());
		content.setText("灯坏了");
		create.findViewById(R.id.right).performClick();
		assertEquals("请选择处理人", toast());
		create.findViewById(R.id.action1).performClick();
		// The picker's answer is faked with the same two extras the picker returns.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("username", "赵师傅").putExtra("userid", "1003"));
		create.findViewById(R.id.action2).performClick();
		create.findViewById(R.id.right).performClick();
		assertEquals("短信内容不能为空！", toast());
		create.findViewById(R.id.action2).performClick();
		assertFalse(shown(create, R.id.action3));
		assertEquals(0, calls("publishreport"));
		// an album picture the media store doesn't know is left out
		create.findViewById(R.id.image).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.pic);
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.documents/document/3")));
		// That URI has no stub cursor, so no path is found and the attachment row stays hidden.
		assertFalse(shown(create, R.id.attach_layout));
		// a sixth photo is refused; a slot's delete in ImageShowActivity shifts the later ones down
		Bitmap[] b = new Bitmap[5];
		// The bitmaps are kept in b so the slots can be checked by identity after a deletion.
		for (int i = 0; i < 5; i++) {
			photo(create, b[i] = Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
		}
		Dialog chooser = ShadowDialog.getLatestDialog();
		// With five photos the image button only toasts. The latest dialog is still the one from
		// the fifth photo, so no chooser opened.
		create.findViewById(R.id.image).performClick();
		assertEquals("最多只能上传5张图", toast());
		assertTrue(chooser == ShadowDialog.getLatestDialog());
		// attach2 is the second slot, so ImageShowActivity shows b[1].
		create.findViewById(R.id.attach2).performClick();
		ImageShowActivity show = next(create, ImageShowActivity.class);
		assertTrue(((BitmapDrawable) ((ImageView) show.findViewById(R.id.img)).getDrawable()).getBitmap() == b[1]);
		show.findViewById(R.id.right).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.ok);
		answer(create, show);
		// Deleting slot 1 moves each later bitmap down one place: b[2] to index 1 and b[4] to
		// index 3. Four photos remain, so attach4 is shown and attach5 hidden.
		assertTrue(RepairCreateActivity.mBitmap[1] == b[2] && RepairCreateActivity.mBitmap[3] == b[4]);
		assertTrue(shown(create, R.id.attach4));
		assertFalse(shown(create, R.id.attach5));
		// a voice note under 2 s is discarded with its tip; a kept one plays and is deleted in ImageShowActivity
		create.findViewById(R.id.voice).performClick();
		// A release at 00:00 is under the two-second minimum, so the tip dialog appears and
		// attach0 stays hidden.
		record(0);
		assertEquals("对不起，您的语音录制时长不足2秒钟，请重新录入", text(ShadowDialog.getLatestDialog(), R.id.msg));
		assertFalse(shown(create, R.id.attach0));
		// a cancelled touch ends the recording as a release does
		create.findViewById(R.id.voice).performClick();
		Dialog recorder = ShadowDialog.getLatestDialog();
		recorder.findViewById(R.id.record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		recorder.findViewById(R.id.record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		// ACTION_CANCEL closes the recorder dialog just as a release would.
		assertFalse(recorder.isShowing());
		create.findViewById(R.id.voice).performClick();
		record(2);
		create.findViewById(R.id.attach0).performClick();
		show = next(create, ImageShowActivity.class);
		String voice = Environment.getExternalStorageDirectory() + "/audiorecord_lz.mp3";
		// The recorded file is registered as 3000 ms long so the player in ImageShowActivity can
		// prepare and start; the voice button is then selected.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		show.findViewById(R.id.voice).performClick();
		assertTrue(show.findViewById(R.id.voice).isSelected());
		show.findViewById(R.id.right).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.ok);
		answer(create, show);
		assertFalse(shown(create, R.id.attach0));
		// a failed post stays on the screen; the next one sends the four photos left and no voice
		saveLogin("1001", "999");
		create.findViewById(R.id.right).performClick();
		waitForToast("发布失败！");
		assertFalse(create.isFinishing());
		saveLogin("1001", "101");
		create.findViewById(R.id.right).performClick();
		waitUntil(create::isFinishing);
		// Only the four photos left go up as filename0 to filename3; the deleted voice clip sends
		// no filename6.
		assertEquals("[filename0, filename1, filename2, filename3]", uploaded());
		// SMS was turned on and then off again, so the report carries issendsms 1.
		assertEquals("1", server.reports().get(0).getString("issendsms"));
		// the next report: two photos, the first deleted; the row holds one, whatever the last report held
		create = Robolectric.buildActivity(RepairCreateActivity.class).setup().get();
		// b[0] and b[1] are reused as camera thumbnails for this second screen.
		photo(create, b[0]);
		photo(create, b[1]);
		create.findViewById(R.id.attach1).performClick();
		show = next(create, ImageShowActivity.class);
		show.findViewById(R.id.right).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.ok);
		answer(create, show);
		assertFalse(shown(create, R.id.attach2));
	}

	@Test
	public void detailShowsReportAndDispatchesIt() throws Exception {
		// Two pictures and one voice file, filename6, are uploaded with the report.
		String no = report("电梯异响", "filename0", "filename1", "filename6");
		saveLogin("1001", "101");
		RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> rows(lv) == 1);
		// Position 1 is the only report row.
		lv.performItemClick(null, 1, 0);
		RepairDetailActivity detail = next(list, RepairDetailActivity.class);
		assertEquals("电梯异响", text(detail, R.id.content));
		String info = text(detail, R.id.detail);
		// The failure message is the detail text itself; it must contain the community name, the
		// reporter and the report number.
		assertTrue(info, info.contains("阳光花园") && info.contains("王建国") && info.contains(no));
		assertEquals("待审核", text(detail, R.id.statusname));
		// A status-0 report shows the ic_result_wait badge.
		assertEquals(R.drawable.ic_result_wait, shadowOf(detail.findViewById(R.id.statusname).getBackground()).getCreatedFromResId());
		assertTrue(shown(detail, R.id.img_layout));
		// The pager counts only the two pictures, not the voice clip, and shows current / total.
		assertEquals("1 / 2", text(detail, R.id.number));
		ViewPager vp = detail.findViewById(R.id.vp);
		vp.setCurrentItem(1);
		assertEquals("2 / 2", text(detail, R.id.number));
		// At status 0 only the submitted row of the timeline is shown.
		assertFalse(shown(detail, R.id.layout0) || shown(detail, R.id.layout1));
		assertTrue(shown(detail, R.id.layout2));
		assertEquals("业主王建国(13800000001)报修已提交", text(detail, R.id.log2));
		JSONArray media = server.reports().get(0).getJSONArray("media");
		assertTrue(shown(detail, R.id.voice_layout));
		// The third media entry is the voice clip, matching the filename6 upload.
		DataSource voice = DataSource.toDataSource(media.getJSONObject(2).getString("media_url"));
		// a clip that failed to load once plays on the next tap
		ShadowMediaPlayer.addException(voice, new IOException());
		detail.findViewById(R.id.voice_layout).performClick();
		assertEquals("播放失败", toast());
		// Resetting the player's static state clears the registered IOException before the clip is
		// registered with a length.
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(3000, 0));
		detail.findViewById(R.id.voice_layout).performClick();
		// The clip's 3000 ms appear as 3秒, and the playing indicator is shown.
		assertEquals("3秒", text(detail, R.id.len));
		assertTrue(shown(detail, R.id.voice_p_a));
		// Tapping a pager image opens SingleImageShowActivity with that image's media_url.
		vp.getChildAt(0).performClick();
		Intent image = shadowOf(detail).getNextStartedActivity();
		assertEquals(SingleImageShowActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(media.getJSONObject(0).getString("media_url"), image.getStringExtra("url"));
		// The submitted row dials the reporter's number.
		detail.findViewById(R.id.log2).performClick();
		assertEquals("tel:13800000001", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.right).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertEquals("派单 处理完成", text(choose, R.id.camera) + " " + text(choose, R.id.pic));
		// The first choice, 派单, opens the picker, and the chosen handler is sent with auditreport.
		click(choose, R.id.camera);
		RepairContactListActivity picker = picker(detail);
		((ListView) picker.findViewById(R.id.listview)).performItemClick(null, 2, 0);
		picker.findViewById(R.id.right).performClick();
		answer(detail, picker);
		waitForToast("处理成功！");
		assertTrue(detail.isFinishing());
		// Dispatching sends acttype 1 with the chosen userid 1003.
		assertEquals("1", server.lastParams("auditreport").get("acttype"));
		assertEquals("1003", server.lastParams("auditreport").get("senduserid"));
		JSONObject r = server.reports().get(0);
		assertEquals("1", r.getString("status"));
		assertEquals("赵师傅", r.getString("receive_username"));
		// The report moves to status 1, with 赵师傅 as receiver and the logged-in 王建国 as assigner.
		assertEquals("王建国", r.getString("assigned_username"));
	}

	@Test
	public void listRowWithoutPictureShowsDefaultOnRecycledRow() throws Exception {
		report("电梯异响", "filename0");
		report("门禁坏了");
		saveLogin("1001", "101");
		RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> rows(lv) == 2);
		// Rows are newest first, so position 2 is 电梯异响, which has a picture, and position 1 is
		// 门禁坏了, which has none.
		View row = lv.getAdapter().getView(2, null, lv);
		ImageView img = row.findViewById(R.id.img);
		// The wait lasts until the picture has replaced the default image in this row.
		waitUntil(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_design);
		// The same view is recycled for the row without a picture.
		lv.getAdapter().getView(1, row, lv);
		// Recycling must put default_design back instead of keeping the previous row's picture.
		assertEquals(R.drawable.default_design, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	private RepairDetailActivity detail(JSONObject info) {
		// Opens the detail straight from an "info" JSON extra without going through the list, so
		// any stored or hand-made report can be shown.
		return Robolectric.buildActivity(RepairDetailActivity.class,
				new Intent().putExtra("info", info.toString())).setup().get();
	}

	@Test
	public void detailHandlesByStatus() throws Exception {
		// Logged in as 1003, the handler the report is sent to.
		saveLogin("1003", "101");
		String no = report("水管漏水");
		// Dispatching to 1003 gives the report status 1.
		call("infomgt.do?act=auditreport&infoid=" + no + "&userid=1001&acttype=1&senduserid=1003");
		// status 1: all three timeline rows; 处理 asks for the handling text and sends dealreport
		RepairDetailActivity detail = detail(server.reports().get(0));
		// At status 1 all three timeline rows are shown: handed over, dispatching and submitted.
		assertTrue(shown(detail, R.id.layout0) && shown(detail, R.id.layout1) && shown(detail, R.id.layout2));
		assertEquals("已经转交给赵师傅(13800000003)处理", text(detail, R.id.log0));
		assertEquals("派单员王建国(13800000001)正在派单", text(detail, R.id.log1));
		// At status 1 the right button asks for the handling text in NoticeInputActivity, titled
		// 处理结果.
		detail.findViewById(R.id.right).performClick();
		NoticeInputActivity input = next(detail, NoticeInputActivity.class);
		assertEquals("处理结果", text(input, R.id.center));
		((EditText) input.findViewById(R.id.content)).setText("已更换阀门");
		input.findViewById(R.id.right).performClick();
		answer(detail, input);
		waitForToast("处理成功！");
		assertTrue(detail.isFinishing());
		assertEquals(no, server.lastParams("dealreport").get("infoid"));
		assertEquals("1003", server.lastParams("dealreport").get("senduserid"));
		JSONObject r = server.reports().get(0);
		// The handling text moves the report to status 2 and is stored as deal_content.
		assertEquals("2", r.getString("status"));
		assertEquals("已更换阀门", r.getString("deal_content"));
		// status 2: nothing to do; the result row opens the result and its time
		detail = detail(r);
		// A status-2 report offers no action, only a toast.
		detail.findViewById(R.id.right).performClick();
		assertEquals("无法处理！", toast());
		// The result row opens HouseDealActivity, which shows the handler with their text and the
		// deal_time.
		detail.findViewById(R.id.result_detail).performClick();
		HouseDealActivity deal = next(detail, HouseDealActivity.class);
		assertEquals("赵师傅(13800000003),已更换阀门", text(deal, R.id.tab0));
		assertEquals(r.getString("deal_time"), text(deal, R.id.tab1));
		// status 0: 处理完成 marks it done (acttype 3); a refused call stays on the screen
		report("路灯不亮");
		detail = detail(server.reports().get(0));
		detail.findViewById(R.id.right).performClick();
		// The second choice, 处理完成, sends auditreport with acttype 3 and the logged-in userid,
		// which closes the report with status 3.
		click(ShadowDialog.getLatestDialog(), R.id.pic);
		waitForToast("处理成功！");
		assertEquals("3", server.reports().get(0).getString("status"));
		assertEquals("3", server.lastParams("auditreport").get("acttype"));
		assertEquals("1003", server.lastParams("auditreport").get("userid"));
		// A hand-built info with repair_no 1 and empty media makes the call fail.
		detail = detail(new JSONObject().put("repair_no", "1").put("status", "0").put("media", new JSONArray()));
		detail.findViewById(R.id.right).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.pic);
		waitForToast("处理失败！");
		// After a failure the detail stays open.
		assertFalse(detail.isFinishing());
	}
}
