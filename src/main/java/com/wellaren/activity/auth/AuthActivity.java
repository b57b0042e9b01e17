package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.auth.fragment.AuthSignupFragment;
import com.wellaren.common.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * The sign-in screen: hosts the login fragment, and the sign-up fragment in its place. Its
 * options are its manifest meta-data.
 */
public class AuthActivity extends Activity implements AuthLoginFragment.AuthLoginFragmentListener,
        AuthOnLoginSuccessListener, AuthOnLoadingListener, AuthLoginHelpFragment.AuthLoginHelpSuccessListener {
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            options = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, AuthLoginFragment.newInstance(options)).commit();
        }
    }

    @Override
    public void onSignupClicked() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, AuthSignupFragment.newInstance(options, null, null))
                .addToBackStack(null).commit();
    }

    @Override
    public void onLoginClicked(String username, String password) {
    }

    @Override
    public void onLoadingStart(String message) {
        ProgressDialog.show(this, null, message, true, true);
    }

    @Override
    public void onLoginHelpSuccess() {
        getFragmentManager().popBackStack();
    }

    /** Hands the result on to the fragments, such as the Google resolution's (request code 0). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new LoginEvent(requestCode, resultCode));
    }
}
