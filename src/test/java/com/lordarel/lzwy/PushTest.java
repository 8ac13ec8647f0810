/*
 * Feeds the push intent service that the Umeng PushAgent reports for the running ManagerApp a
 * hand-built custom message, then checks what was posted. It checks the notification through
 * Robolectric's NotificationManager shadow and the text through the app's mNewMsgContent. push()
 * wraps the custom fields in the message envelope and runs the service once, and each test asserts
 * on what that single run left behind.
 */
package com.lordarel.lzwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lordarel.lzwy.activity.MainActivity;
import com.lordarel.lzwy.app.ManagerApp;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages as the Umeng SDK hands them to the service ManagerApp registered at start. */
public class PushTest extends AppTestBase {

	private final ManagerApp app = (ManagerApp) RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void push(JSONObject custom) throws Exception {
		// The custom fields sit under body.custom, with display_type set to "custom", and the
		// whole object travels as the intent's "body" string extra.
		String body = new JSONObject().put("display_type", "custom").put("body", new JSONObject().put("custom", custom)).toString();
		// The service class comes from PushAgent, so the test drives whichever class the app
		// registered with it.
		Class<? extends UmengBaseIntentService> service = PushAgent.getInstance(app).getPushIntentServiceClass();
		// handleIntent runs the service on the test thread, so the notification already exists
		// when the next assertion runs.
		Robolectric.buildIntentService(service, new Intent(app, service).putExtra("body", body)).create().handleIntent();
	}

	@Test
	public void messagePostsNotificationOpeningMain() throws Exception {
		push(new JSONObject().put("infotype", "1").put("infotitle", "新的报修单"));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("乐住", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新的报修单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(app.mNewMsgContent.contains("新的报修单"));
		// Firing the content intent lets the application shadow record the activity it starts.
		n.contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageWithoutInfotypePostsNothing() throws Exception {
		// With no infotype, nothing is posted and mNewMsgContent stays empty.
		push(new JSONObject().put("infotitle", "无类型"));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(app.mNewMsgContent.isEmpty());
	}
}
