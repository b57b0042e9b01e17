/*
 * Drives the sign-in fragments inside a real AuthActivity under Robolectric, with the StandIn
 * server answering the backend calls. Helpers start the activity, swap in a fragment built from a
 * copy of the manifest options with one value changed, type into fields, click and read back the
 * latest toast, and inspect the progress dialog. The tests cover the login screen's options, the
 * order of its input checks and the password login round trip, sign-up's checks, login help, the
 * Facebook and Twitter buttons, and Google login with a token, without one, with an empty one and
 * without an account.
 */
package com.wellaren.auth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.free.website.builder.R;
import com.wellaren.StandIn;
import com.wellaren.activity.auth.AuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {
    /**
     * The same prefix that AuthConfig reads option keys with.
     */
    private static final String OPTION = "com.parse.ui.AuthConfig.";
    /**
     * The auth token type under which googleAccount stores the Google token.
     */
    private static final String GOOGLE_SCOPE = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    @Rule
    public StandIn standIn = new StandIn();

    private AuthActivity activity;

    private AuthLoginFragment start() {
        // Launched with a MAIN/LAUNCHER intent and run through setup, so onCreate has already
        // added the login fragment that is returned.
        activity = Robolectric.buildActivity(AuthActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return (AuthLoginFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** AuthActivity's manifest options, with one changed. */
    private Bundle options(String name, Object value) throws PackageManager.NameNotFoundException {
        // Copies the meta-data so that the activity's own options stay untouched.
        Bundle options = new Bundle(activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData);
        // Only Boolean values are applied; any other value, as in options("", null), returns the
        // unchanged copy.
        if (value instanceof Boolean) options.putBoolean(OPTION + name, (Boolean) value);
        return options;
    }

    private void show(Fragment fragment) {
        // commitNow applies the replace synchronously, so the new fragment's views can be found on
        // the next line.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        // Returns the newest toast of the whole test, which is an older one if the click showed
        // none.
        return ShadowToast.getTextOfLatestToast();
    }

    private CharSequence loadingMessage() {
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing and cancelable, as onLoadingStart
        // creates it.
        assertTrue(dialog.isShowing() && shadowOf(dialog).isCancelable());
        return shadowOf(dialog).getMessage();
    }

    @Test
    public void loginScreenShowsTheLogoAndOnlyTheEnabledLoginWays() throws Exception {
        start();
        ImageView logo = activity.findViewById(R.id.app_logo);
        // The logo comes from the default manifest options.
        assertEquals(R.drawable.app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        for (int id : new int[] {R.id.auth_login, R.id.facebook_login, R.id.twitter_login, R.id.google_login}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Only the changed option disappears; Facebook stays visible.
        show(AuthLoginFragment.newInstance(options("TWITTER_LOGIN_ENABLED", false)));
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login).getVisibility());
    }

    @Test
    public void loginButtonAsksForTheUsernameOrEmailThenThePasswordThenSignsIn() throws Exception {
        start();
        // Checks run in order, username before password, each stopping at the first empty field.
        assertEquals("Please enter a username", click(R.id.auth_login_button));
        type(R.id.login_username_input, "alice");
        assertEquals("Please enter a password", click(R.id.auth_login_button));
        type(R.id.login_password_input, "wonder");
        click(R.id.auth_login_button);
        // The dialog is already up while the request runs on the background thread.
        assertEquals("Processing your request…", loadingMessage().toString());
        // The password "wonder" must end in the "failed" toast, with the activity left open.
        StandIn.idleUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Only the password changes; "wonderland" must succeed, finish the activity and leave a
        // token in AuthManager.
        type(R.id.login_password_input, "wonderland");
        click(R.id.auth_login_button);
        StandIn.idleUntil(activity::isFinishing);
        assertNotNull(standIn.app.authManager.authToken);

        // With EMAIL_AS_USERNAME the empty username field is reported as a missing email address
        // instead.
        show(AuthLoginFragment.newInstance(options("EMAIL_AS_USERNAME", true)));
        assertEquals("Please enter an email address", click(R.id.auth_login_button));
    }

    @Test
    public void signupButtonOpensTheSignupScreen() {
        start();
        activity.findViewById(R.id.auth_signup_button).performClick();
        // onSignupClicked commits without commitNow, so the looper is idled before looking for the
        // sign-up view.
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.create_account));
    }

    @Test
    public void loginHelpButtonShowsLoading() {
        start();
        // Clicking help on the login screen must already show the processing dialog.
        activity.findViewById(R.id.auth_login_help).performClick();
        assertEquals("Processing your request…", loadingMessage().toString());
    }

    @Test
    public void facebookAndTwitterStartTheLogin() {
        start();
        for (int id : new int[] {R.id.facebook_login, R.id.twitter_login}) {
            activity.findViewById(id).performClick();
            // Each click is expected to start AuthActivity through the application context, so the
            // intent is read from the application's shadow, not the activity's.
            Intent started = shadowOf(standIn.app).getNextStartedActivity();
            assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    private void googleAccount(String token) {
        Account account = new Account("alice@example.com", "com.google");
        AccountManager accountManager = AccountManager.get(standIn.app);
        // The same account may be added again with another token, as the empty-token case does.
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, GOOGLE_SCOPE, token);
    }

    @Test
    public void googleLoginSendsTheIdTokenAndKeepsTheBackendsToken() throws Exception {
        googleAccount("id-token-of-alice");
        start();
        activity.findViewById(R.id.google_login).performClick();
        StandIn.idleUntil(activity::isFinishing);
        // A successful Google login is expected to toast the backend status "SUCCESS" before
        // finishing.
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertNotNull(standIn.app.authManager.authToken);
    }

    @Test
    public void googleLoginWithoutTokenOrDeniedToastsFailedAndStays() throws Exception {
        // With a null token the first attempt shows exactly one toast, "failed".
        googleAccount(null);
        start();
        activity.findViewById(R.id.google_login).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());

        // The second attempt must add two toasts, bringing the count to 3, with "DENIED" among
        // them and "failed" last.
        googleAccount("");
        activity.findViewById(R.id.google_login).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.showedToast("DENIED"));
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void googleLoginWithoutAccountResolvesAndConnectsAgainOnlyAfterASuccessfulResult() throws Exception {
        AuthLoginFragment fragment = start();
        activity.findViewById(R.id.google_login).performClick();
        // Without any Google account the click is expected to mark the fragment logged in and
        // start a resolution with request code 0, which AuthActivity hands back as a LoginEvent.
        assertTrue(fragment.loggedIn);
        ShadowActivity shadow = shadowOf((Activity) activity);
        ShadowActivity.IntentSenderRequest resolution = shadow.getLastIntentSenderRequest();
        assertEquals(0, resolution.requestCode);

        // A cancelled result must clear loggedIn and start no new resolution.
        shadow.callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(fragment.loggedIn);
        assertSame(resolution, shadow.getLastIntentSenderRequest());

        activity.findViewById(R.id.google_login).performClick();
        // Clicking again starts a fresh resolution.
        assertNotSame(resolution, shadow.getLastIntentSenderRequest());
        googleAccount("id-token-of-alice");
        // Only after RESULT_OK, with an account and token now present, must the login go through
        // and finish the activity.
        shadow.callOnActivityResult(0, Activity.RESULT_OK, null);
        StandIn.idleUntil(activity::isFinishing);
    }

    @Test
    public void signupScreenFillsItsDefaultsAndChecksInOrder() throws Exception {
        start();
        // Prefills username "alice" and password "abc"; the empty option name changes nothing.
        show(AuthSignupFragment.newInstance(options("", null), "alice", "abc"));
        assertEquals("abc", ((EditText) activity.findViewById(R.id.signup_password_input)).getText().toString());
        // Each step fixes one field and expects the next check's toast: username, password,
        // minimum length, confirmation, match, email, name.
        type(R.id.signup_username_input, "");
        assertEquals("Please enter a username", click(R.id.create_account));
        type(R.id.signup_username_input, "alice");
        type(R.id.signup_password_input, "");
        assertEquals("Please enter a password", click(R.id.create_account));
        type(R.id.signup_password_input, "abc");
        // Three characters fail the length check, whose message names 6 as the minimum.
        assertEquals("The password must be at least 6 characters long", click(R.id.create_account));
        type(R.id.signup_password_input, "wonderland");
        assertEquals("Please enter the password again to confirm it", click(R.id.create_account));
        type(R.id.signup_confirm_password_input, "wonder");
        assertEquals("The passwords do not match", click(R.id.create_account));
        EditText confirm = activity.findViewById(R.id.signup_confirm_password_input);
        // After a mismatch the confirmation field gets focus with all six typed characters of
        // "wonder" selected.
        assertTrue(confirm.hasFocus());
        assertEquals(6, confirm.getSelectionEnd() - confirm.getSelectionStart());
        type(R.id.signup_confirm_password_input, "wonderland");
        assertEquals("Please enter an email address", click(R.id.create_account));
        type(R.id.signup_email_input, "alice@example.com");
        assertEquals("Please enter your name", click(R.id.create_account));
        type(R.id.signup_name_input, "Alice");
        // Once every field is valid, clicking must show no further toast.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.create_account);
        assertEquals(toasts, ShadowToast.shownToastCount());

        show(AuthSignupFragment.newInstance(options("EMAIL_AS_USERNAME", true), null, null));
        // With EMAIL_AS_USERNAME the separate email field is gone, and an empty username is
        // reported as a missing email address.
        assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
        assertEquals("Please enter an email address", click(R.id.create_account));
    }

    @Test
    public void loginHelpScreenAsksForTheEmailThenStartsLoading() throws Exception {
        start();
        show(AuthLoginHelpFragment.newInstance(options("", null)));
        // An empty email stops the request with a toast; a filled one starts loading.
        assertEquals("Please enter an email address", click(R.id.login_help_submit));
        type(R.id.login_help_email_input, "alice@example.com");
        activity.findViewById(R.id.login_help_submit).performClick();
        assertEquals("Processing your request…", loadingMessage().toString());
    }
}
