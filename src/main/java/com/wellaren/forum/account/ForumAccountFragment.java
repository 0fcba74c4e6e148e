/*
 * Shows a forum module's account screen as two cards: an account card with sign-in, sign-up,
 * messages, conversations, profile and sign-out rows, and a forum card with people and statistics
 * rows. onActivityCreated reads the module id from the fragment arguments, fetches the
 * ForumAccount from the forum manager, hides both card views and starts LoadCardsTask. That task
 * loads any missing config and user data in the background, then builds fresh cards that read the
 * shared account field to decide which rows appear. The options menu offers refresh, which reruns
 * the load task, and a search view that opens the search activity with the submitted query.
 * Signing out clears the user and the stored credentials, then SignOutTask ends the server session
 * and reloads the cards.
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
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.free.music.downloaders.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search-view listener, so query submit and close events come back to the
 * overrides further down.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application object cast in onCreate; it gives access to the theme metadata, the forum
     * manager and the credential store used throughout.
     */
    protected ApplicationContext context;
    /**
     * Module id from the ARG_MODULE_ID argument; it is put on every intent this screen launches
     * and passed to the manager calls that load config and user and sign out.
     */
    protected long moduleId;
    private SearchView searchView;
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it, so a submit
     * relies on the menu having been built first.
     */
    protected MenuItem searchItem = null;
    /**
     * Shared by both tasks and both cards: LoadCardsTask checks its config and user fields, the
     * cards read it when building rows, and sign-out sets its user to null directly.
     */
    private ForumAccount account;
    /**
     * Latest load task; refresh checks its status before starting another, while onActivityResult
     * and SignOutTask replace it without that check.
     */
    private LoadCardsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so neither refresh
        // nor search would appear.
        setHasOptionsMenu(true);
        // Assumes the application object is an ApplicationContext; any other type makes this cast
        // throw.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string DARK picks the dark layout; any other value, including other
        // casing, gets the light one.
        if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 when the key is absent, so a missing argument silently targets module
        // 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Fetched once here and kept; nothing below fetches the account again, so the tasks and
        // cards all work on this same object.
        account = context.forumManager.getForumAccount(moduleId);
        // Both card views are looked up through the activity rather than this fragment's view, and
        // they stay hidden until LoadCardsTask posts its result.
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCardView.setVisibility(View.GONE);
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);
        // Runs on every view creation; loadAccount skips whichever of config and user is already
        // present.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the refresh and search items; the rest runs inside a try so a missing item or a
        // null account only logs and leaves the menu as inflated.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is shown only when guests may search or the user is signed in, and only when
            // hosted by MainActivity; in any other activity the item is hidden even for a
            // signed-in user.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // This inner try keeps a failed search-view setup from skipping the icon tinting
                // that follows.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    // Without a SearchManager the view still gets both listeners, just no
                    // searchable info from the activity.
                    if (null != searchManager) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Icons follow the action bar colour: when the contrast colour for the bar is
                // white the white icons are used, otherwise the black ones. A value parseColor
                // cannot read throws into the outer catch and leaves the inflated icons.
                int actionbarBgColor = Color.parseColor(context.metadataManager.metadata.ActionBarBgColor);
                if (ColorUtils.getContrastColor(actionbarBgColor) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // In this branch neither icon is recoloured, so refresh keeps the icon from the
                // menu resource.
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A refresh tap starts a load only when none exists or the previous one finished;
                // taps while a load is running are ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.TaskState.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }
        // Every item, refresh included, is also passed to the superclass, whose return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload; any other result passes through without
        // touching the cards.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false leaves the SearchView's default close handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query goes to the search activity unchanged, with the module id; no empty-query
        // check happens here.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);
        // Collapsing after the launch closes the search field so it is not left open on return;
        // returning true marks the submit as handled.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing happens while typing; searches run only on submit.
        return false;
    }

    /**
     * Loads whatever config and user data are missing, then rebuilds both cards on the main
     * thread. onPostExecute ignores the Boolean from loadAccount, so the cards are rebuilt even
     * after a failed load and show whatever rows the current account state allows.
     */
    private final class LoadCardsTask extends BackgroundTask {

        @Override
        protected void onPostExecute(Object result) {
            // All UI work is skipped if the fragment was detached while the task ran, since
            // getString and getActivity need an attached fragment.
            if (isAdded()) {
                AccountCard accountCard = new AccountCard(context);
                accountCard.w();
                // The first load installs the card with setCard; later loads, such as after
                // refresh or sign-out, hand the new card to the existing view through a separate
                // call.
                if (accountCardView.getCard() == null) {
                    accountCardView.setCard(accountCard);
                } else {
                    accountCardView.a(accountCard);
                }
                accountCardView.setVisibility(View.VISIBLE);

                // Built after the account card from the same account state; its people row depends
                // on the config loaded in doInBackground.
                ForumCard forumCard = new ForumCard(context);
                forumCard.w();
                if (forumCardView.getCard() == null) {
                    forumCardView.setCard(forumCard);
                } else {
                    forumCardView.a(forumCard);
                }
                forumCardView.setVisibility(View.VISIBLE);

                try {
                    // When getView is null the spinner is left as it is.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The spinner is only set to GONE when the fade ends, through
                        // FadeOutListener, so it stops taking layout space afterwards.
                        fadeOutAnimation.setAnimationListener(new FadeOutListener(progressBar));
                        progressBar.startAnimation(fadeOutAnimation);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

            }
        }

        @Override
        protected Object doInBackground() {
            // Exceptions are caught inside loadAccount, which returns true or false; the caller
            // does not inspect the value.
            return loadAccount();
        }

        private Boolean loadAccount() {
            try {
                // Config is requested only while none is held; a reload with config present skips
                // this call.
                if (account.config == null) {
                    context.forumManager.loadForumConfig(moduleId);
                }
                // User loading happens only when no user is held. Stored credentials are pushed
                // into the manager only when it reports no active session; with a live session
                // loadUser is called directly.
                if (account.user == null) {
                    if (!context.forumManager.isSessionActive()) {
                        String username = context.credentialStore.getUsername(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumManager.setCredentials(username, password);
                    }
                    context.forumManager.loadUser(moduleId);
                }
                return true;
            } catch (Exception ex) {
                // Any failure in config or user loading lands here and only logs, so whichever
                // field failed stays null for the card build.
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPreExecute() {
            try {
                // Shows the spinner before work starts; any failure finding it is only logged and
                // the load still runs.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

    /**
     * Forum-wide card. Its overrides build a header titled with the forum string, a list of rows
     * and a themed row layout, and bind each row's label, value and icon.
     */
    public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Rebuilt from scratch on each c() call, so the rows reflect the account state at that
         * moment.
         */
        private List<c_2> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumCardHeader header = new ForumCardHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c_2> c() {
            items = new ArrayList<c_2>();

            // People list: needs forum config, and either guest access to it or a signed-in user
            if (account.config != null && !account.isPeopleHidden()
                    && (account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1") || account.isSignedIn())) {
                ForumItem forumItem = new ForumItem(this);
                forumItem.label = getString(R.string.people);
                forumItem.type = "PEOPLE";
                forumItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(forumItem);
            }

            // Statistics is added unconditionally, with or without config or sign-in, so this
            // card's list is never empty.
            ForumItem forumItem = new ForumItem(this);
            forumItem.label = getString(R.string.statistics);
            forumItem.type = "STATISTICS";
            forumItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(forumItem);

            return items;
        }

        @Override
        public View a(c_2 card, View view) {
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // The cast holds because c() adds only ForumItem rows.
            ForumItem item = (ForumItem) card;
            title.setText(item.label);
            // value is never assigned for these rows, so the value text is set to null and shows
            // empty.
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Every icon gets the same blue tint at alpha 200 of 255, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public int d() {
            // Row layout follows the same DARK check as the fragment layout.
            if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }

        }

        /**
         * One clickable row; its type string decides which activity a click opens.
         */
        public final class ForumItem extends a_3 {
            public String label;
            public String value;
            public String type;
            public int iconRes;

            public ForumItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                this.a(new d_2() {
                    @Override
                    public void a(c_2 parent) {
                        ForumItem item = (ForumItem) parent;
                        // Types other than these two do nothing on click; both launches pass only
                        // the module id.
                        if (item.type.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header with an optional remote image; ForumCard never sets imageUrl, so its icon view is
         * hidden on bind.
         */
        public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // A null or empty URL hides the icon view rather than showing a
                        // placeholder.
                        if (TextUtils.isEmpty(imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            // A failure while building the image request is logged and leaves the
                            // icon view as it was.
                            try {
                                ico.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                        .a(ico.getController()).c());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    // The title text and colour are set each time the header binds, using the DARK
                    // check.
                    if (title != null) {
                        title.setText(A);
                        // theme color
                        if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Account actions card. Signed out, it lists sign-in, plus sign-up when the config's
     * signUpEnabled is 1; signed in, it lists messages and conversations when each is enabled,
     * then profile and sign-out.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            AccountCardHeader header = new AccountCardHeader(v);
            // Uses the user name and avatar only when signed in with a non-empty name; otherwise
            // the title is the account string and imageUrl stays null, which the header turns into
            // the themed default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.imageUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c_2> c() {
            items = new ArrayList<c_2>();

            // Row order is fixed by the order of these checks. Example: signed out with
            // signUpEnabled 1 gives sign-in then sign-up; signed in with messages off and
            // conversations on gives conversations, profile, sign-out.
            if (!account.isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.label = getString(R.string.sign_in);
                accountItem.type = "SIGNIN";
                accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountItem);
            }

            // Sign-up needs loaded config; when config is null, as after a failed load, the row is
            // left out even if the forum allows sign-up.
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1")) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.label = getString(R.string.sign_up);
                accountItem.type = "SIGNUP";
                accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountItem);
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.label = getString(R.string.messages);
                accountItem.type = "MESSAGE";
                accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountItem);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.label = getString(R.string.conversations);
                accountItem.type = "CONVERSATION";
                accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountItem);
            }

            if (account.isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.label = getString(R.string.profile);
                accountItem.type = "PROFILE";
                accountItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(accountItem);
            }

            if (account.isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.label = getString(R.string.sign_out);
                accountItem.type = "SIGNOUT";
                accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountItem);
            }

            return items;
        }

        @Override
        public View a(c_2 card, View view) {
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // The cast holds because c() adds only AccountItem rows.
            AccountItem item = (AccountItem) card;
            title.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public int d() {
            if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Row whose click compares its type with equals; type is assigned in c() right after
         * construction, before any click can arrive.
         */
        public final class AccountItem extends a_3 {
            public String label;
            public String value;
            public String type;
            public int iconRes;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                this.a(new d_2() {
                    @Override
                    public void a(c_2 parent) {
                        AccountItem item = (AccountItem) parent;
                        if (item.type.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("PROFILE")) {
                            // Sign-in is checked again at click time because a sign-out may have
                            // run since the rows were built; the user's name and id go to the
                            // profile screen.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (item.type.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started for result through the hosting
                            // activity with codes 3 and 7, so their results go to the activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.type.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.type.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; No only dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Local state is cleared on the main thread before
                                            // SignOutTask starts, so the reload that task triggers
                                            // finds no user and no stored credentials.
                                            account.user = null;
                                            context.credentialStore.setUsername(account, null);
                                            context.credentialStore.setPassword(account, null);
                                            new SignOutTask().execute();
                                            // Navigation is refreshed right away, before the
                                            // background sign-out has finished.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refreshNavigation();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });

            }
        }

        /**
         * Header that always shows an avatar: the user's image when imageUrl is set, otherwise a
         * themed default drawable.
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {
                            // Null or empty imageUrl is the not-signed-in case from
                            // AccountCard.a(); the DARK check picks which default avatar is shown.
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                                    ico.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark)
                                            .a()).a(false).a(ico.getController()).c());
                                } else {
                                    ico.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light)
                                            .a()).a(false).a(ico.getController()).c());
                                }
                            } else {
                                ico.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                        .a(ico.getController()).c());
                            }
                        } catch (Exception e) {
                            // A failure loading either avatar is logged and the icon is left as it
                            // was.
                            ErrorLogger.log(e);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        // theme color
                        if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }



    /**
     * Hides the progress bar it was given once its fade-out finishes; animation start and repeat
     * are ignored.
     */
    final class FadeOutListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE so the bar no longer takes space in the layout.
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

    }

    /**
     * Runs the sign-out request off the main thread, then drops the manager's session state and
     * reloads the cards while the fragment is still added.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The reload runs only while attached, and it replaces loadTask even if a refresh
                // load is still running.
                if (isAdded()) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground() {
            // Session and cookies are dropped after the signOut call, whatever it returns, so the
            // next load starts without the old session. The signedOut flag keeps that result.
            signedOut = context.forumManager.signOut(moduleId);
            ForumManager forumManager = context.forumManager;
            forumManager.session = null;
            forumManager.cookies = null;
            // The null result is ignored; onPostExecute reloads whatever happened here.
            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPreExecute() {

        }
    }
}
