/*
 * Shows the forum account fragment for the first configured forum module as the whole content. It
 * swaps in a fresh fragment when a sign-in or sign-up returns RESULT_OK, or when onSignedOut is
 * called. Every path goes through showAccount, which passes the module id under ARG_MODULE_ID.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the first forum module in the settings.
 */
public class MainActivity extends Activity {
    /**
     * The account screen's sign-in and sign-up launches must use these request codes, or
     * onActivityResult ignores their results.
     */
    public static final int REQUEST_SIGN_IN = 3;
    public static final int REQUEST_SIGN_UP = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAccount();
    }

    /**
     * A fresh fragment, so that the cards load again. The shown one is removed first, at once: the
     * fragment looks its cards up in the activity's views, which must then hold only its own.
     */
    private void showAccount() {
        Bundle args = new Bundle();
        // Always module 0: an empty forumModules list throws IndexOutOfBoundsException here.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).settings.forumModules.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        FragmentManager fragments = getFragmentManager();
        Fragment shown = fragments.findFragmentById(android.R.id.content);
        if (shown != null) {
            fragments.beginTransaction().remove(shown).commit();
            // Runs the removal now rather than together with the later add, so the old fragment's
            // views are gone before the new one attaches.
            fragments.executePendingTransactions();
        }
        fragments.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    public void onSignedOut() {
        showAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or any other request code, leaves the current fragment as it is.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_SIGN_IN || requestCode == REQUEST_SIGN_UP)) {
            showAccount();
        }
    }
}
