package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

/** The start at SplashScreen, and the login screen's own checks. */
public class StartTest extends AppTest {

    @Test
    public void withoutSessionSplashOpensLogin() {
        assertTrue(startFromSplash() instanceof LoginActivity);
    }

    @Test
    public void withSavedSessionSplashOpensNavigationHandlerGreetingRider() {
        saveSession("7", "Ali Khan", "token-7", "Active", "0");
        Activity home = startFromSplash();
        assertTrue(home instanceof NavigationHandler);
        assertFalse(home.isFinishing());
        assertEquals("Hello Ali Khan!", text(home, R.id.userName));
    }

    @Test
    public void loginChecksItsFieldsBeforeSendingAnything() {
        LoginActivity login = launch(LoginActivity.class, null);
        EditText phone = login.findViewById(R.id.input_username);
        EditText password = login.findViewById(R.id.input_password);

        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.user_required), phone.getError().toString());

        phone.setText("0300123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.valid_mobile_required), phone.getError().toString());

        phone.setText("03001234567");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.password_required), password.getError().toString());

        settle();
        assertEquals(0, server.requests().length());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
