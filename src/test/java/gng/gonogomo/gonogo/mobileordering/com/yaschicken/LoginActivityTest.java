/*
 * Drives the login and profile screens under Robolectric against TestServer. It checks that a
 * wrong password is refused, that a correct one logs in, and that a profile change survives a
 * round trip to the server. The private logIn helper fills both fields, clicks submit, then blocks
 * until the static logged-in flag turns on or a "Login Failed" alert appears, so callers can
 * assert on whichever happened. Login state lives in static fields of LoginActivity and Helpers,
 * so the @After method clears it to keep tests independent of their order.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs after each test; without it the static login flag, user details and token would carry
     * into the next test.
     */
    @After
    public void signOut() {
        Helpers.setLoggedOut();
        Helpers.resetGlobalVariables();
        // Replaces the token object so a token stored by a successful login is not seen by a later
        // test.
        Helpers.jwt = new CustomObjects.JWT();
    }

    private LoginActivity logIn(String email, String password) throws Exception {
        TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.eT_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.eT_login_password)).setText(password);
        // Clears recorded dialogs so the wait below cannot be satisfied by a "Login Failed" alert
        // left from an earlier attempt.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.button_login_submit).performClick();
        // Waiting on either outcome returns as soon as the request is answered; waiting only on
        // the flag would never end for a refused password.
        TestServer.waitFor(() -> LoginActivity.globalLoggedIn || "Login Failed".equals(alertTitle()));
        return login;
    }

    @Test
    public void wrongPasswordIsRefusedAndGoodOneLogsIn() throws Exception {
        logIn("alex@example.com", "wrong");
        assertFalse(LoginActivity.globalLoggedIn);
        assertEquals("Login Failed", alertTitle());

        // The first attempt left the flag false, so this second login checks that the flag is
        // raised by the server's answer to the correct password.
        LoginActivity login = logIn("alex@example.com", "Passw0rd!");
        assertTrue(LoginActivity.globalLoggedIn);
        // A successful login is expected to finish the login activity as well as fill the user
        // details, token and saved username.
        assertTrue(login.isFinishing());
        assertEquals("1001", LoginActivity.userDetailDict.get("userid"));
        assertEquals(120, LoginActivity.userDetailDict.get("wallet"));
        assertEquals("tok-alex-0001", Helpers.jwt.getToken());
        assertEquals("alex@example.com", Helpers.settings.getString("Username", ""));
    }

    @Test
    public void updateProfileSavesOnServerAndShowsAgain() throws Exception {
        logIn("sam@example.com", "Secret123");
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        EditText phone = profile.findViewById(R.id.eT_profile_phone);
        assertEquals("555-987-6543", phone.getText().toString());

        // An empty phone is refused before any request with a "Missing Information" alert, so no
        // wait is needed here.
        phone.setText("");
        profile.findViewById(R.id.button_save_profile).performClick();
        assertEquals("Missing Information", alertTitle());

        phone.setText("555-000-1111");
        profile.findViewById(R.id.button_save_profile).performClick();
        TestServer.waitFor(() -> "Success".equals(alertTitle()));
        // Blanking the cached phone first means the next wait only passes once the refresh has
        // written the server's value back.
        LoginActivity.userDetailDict.put("phone", "");
        MapsActivity.refreshUserDetailDict(value -> {});
        TestServer.waitFor(() -> "555-000-1111".equals(LoginActivity.userDetailDict.get("phone")));

        // A freshly built profile screen shows the new phone, proving it reads the refreshed
        // details and not the text typed earlier.
        profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        assertEquals("555-000-1111", ((EditText) profile.findViewById(R.id.eT_profile_phone)).getText().toString());
    }

    private static String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been recorded since the last reset, so waits comparing
        // titles just keep polling.
        return alert == null ? null : String.valueOf(shadowOf(alert).getTitle());
    }
}
