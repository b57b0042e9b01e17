/*
 * Drives MainActivity under Robolectric and checks the forum account screen that
 * ForumAccountFragment puts in the content view. Each test starts the activity and waits until a
 * new fragment shows both its account and forum cards. It then reads the card titles and row
 * labels, clicks rows, and checks which activities were started and with what extras. Server
 * properties, app settings and stored credentials are set before a load to choose which rows
 * appear. activity.onSignedOut() forces a reload, after which awaitNewCards waits for the
 * replacing fragment. holdBackgroundThread blocks the task thread so the loading state can be seen
 * before a load finishes.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.free.website.builder.R;
import com.wellaren.StandIn;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * Gives each test its application (app), the idling helper and a server whose data properties
     * decide which rows a load shows.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * These fields are filled by start, storeCredentials and awaitNewCards, and read by every
     * helper; JUnit makes a new instance per test, so nothing carries over between tests.
     */
    private MainActivity activity;
    private ForumAccountFragment fragment;
    private ApplicationContext app;

    private void start() throws InterruptedException {
        // A latch already at zero makes countDown a no-op, so the load runs as soon as the thread
        // is free.
        start(new CountDownLatch(0));
    }

    /** Starts MainActivity as the launcher does; the load runs once hold is counted down. */
    private void start(CountDownLatch hold) throws InterruptedException {
        app = standIn.app;
        // The MAIN/LAUNCHER intent mirrors a launch from the home screen; setup() runs create,
        // start, resume and visible before returning.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The latch is released only after setup, so a load queued behind holdBackgroundThread
        // cannot finish before the activity exists.
        hold.countDown();
        awaitNewCards();
    }

    private ForumSession session() {
        // Session 1 is the module that started() and signIn expect in ARG_MODULE_ID.
        return app.forumRepository.getSession(1);
    }

    /** A returning user: credentials in the store before the app starts. */
    private void storeCredentials(String username, String password) {
        // app is assigned here too because this may run before start(); it is the same standIn.app
        // that start() assigns later.
        app = standIn.app;
        app.credentialStore.setUsername(session(), username);
        app.credentialStore.setPassword(session(), password);
    }

    /** Waits for a new fragment to show both its loaded cards. */
    private void awaitNewCards() throws InterruptedException {
        // The fragment on screen before the wait is remembered so that a reload only counts once a
        // different instance has replaced it; without this, a wait after onSignedOut would return
        // at once on the old fragment.
        ForumAccountFragment previous = fragment;
        StandIn.idleUntil(() -> {
            // The fragment is looked up again on every poll because a reload puts a new one into
            // android.R.id.content.
            fragment = (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
            return fragment != null && fragment != previous && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.card_account).getVisibility() == View.VISIBLE
                    && fragment.getView().findViewById(R.id.card_forum).getVisibility() == View.VISIBLE;
        });
    }

    private TextView title(int card) {
        return activity.findViewById(card).findViewById(R.id.card_header_title);
    }

    private List<View> rowViews(int card) {
        ViewGroup cardView = activity.findViewById(card);
        List<View> rows = new ArrayList<>();
        // The first child is skipped, and only the children after it are read as rows, each
        // holding a row_label.
        for (int i = 1; i < cardView.getChildCount(); i++) rows.add(cardView.getChildAt(i));
        return rows;
    }

    private List<String> rows(int card) {
        List<String> labels = new ArrayList<>();
        for (View row : rowViews(card)) labels.add(((TextView) row.findViewById(R.id.row_label)).getText().toString());
        return labels;
    }

    private void click(int card, String label) {
        // A label that is not shown gives indexOf -1, so get throws and the test fails rather than
        // clicking the wrong row.
        rowViews(card).get(rows(card).indexOf(label)).performClick();
    }

    private Intent started(String activityClass) {
        // getNextStartedActivity takes intents off the queue in order, so successive calls check
        // successive clicks; if nothing was started the null makes getComponent throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass, intent.getComponent().getClassName());
        // The default of 0 makes a missing module id fail the check.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /** Keeps the tasks' background thread busy until the latch is counted down. */
    private static CountDownLatch holdBackgroundThread() {
        CountDownLatch hold = new CountDownLatch(1);
        // Any task executed after this one waits behind it on the same background thread until the
        // latch is released.
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // await gives up after 10 seconds and returns false, so a test that never
                    // counts down still frees the thread.
                    return hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // doInBackground cannot throw a checked exception, so an interrupt is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
            }
        }.execute();
        return hold;
    }

    @Test
    public void accountScreenLoadsAndShowsBothCards() throws Exception {
        // Both flags are off before the first load, so the account card shows only Sign in and the
        // forum card only Statistics.
        standIn.server.data.setProperty("signUpEnabled", "0");
        standIn.server.data.setProperty("peopleEnabled", "0");
        app = standIn.app;
        // A DARK primary background gives white header and row text, which the checks below
        // expect.
        app.settings.appearance.PrimaryBgColor = "DARK";
        // The thread is held before the activity starts so the progress view can be seen still
        // visible while the load waits.
        CountDownLatch hold = holdBackgroundThread();
        activity = Robolectric.setupActivity(MainActivity.class);
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        hold.countDown();
        awaitNewCards();
        // Main-looper work posted with up to a one-second delay runs before the progress view is
        // checked for GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(Arrays.asList("Sign in"), rows(R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        assertEquals(Color.WHITE, title(R.id.card_account).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());

        app.settings.appearance.PrimaryBgColor = "LIGHT";
        // The forum data is cleared so the reload reads it again and picks up the changed flags;
        // the result is Sign up and People appearing, and a LIGHT background gives 0xff212121
        // header text.
        session().forum = null;
        standIn.server.data.setProperty("signUpEnabled", "1");
        standIn.server.data.setProperty("peopleEnabled", "1");
        activity.onSignedOut();
        awaitNewCards();
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        assertEquals(0xff212121, title(R.id.card_account).getCurrentTextColor());

        // With the server stopped the account load fails; the reload then marks the session stale
        // and shows only Statistics, even though peopleEnabled is still 1.
        standIn.server.stop();
        assertFalse(app.forumRepository.loadAccountState(1));
        activity.onSignedOut();
        awaitNewCards();
        assertTrue(session().isStale());
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
    }

    private void signIn(String username, String password) throws InterruptedException {
        click(R.id.card_account, "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in is started for a result with request code 3, unlike People or Statistics, which
        // are started plainly.
        assertEquals(3, request.requestCode);
        assertEquals(1L, request.intent.getLongExtra("ARG_MODULE_ID", 0));
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        ((TextView) signIn.findViewById(R.id.sign_in_username)).setText(username);
        ((TextView) signIn.findViewById(R.id.sign_in_password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The sign-in screen finishes even for a wrong password; the outcome only shows in the
        // reloaded cards.
        assertTrue(signIn.isFinishing());
        // Passing the sign-in screen's result code back to MainActivity is what triggers the
        // reload that awaitNewCards waits for; no data intent is passed.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        awaitNewCards();
    }

    @Test
    public void signInShowsTheUsersAccount() throws Exception {
        start();
        signIn("alice", "wrong");
        // After a wrong password the header keeps the generic "Account" title and the signed-out
        // rows.
        assertEquals("Account", title(R.id.card_account).getText().toString());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));

        signIn("alice", "wonderland");
        // A successful sign-in puts the user name in the header and swaps in the signed-in rows.
        assertEquals("alice", title(R.id.card_account).getText().toString());
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
    }

    @Test
    public void rowsStartTheirScreens() throws Exception {
        start();
        click(R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-up also expects a result, with request code 7.
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
        click(R.id.card_forum, "People");
        started("com.wellaren.activity.forum.ForumPeopleActivity");
        click(R.id.card_forum, "Statistics");
        started("com.wellaren.activity.forum.ForumStatisticsActivity");

        // Credentials stored before a reload sign alice in without going through the sign-in
        // screen.
        storeCredentials("alice", "wonderland");
        activity.onSignedOut();
        awaitNewCards();
        click(R.id.card_account, "Messages");
        started("com.wellaren.activity.forum.ForumMessageActivity");
        click(R.id.card_account, "Conversations");
        started("com.wellaren.activity.forum.ForumConversationActivity");
        click(R.id.card_account, "Profile");
        Intent profile = started("com.wellaren.activity.forum.ForumProfileActivity");
        // The profile intent carries the user's name and id, both as strings.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("17", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signOutAsksAndOnYesForgetsTheUser() throws Exception {
        // Credentials are stored before start so the first load is already signed in.
        storeCredentials("alice", "wonderland");
        start();
        click(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button leaves both the session user and the stored credentials untouched.
        assertEquals("alice", session().user.userName);
        assertEquals("alice", app.credentialStore.getUsername(session()));

        click(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitNewCards();
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertNull(app.credentialStore.getUsername(session()));
        assertNull(app.credentialStore.getPassword(session()));
        assertNull(app.forumRepository.username);
        assertNull(app.forumRepository.password);
    }

    @Test
    public void refreshLoadsTheCardsAgainOnceAtATime() throws Exception {
        start();
        // The private loadTask is read by reflection to see which load task is current.
        Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        // The current card object is kept so the end of the refresh can be detected when a new
        // card replaces it.
        Object card = ((it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_account)).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object refresh = loadTask.get(fragment);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A refresh while a load is still running keeps the same task rather than starting a
        // second one.
        assertSame(refresh, loadTask.get(fragment));
        // The card changing shows that the refresh load has finished.
        StandIn.idleUntil(() -> card != ((it.gmariotti.cardslib.library.view.CardViewNative)
                activity.findViewById(R.id.card_account)).getCard());
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Once the load is done, refresh starts a new task.
        assertNotSame(refresh, loadTask.get(fragment));
    }

    /** The search item of the options menu, made anew. */
    private MenuItem searchItem() {
        // Invalidating the menu and idling the main looper rebuilds it, so the item reflects the
        // session and settings changed just before.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
    }

    @Test
    public void searchShowsWhenAllowedAndStartsTheSearchScreen() throws Exception {
        CountDownLatch hold = holdBackgroundThread();
        // With the thread held, the load starts only after setup returns, and start() still waits
        // for both cards, so the menu is read after loading.
        start(hold);
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // With the default action bar colour the search icon is the white one.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertTrue(search.expandActionView());
        ((SearchView) search.getActionView()).setQuery("cats", true);
        assertEquals("cats", started(ForumSearchActivity.class.getName()).getStringExtra("ARG_SEARCH_QUERY"));
        // Submitting the query starts ForumSearchActivity and collapses the search view.
        assertFalse(search.isActionViewExpanded());

        session().forum.searchEnabled = "0";
        // Search hides when the forum reports searchEnabled "0" and no user is set.
        assertFalse(searchItem().isVisible());
        session().user = new ForumSession.User();
        app.settings.appearance.ActionBarBgColor = "#ffeb3b";
        search = searchItem();
        // Once a User object is set, search shows again even with searchEnabled "0", and a yellow
        // action bar switches to the black icon.
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    }

    @Test
    public void cardHeadersShowTheAvatarOrTheDefaultAndNoForumIcon() throws Exception {
        start();
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The trailing comma pins the end of the uri in the controller text, so a resource id that
        // only starts with the same digits cannot match.
        assertTrue(avatar.getController().toString().contains("uri=res:/" + R.drawable.default_avatar_light + ","));
        // The forum card header never shows an icon.
        assertEquals(View.GONE, activity.findViewById(R.id.card_forum).findViewById(R.id.card_header_ico).getVisibility());

        signIn("alice", "wonderland");
        avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // After sign-in the avatar uri points at alice's image on the test server.
        assertTrue(avatar.getController().toString().contains("uri=http://127.0.0.1:8080/avatars/alice.png,"));
    }
}
