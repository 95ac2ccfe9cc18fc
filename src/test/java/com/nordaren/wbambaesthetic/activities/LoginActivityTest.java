/*
 * Covers login from the vehicle number and password fields. A good login stores the session in
 * preferences, opens the dashboard and finishes, and a later start of the login screen skips
 * straight to the dashboard. An empty field or a refused password leaves the screen open.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;
import com.nordaren.wbambaesthetic.data.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ScreenTestSupport {

    @Test
    public void loginOpensTheDashboardAndTheNextStartGoesStraightThere() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        enter(login, R.id.etvehiclenumber, "WB12A3456");
        enter(login, R.id.etpassword, "amb@123");
        click(login, R.id.btnlogin);
        awaitAnswers();

        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Constants.Login, uID, UN and PW hold the session, with uID "101" as the id tied to
        // vehicle WB12A3456.
        assertTrue(preferences.getBoolean(Constants.Login, false));
        assertEquals("101", preferences.getString(Constants.uID, ""));
        assertEquals("WB12A3456", preferences.getString(Constants.UN, ""));
        assertEquals("amb@123", preferences.getString(Constants.PW, ""));

        // With the flag stored, a second start forwards to the dashboard and finishes itself.
        LoginActivity nextStart = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(DashboardActivity.class.getName(), shadowOf(nextStart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nextStart.isFinishing());
    }

    @Test
    public void emptyFieldIsFlaggedAndRefusalShowsTheServersMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        enter(login, R.id.etvehiclenumber, "WB12A3456");
        click(login, R.id.btnlogin);
        // The empty password is flagged on the field itself rather than by a toast.
        assertEquals("Please Enter Password", ((EditText) login.findViewById(R.id.etpassword)).getError().toString());

        enter(login, R.id.etpassword, "wrong");
        click(login, R.id.btnlogin);
        awaitAnswers();
        assertEquals("Invalid Vehicle Number or Password.", ShadowToast.getTextOfLatestToast());
        // A refusal keeps the screen open and stores no Login flag.
        assertFalse(login.isFinishing());
        assertFalse(preferences.getBoolean(Constants.Login, false));
    }
}
