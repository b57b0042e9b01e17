/*
 * Hosts the sign-in fragments in the content area and acts as their listener. The login fragment
 * is added once on first creation, sign-up replaces it on the back stack, and login help pops
 * back. The options Bundle comes from this activity's own manifest meta-data and is passed to
 * every fragment it creates. A username/password login runs on BackgroundTask behind a cancelable
 * progress dialog, stores the backend's token in AuthManager and finishes on success. Activity
 * results are rebroadcast on EventBus as LoginEvent.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.free.website.builder.R;
import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.auth.fragment.AuthSignupFragment;
import com.wellaren.common.LoginEvent;
import com.wellaren.common.auth.AuthRequest;
import com.wellaren.common.auth.AuthResponse;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The sign-in screen: hosts the login fragment, and the sign-up fragment in its place. Its
 * options are its manifest meta-data.
 */
public class AuthActivity extends Activity implements AuthLoginFragment.AuthLoginFragmentListener,
        AuthOnLoginSuccessListener, AuthOnLoadingListener, AuthLoginHelpFragment.AuthLoginHelpSuccessListener {
    /**
     * The manifest meta-data, handed as is to every fragment; it is null when the activity
     * declares none.
     */
    private Bundle options;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            options = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The activity's own component is always in its package, so this is turned into an
            // unchecked exception rather than handled.
            throw new IllegalStateException(e);
        }
        // On recreation the fragment manager restores the fragments itself; adding again would
        // stack a second login fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, AuthLoginFragment.newInstance(options)).commit();
        }
    }

    @Override
    public void onSignupClicked() {
        // addToBackStack lets Back, or onLoginHelpSuccess, return to the login fragment; sign-up
        // gets no prefilled username or password.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, AuthSignupFragment.newInstance(options, null, null))
                .addToBackStack(null).commit();
    }

    /** Signs in at the app's backend with the username and password, and keeps its token. */
    @Override
    public void onLoginClicked(final String username, final String password) {
        // Sets the loading field that onPostExecute dismisses, so it must run before the task is
        // executed.
        onLoadingStart(getString(R.string.com_parse_ui_processing_request));
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                AuthRequest request = new AuthRequest();
                request.provider = "PASSWORD";
                request.accountName = username;
                request.password = password;
                try {
                    // Runs on BackgroundTask's single thread, so it queues behind any other task.
                    // A network failure becomes null, and Http also returns null for a 401 reply.
                    return appContext.authManager.authService.login(request);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                loading.dismiss();
                AuthResponse response = (AuthResponse) result;
                // Only the exact status "SUCCESS" counts. Any other status, a null reply or an
                // IOException all end in the same "failed" toast, with the screen left open.
                if (response != null && "SUCCESS".equals(response.status)) {
                    appContext.authManager.authToken = response.token;
                    finish();
                } else {
                    Toast.makeText(AuthActivity.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onLoadingStart(String message) {
        // Indeterminate and cancelable. Each call makes a new dialog and replaces the reference,
        // so onPostExecute dismisses only the latest one.
        loading = ProgressDialog.show(this, null, message, true, true);
    }

    @Override
    public void onLoginHelpSuccess() {
        // Returns to whatever the back stack holds below the help screen.
        getFragmentManager().popBackStack();
    }

    /** Hands the result on to the fragments, such as the Google resolution's (request code 0). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted, whatever its request or result code; LoginEvent carries both
        // codes but not the Intent data.
        EventBus.getDefault().post(new LoginEvent(requestCode, resultCode));
    }
}
