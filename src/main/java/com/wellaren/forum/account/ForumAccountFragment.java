/*
 * Builds a forum account screen from two cards: one lists account actions and the other lists
 * forum sections. Both are filled from the session that the forum repository holds for one module
 * id. onActivityCreated reads the module id from the arguments, fetches the session and starts
 * LoadCardsTask. That task's background step loads the forum and account into the repository when
 * the session lacks them, and its foreground step builds AccountCard and ForumCard, attaches them
 * to the two card views and asks the activity to rebuild the options menu. Both cards read the
 * shared session while building their rows, so the rows shown depend on sign-in state and forum
 * flags at that moment. Row clicks start other forum activities carrying the module id, and
 * sign-out clears stored credentials before running SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.model.forum.ForumSession;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumRepository;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.website.builder.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    protected ApplicationContext context;
    protected MenuItem searchMenuItem = null;
    private SearchView searchView;
    /**
     * Module whose session this fragment shows. It is read from the arguments in onActivityCreated
     * and passed as ARG_MODULE_ID in every intent started here, including the search intent.
     */
    protected long moduleId;
    /**
     * Assigned in onActivityCreated. The cards, the options menu and both tasks dereference it
     * without a null check, so they rely on that assignment having happened first.
     */
    private ForumSession session;
    /**
     * Most recently started load. The refresh item reads its status so that a second load is not
     * started while this one runs.
     */
    private LoadCardsTask loadTask;

    private CardViewNative accountCardView;
    private CardViewNative forumCardView;

    /**
     * Card of forum-wide sections, built again on each load so its rows follow the current session
     * state.
     */
    public final class ForumCard extends CardWithList
    {
        private List<ListObject> items;

        public ForumCard(Context context)
        {
            super(context);
        }

        protected final CardHeader initCardHeader()
        {
            ForumCardHeader header = new ForumCardHeader(getContext());
            header.setTitle(ForumAccountFragment.this.getString(R.string.forum));
            return header;
        }

        protected final void initCard()
        {
            setSwipeable(false);
        }

        /**
         * Rows are created fresh on every init, so a reload replaces the list rather than
         * appending to it.
         */
        protected final List<ListObject> initChildren()
        {
            this.items = new ArrayList();
            boolean enablePeople = false;
            ForumSession session = ForumAccountFragment.this.session;
            // The && groups bind before the ||. People shows only when the forum is loaded and the
            // session is not stale, and then when either peopleEnabled is exactly "1" or the user
            // is signed in. For example, loaded and fresh with peopleEnabled "0" but signed in
            // shows it; a null peopleEnabled while signed out hides it.
            if ((session.forum != null) && (!session.isStale()) &&
                    ((session.forum.peopleEnabled != null) && (session.forum.peopleEnabled.equals("1")) || session.isSignedIn())) {
                enablePeople = true;
            }
            if (enablePeople)
            {
                ForumItem peopleForumItem = new ForumItem(this);
                peopleForumItem.title =  ForumAccountFragment.this.getString(R.string.people);
                peopleForumItem.type = "PEOPLE";
                peopleForumItem.iconRes = R.drawable.ic_group_grey600_48dp;
                this.items.add(peopleForumItem);
            }

            // Statistics is added with no condition, so this card has either one row or two, with
            // People first when present.
            ForumItem statisticsForumItem = new ForumItem(this);
            statisticsForumItem.title =  ForumAccountFragment.this.getString(R.string.statistics);
            statisticsForumItem.type = "STATISTICS";
            statisticsForumItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.items.add(statisticsForumItem);

            return this.items;
        }

        /**
         * Only the exact string "DARK" picks the dark row layout; any other PrimaryBgColor value,
         * including an unexpected one, falls through to the light layout.
         */
        public final int getChildLayoutId()
        {
            if (ForumAccountFragment.this.context.settings.appearance.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Nothing in this fragment assigns ForumItem.value, so it stays null and the value column
         * shows no text; only the label and icon carry content.
         */
        public final View setupChildView(ListObject object, View convertView)
        {
            TextView labelView = (TextView)convertView.findViewById(R.id.row_label);
            TextView valueView = (TextView)convertView.findViewById(R.id.row_value);
            ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
            ForumItem forumItem = (ForumItem)object;
            labelView.setText(forumItem.title);
            valueView.setText(forumItem.value);
            iconView.setImageResource(forumItem.iconRes);
            // Every icon gets the same fixed semi-transparent tint, whatever the theme; the
            // drawable's own grey is replaced by the filter.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        public final class ForumCardHeader extends CardHeader
        {
            public String avatarUrl;

            public ForumCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Icon and title are each looked up and skipped when the header layout lacks them, so
             * a layout without either view still renders.
             */
            public final void setupInnerViewElements(View view)
            {
                if (view != null)
                {
                    SimpleDraweeView cardIco = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if (cardIco != null)
                    {
                        // The forum card's initCardHeader() never fills avatarUrl, so in this file its
                        // header icon is always hidden.
                        if (TextUtils.isEmpty(this.avatarUrl)) {
                            cardIco.setVisibility(View.GONE);
                        }
                        else {
                            try {
                                // setOldController lets Fresco reuse the view's previous
                                // controller when the header is rebound. Any exception from
                                // parsing the URL or building the request is logged, and the icon
                                // keeps whatever it showed before.
                                cardIco.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(cardIco.getController()).build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }

                        }
                    }
                    TextView headerTitle = (TextView)view.findViewById(R.id.card_header_title);
                    if (headerTitle != null)
                    {
                        headerTitle.setText(getTitle());

                        // Same theme test as the row layout: "DARK" gives the dark title color and
                        // anything else gives the light one.
                        if (ForumAccountFragment.this.context.settings.appearance.PrimaryBgColor.equals("DARK"))
                        {
                            headerTitle.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            headerTitle.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * A row of the forum card; its type string decides which activity a click opens.
         */
        public final class ForumItem extends DefaultListObject {
            public int iconRes;
            public String title;
            public String value;
            public String type;

            public ForumItem(Card parentCard) {
                super(parentCard);

                // The listener is attached in the constructor, so each item routes its own clicks.
                // The object passed in is cast back to ForumItem to read the type.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject object) {
                        ForumItem forumItem = (ForumItem) object;

                        // Types other than STATISTICS and PEOPLE fall through and the click does
                        // nothing. Both branches use the fragment's context, not the activity, to
                        // start the screen.
                        if (forumItem.type.equals("STATISTICS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);

                        } else if (forumItem.type.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Card of account actions whose rows and header switch between the signed-out and signed-in
     * sets.
     */
    public final class AccountCard extends CardWithList
    {
        private List<ListObject> items;

        public AccountCard(Context context)
        {
            super(context);
        }

        protected final CardHeader initCardHeader()
        {
            AccountCardHeader header = new AccountCardHeader(getContext());
            // The user name becomes the title and the avatar URL is handed to the header only when
            // signed in with a non-empty name. Otherwise the title is the generic account string
            // and avatarUrl stays null, so the header falls back to the default avatar.
            if ((ForumAccountFragment.this.session.isSignedIn()) && (!TextUtils.isEmpty(ForumAccountFragment.this.session.user.userName)))
            {
                header.setTitle(ForumAccountFragment.this.session.user.userName);
                header.avatarUrl = ForumAccountFragment.this.session.user.avatarUrl;
            }
            else
            {
                header.setTitle(ForumAccountFragment.this.getString(R.string.account));
            }

            return header;
        }

        protected final void initCard()
        {
            setSwipeable(false);
        }

        protected final List<ListObject> initChildren()
        {
            // Row order is fixed by statement order. Signed out with signUpEnabled "1" gives Sign
            // in then Sign up. Signed in with canMessage true and canConverse false gives
            // Messages, Profile, Sign out.
            this.items = new ArrayList();

            if (!ForumAccountFragment.this.session.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = ForumAccountFragment.this.getString(R.string.sign_in);
                item.type = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }


            if (!ForumAccountFragment.this.session.isSignedIn()) {
                boolean enableSignup = false;
                ForumSession session = ForumAccountFragment.this.session;
                // Sign-up needs the forum loaded and signUpEnabled exactly "1". A null flag, any
                // other value, or a forum not yet loaded hides the row.
                if (session.forum != null && session.forum.signUpEnabled != null &&
                        session.forum.signUpEnabled.equals("1")) {
                    enableSignup = true;
                }

                if (enableSignup) {
                    AccountItem item = new AccountItem(this);
                    item.title = ForumAccountFragment.this.getString(R.string.sign_up);
                    item.type = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    this.items.add(item);
                }
            }

            // Messages and Conversations each need both a signed-in session and their own
            // permission check, so a signed-in user may see neither, one or both.
            if (ForumAccountFragment.this.session.isSignedIn() && ForumAccountFragment.this.session.canMessage())
            {
                AccountItem item = new AccountItem(this);
                item.title = ForumAccountFragment.this.getString(R.string.messages);
                item.type = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(item);
            }

            if (ForumAccountFragment.this.session.isSignedIn() && ForumAccountFragment.this.session.canConverse())
            {
                AccountItem item = new AccountItem(this);
                item.title = ForumAccountFragment.this.getString(R.string.conversations);
                item.type = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(item);
            }

            if (ForumAccountFragment.this.session.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.title = ForumAccountFragment.this.getString(R.string.profile);
                item.type = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.items.add(item);
            }

            if (ForumAccountFragment.this.session.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.title = ForumAccountFragment.this.getString(R.string.sign_out);
                item.type = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }

            return this.items;
        }

        /**
         * Same binding as the forum card. value is never assigned here either, so only the title
         * and tinted icon are visible.
         */
        public final View setupChildView(ListObject object, View convertView)
        {
            TextView labelView = (TextView)convertView.findViewById(R.id.row_label);
            TextView valueView = (TextView)convertView.findViewById(R.id.row_value);
            ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
            AccountItem item = (AccountItem)object;
            labelView.setText(item.title);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        public final int getChildLayoutId()
        {
            if (ForumAccountFragment.this.context.settings.appearance.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }

        public final class AccountCardHeader extends CardHeader
        {
            public String avatarUrl;

            public AccountCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Unlike the forum header, this icon is never hidden: with no avatar URL it shows a
             * default avatar chosen to match the theme.
             */
            public final void setupInnerViewElements(View view)
            {
                if (view != null)
                {
                    SimpleDraweeView ico = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if (ico != null)
                    {
                        try {
                            // TextUtils.isEmpty treats both null and "" as missing, so a signed-in
                            // user without an avatar also gets the default image.
                            if (TextUtils.isEmpty(this.avatarUrl)) {
                                if (ForumAccountFragment.this.context.settings.appearance.PrimaryBgColor.equals("DARK"))
                                {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                                }
                                else
                                {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                                }
                            } else {
                                // All three controller builds share one try, so a bad avatar URL
                                // is logged and the icon keeps its previous image rather than
                                // failing the card.
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                    TextView headerTitle = (TextView)view.findViewById(R.id.card_header_title);
                    if (headerTitle != null)
                    {
                        headerTitle.setText(getTitle());

                        if (ForumAccountFragment.this.context.settings.appearance.PrimaryBgColor.equals("DARK"))
                        {
                            headerTitle.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            headerTitle.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * A row of the account card; a click dispatches on its type string to the matching forum
         * activity or to the sign-out prompt.
         */
        public final class AccountItem extends DefaultListObject {
            public int iconRes;
            public String title;
            public String value;
            public String type;

            public AccountItem(Card parentCard) {
                super(parentCard);

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject object) {
                        AccountItem item = (AccountItem) object;

                        if (item.type.equals("MESSAGE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);

                        } else if (item.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);

                        } else if (item.type.equals("SETTINGS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);

                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);

                        } else if (item.type.equals("PROFILE")) {
                            // Sign-in is checked again at click time because the session can
                            // change after the card was built. A signed-out session then ignores
                            // the Profile click instead of reading user fields.
                            if (session.isSignedIn()) {
                                Intent intent = new Intent(ForumAccountFragment.this.context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.session.user.userName);
                                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.session.user.userId);
                                ForumAccountFragment.this.context.startActivity(intent);
                            }
                        } else if (item.type.equals("SIGNIN")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are launched through the host activity with
                            // MainActivity's request codes, so their results are delivered to the
                            // activity's onActivityResult rather than this fragment's.
                            getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_IN);

                        } else if (item.type.equals("SIGNUP")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_UP);

                        } else if (item.type.equals("SIGNOUT")) {
                            // A confirmation dialog guards sign-out. The negative button has a
                            // null listener, so "no" only dismisses the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The session user and the stored username and password are
                                    // cleared on the UI thread before onSignedOut runs, so
                                    // session.user is already null when MainActivity reacts. The
                                    // repository's own credential fields are cleared later by
                                    // SignOutTask.
                                    session.user = null;
                                    context.credentialStore.setUsername(session, null);
                                    context.credentialStore.setPassword(session, null);

                                    new SignOutTask().execute();

                                    ((MainActivity)getActivity()).onSignedOut();
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Background half of sign-out: it clears the repository's in-memory credentials off the UI
     * thread.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean accountLoaded;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            // Account state is loaded for the module before the username and password fields are
            // nulled, so that call still runs with the credentials it had.
            accountLoaded = context.forumRepository.loadAccountState(moduleId);
            ForumRepository repository = context.forumRepository;
            repository.username = null;
            repository.password = null;
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // Nothing is updated after sign-out finishes. The isAdded check only returns early,
            // and any exception from it is logged.
            try {
                if (isAdded() == false) {
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Loads forum and account data and then rebuilds both cards. The fragment starts it from
     * onActivityCreated, refresh and onActivityResult.
     */
    private final class LoadCardsTask extends BackgroundTask {
        private LoadCardsTask() {
        }

        @Override
        protected void onPreExecute() {
            // getView() can be null if the fragment has no view yet; the resulting exception is
            // logged and the load continues without a spinner.
            try {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground() {
            // The Boolean from loadData is not read by onPostExecute, so the cards are rebuilt
            // from whatever the session holds even when loading failed.
            return loadData();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // If the fragment is no longer attached, nothing is touched: getActivity() and
            // getString would not be usable, and the card views may belong to a gone activity.
            if (isAdded() == false) {
                return;
            }

            // CardView
            AccountCard accountCard = new AccountCard(context);
            // init builds the header and rows, and that is when the session is read; cards built
            // here reflect the data loaded just before.
            accountCard.init();

            // The first load attaches the card with setCard; later loads from refresh or an
            // activity result pass the new card to replaceCard on the existing view.
            if (accountCardView.getCard() == null)
                accountCardView.setCard(accountCard);
            else
                accountCardView.replaceCard(accountCard);

            accountCardView.setVisibility(View.VISIBLE);


            ForumCard forumCard = new ForumCard(context);
            forumCard.init();

            if (forumCardView.getCard() == null)
                forumCardView.setCard(forumCard);
            else
                forumCardView.replaceCard(forumCard);

            forumCardView.setVisibility(View.VISIBLE);

            // The search item shows by the session that this load filled: the menu is made again.
            getActivity().invalidateOptionsMenu();

            // The progress bar fades out instead of disappearing. ProgressFadeListener sets it to
            // GONE at the end because a finished animation would otherwise leave the view visible
            // again.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeAnimation.setAnimationListener(new ProgressFadeListener(progressBar));
                    progressBar.startAnimation(fadeAnimation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Each step runs only when its data is missing. The forum is loaded only while
         * session.forum is null, and the account only while session.user is null. Credentials from
         * the credential store are handed to the repository only when it holds none. Any exception
         * is logged and reported as false.
         */
        private Boolean loadData() {
            try {

                if (session.forum == null)
                    context.forumRepository.loadForum(moduleId);

                if (session.user == null) {
                    if (!context.forumRepository.hasCredentials()) {
                        String username = context.credentialStore.getUsername(session);
                        String password = context.credentialStore.getPassword(session);
                        context.forumRepository.storeCredentials(username, password);
                    }
                    context.forumRepository.loadAccount(moduleId);
                }
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }
    }

    /**
     * Hides the progress bar once its fade-out ends. The bar is captured at construction, so it
     * must be the same view the animation runs on.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar){
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android would not invoke onCreateOptionsMenu for this fragment, and
        // the refresh and search items would not appear.
        setHasOptionsMenu(true);
        // The cast requires the app's Application class to be ApplicationContext. Every other
        // method reads settings, repositories and the credential store through this field.
        this.context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen once when the view is created, by the same "DARK" test the cards
        // use.
        if (this.context.settings.appearance.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is missing, so a fragment created without
        // ARG_MODULE_ID works with module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        session = context.forumRepository.getSession(moduleId);

        // The card views are found through the activity rather than this fragment's view. Both
        // start hidden and become visible only when the first load attaches their cards.
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCardView.setVisibility(View.GONE);

        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        // The first load begins once the session is set, since the cards and loadData both read
        // it.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search shows only when the session allows searching or is signed in, and only inside
            // MainActivity. Because each load calls invalidateOptionsMenu, this test runs again
            // after every load.
            if ((session.canSearch() || session.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The SearchableInfo comes from the hosting activity's component. When the
                    // search service is unavailable, the view stays without searchable info but
                    // still gets this fragment's listeners.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Icon color follows the contrast color of the action bar background: a white
                // contrast picks white icons, anything else black. Color.parseColor throws on an
                // unparsable string, which the outer catch logs. The refresh icon is only
                // recolored when search is visible.
                if (ColorUtils.getContrastColor(Color.parseColor(this.context.settings.appearance.ActionBarBgColor)) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is running is ignored. Returning the super result leaves the
                // item unconsumed here, so the activity can also handle it.
                if (this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-create the last load
        if (requestCode == 111) {
            // Other request codes only reach the super call. For 111, loadTask is replaced with a
            // fresh task without checking the status of the previous one.
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query opens ForumSearchActivity for this module, then the search item
        // collapses. Returning true tells SearchView the submit was handled, so it does not launch
        // its own search.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);
        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
