/*
 * Drives the account screens end to end under Robolectric against the test server from
 * AppTestBase: sign-in, offline sign-in, the registration link, forgot and reset password, change
 * password, log out and a locked account. Each flow first walks the validation alerts in order,
 * one missing or wrong field at a time. It then takes the successful path and checks what lands in
 * default preferences and which activity opens next.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Checks the message of the dialog with this title, then taps OK so the flow can go on.
     */
    private static void alert(String title, String message) {
        Dialog d = dialog(title);
        assertEquals(message, text(d, R.id.dialogMessage));
        click(d, R.id.okBtn);
    }

    /** Fills the three fields of each step, submits, and expects the step's alert. */
    private static void checks(android.app.Activity screen, int[] fields, String[][] steps, Runnable submit) {
        // Each step row holds three field values, then the expected title and message; field i
        // gets step[i], so the field ids and the columns must line up.
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], step[i]);
            }
            submit.run();
            alert(step[3], step[4]);
        }
    }

    @Test
    public void signInChecksInputThenSavesProfileAndCloses() {
        // Records local broadcast actions in arrival order, so the test can check that sign-in
        // sends exactly these three, in this sequence.
        final List<String> sent = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("fetchProfileData");
        filter.addAction("addPushDevice");
        filter.addAction("reloadSettings");
        // Registered before MainActivity starts, so no broadcast from the sign-in flow is missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);

        Robolectric.buildActivity(MainActivity.class).setup();
        Login login = next(Login.class);
        // Validation runs top down: an empty username is reported before the password is looked
        // at.
        login.loginBtn(null);
        alert("MISSING INPUT", "Please enter your username.");
        type(login, R.id.txtEmail, "teacher");
        login.loginBtn(null);
        alert("MISSING INPUT", "Please enter your password.");
        type(login, R.id.txtPassword, "wrong-one");
        login.loginBtn(null);
        alert("SORRY", "Invalid username or password.");
        // Back does nothing on the sign-in screen: it stays open and nothing is saved.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("loggedIn", false));

        type(login, R.id.txtPassword, "secret12");
        login.loginBtn(null);
        // The successful sign-in is awaited until the screen closes, and only then are preferences
        // read.
        waitUntil(login::isFinishing);
        assertTrue(prefs().getBoolean("loggedIn", false));
        assertEquals("Teacher", prefs().getString("userType", ""));
        // User id 7 is the test account whose reset code is read in the password-reset test.
        assertTrue(prefs().getString("profileData", "").contains("\"user_id\":\"7\""));
        // Order matters: profile fetch, then push registration, then settings reload.
        assertEquals("[fetchProfileData, addPushDevice, reloadSettings]", sent.toString());
    }

    @Test
    public void signInWithoutConnectionShowsOfflineAlert() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Login login = next(Login.class);
        goOffline();
        type(login, R.id.txtEmail, "teacher");
        type(login, R.id.txtPassword, "secret12");
        login.loginBtn(null);
        alert("ERROR", "The Internet connection appears to be offline.");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerOpensTheWebPage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.openRegister(null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the scheme is checked, so any registration address passes.
        assertTrue(intent.getDataString().startsWith("http"));
    }

    @Test
    public void forgotAndResetPasswordThenSignInWithTheNewOne() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.openForgotPassword(null);
        Forgot forgot = next(Forgot.class);
        forgot.continueBtn(null);
        alert("MISSING INPUT", "Please enter your email address.");
        type(forgot, R.id.txtEmail, "teacher.hillside");
        forgot.continueBtn(null);
        // teacher.hillside has no @ sign, so it fails the format check before an unknown address
        // can be reported.
        alert("WRONG INPUT", "Please enter a valid email address.");
        type(forgot, R.id.txtEmail, "nobody@hillside.example");
        forgot.continueBtn(null);
        alert("SORRY", "No account uses this e-mail address.");
        type(forgot, R.id.txtEmail, "teacher@hillside.example");
        forgot.continueBtn(null);
        waitUntil(forgot::isFinishing);
        ResetPassword reset = next(ResetPassword.class);

        // The rows run from an empty form to a complete form with a wrong code, each adding one
        // correction, so every alert is reached in turn; "short" has 5 characters, under the 8
        // minimum.
        String[][] steps = {
                {"", "", "", "MISSING INPUT", "Please enter the security code."},
                {"1", "", "", "MISSING INPUT", "New password is required."},
                {"1", "short", "", "WRONG INPUT", "New password must be at least 8 characters."},
                {"1", "newpass99", "", "MISSING INPUT", "Please repeat your new password."},
                {"1", "newpass99", "short", "WRONG INPUT", "Repeated new password must be at least 8 characters."},
                {"1", "newpass99", "newpass98", "PASSWORD MISMATCH", "Your passwords do not match."},
                {"000000x", "newpass99", "newpass99", "SORRY", "The security code is not valid."}};
        checks(reset, new int[]{R.id.txtCode, R.id.txtPassword, R.id.txtRepeatPassword}, steps, () -> reset.resetPassword(null));
        // The real code is read from the test server's map under user id 7; the password fields
        // still hold newpass99 from the last step.
        type(reset, R.id.txtCode, server.resetCodes.get("7"));
        reset.resetPassword(null);
        alert("SUCCESS", "Your password has been reset. You can sign in now.");
        assertTrue(reset.isFinishing());

        // Signing in with newpass99 must now succeed, so the reset reached the account.
        assertTrue(signIn("teacher", "newpass99") != null);
        assertTrue(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        MainActivity main = signIn("teacher", "secret12");
        // Row 1 of the settings list opens Change Password.
        tap(row(SettingsTest.settings(main), 1).findViewById(R.id.ripple));
        ChangePassword change = next(ChangePassword.class);

        String[][] steps = {
                {"", "", "", "MISSING INPUT", "Enter your current password."},
                {"secret12", "", "", "MISSING INPUT", "New password is required."},
                {"secret12", "short", "", "WRONG INPUT", "New password must be at least 8 characters."},
                {"secret12", "newpass99", "", "MISSING INPUT", "Please repeat your new password."},
                {"secret12", "newpass99", "short", "WRONG INPUT", "Repeated new password must be at least 8 characters."},
                {"secret12", "newpass99", "newpass98", "PASSWORD MISMATCH", "Your passwords do not match."},
                {"secret13", "newpass99", "newpass99", "SORRY", "Your current password is not correct."}};
        checks(change, new int[]{R.id.txtCurrentPassword, R.id.txtPassword1, R.id.txtPassword2}, steps, () -> change.changePassword(null));
        type(change, R.id.txtCurrentPassword, "secret12");
        change.changePassword(null);
        alert("SUCCESS", "Your password has been changed.");
        assertTrue(change.isFinishing());
        // The server's first user is the signed-in teacher, so its stored password shows that the
        // change reached the server.
        assertEquals("newpass99", server.data().getJSONArray("users").getJSONObject(0).getString("password"));

        // A fresh instance checks that the toolbar's up arrow closes the screen.
        ChangePassword again = Robolectric.buildActivity(ChangePassword.class).setup().get();
        again.onSupportNavigateUp();
        assertTrue(again.isFinishing());
    }

    @Test
    public void logOutFromSettingsAfterTheScreenIsRecreated() {
        signIn("teacher", "secret12");
        // Waits until the start-up configuration is saved, so the activity is recreated only after
        // sign-in work settles.
        waitUntil(() -> prefs().contains("entryConfig"));
        // Recreating checks that the settings list still works on the new activity instance.
        mainScreen.recreate();
        // Row 3 is Log Out.
        tap(row(SettingsTest.settings(mainScreen.get()), 3).findViewById(R.id.ripple));
        assertFalse(prefs().getBoolean("loggedIn", true));
        // Logging out resets the lesson sync marker to the string "0".
        assertEquals("0", prefs().getString("lessonsLastSync", ""));
        next(Login.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void lockedAccountIsToldAndLoggedOut() {
        // The locked account gives a valid password, then gets the locked alert and the same reset
        // as a manual log out.
        signIn("locked", "secret12");
        alert("SORRY", "Your account has been locked. Please contact your school.");
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("0", prefs().getString("lessonsLastSync", ""));
        next(Login.class);
    }

    @Test
    public void accountCreatedScreenOpensLogin() {
        // Clipboard shows the account-created alert on start, and its OK leads to Login.
        Robolectric.buildActivity(Clipboard.class).setup();
        assertEquals("Your account has been created successfully.", text(dialog("SUCCESS"), R.id.dialogMessage));
        click(dialog("SUCCESS"), R.id.okBtn);
        next(Login.class);
    }
}
