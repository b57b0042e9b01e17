/*
 * Smoke-tests both launchable screens against the StandIn server. MainActivity must end up showing
 * its account and forum cards with their header titles. AuthActivity must show the password and
 * Google login areas at once.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.free.website.builder.R;
import com.wellaren.StandIn;
import com.wellaren.activity.auth.AuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void mainActivityShowsTheAccountScreenWithItsTwoCards() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View account = activity.findViewById(R.id.card_account);
        View forum = activity.findViewById(R.id.card_forum);
        // Both cards load asynchronously, so the test waits for both to be visible before reading
        // their titles.
        StandIn.idleUntil(() -> account.getVisibility() == View.VISIBLE && forum.getVisibility() == View.VISIBLE);
        assertEquals("Account", ((TextView) account.findViewById(R.id.card_header_title)).getText().toString());
        assertEquals("Forum", ((TextView) forum.findViewById(R.id.card_header_title)).getText().toString());
    }

    @Test
    public void authActivityShowsTheLoginScreen() {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        // No waiting here: setupActivity has already run the fragment commit made in onCreate.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
    }
}
