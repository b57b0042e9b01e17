/*
 * Launches MainActivity, waits until its forum card is visible, then launches AuthActivity, and
 * dumps the visible text of each window. The dump walks the view tree depth-first. It prints a
 * TextView's text, or its hint in brackets when the text is empty, and skips hidden views along
 * with their children.
 */
package com.wellaren;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.website.builder.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README), not a test: runs MainActivity and AuthActivity in Robolectric against
 * the server that assets/settings.json names, and prints the texts that each screen shows.
 * Surefire leaves it out unless it is asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // No StandIn rule here, so the app talks to the urls in settings.json unchanged.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View forumCard = main.findViewById(R.id.card_forum);
        // Drives the main looper until the forum card is visible; idleUntil fails the run after
        // about ten seconds.
        StandIn.idleUntil(() -> forumCard.getVisibility() == View.VISIBLE);
        print("MainActivity", main);
        print("AuthActivity", Robolectric.setupActivity(AuthActivity.class));
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so one check prunes a
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as EditText and Button are printed here and never descended
        // into.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView without a hint prints nothing.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
