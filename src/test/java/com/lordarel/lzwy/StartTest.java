package com.lordarel.lzwy;

import static org.junit.Assert.assertTrue;

import com.lordarel.lzwy.activity.LoginActivity;
import com.lordarel.lzwy.activity.MainActivity;

import org.junit.Test;

/** The start as a user meets it: the splash ends on the login, or on the main screen once logged in. */
public class StartTest extends AppTestBase {

	@Test
	public void splashEndsOnLoginWithoutSavedUser() throws Exception {
		assertTrue(afterSplash() instanceof LoginActivity);
	}

	@Test
	public void splashEndsOnMainWithSavedUser() throws Exception {
		saveLogin("1", "1");
		assertTrue(afterSplash() instanceof MainActivity);
	}
}
