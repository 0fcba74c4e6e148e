/*
 * Checks the account screen against the stub forum. It covers which rows the Account and Forum
 * cards show for guests and for signed-in users, and the menu's search and refresh items. It also
 * covers which screen each row opens with ARG_MODULE_ID 1, and the sign-in and sign-out flows.
 * Most tests change the stub's config or the stored credentials, then call startMain with a fresh
 * ForumManager, so each assertion reads a screen loaded from scratch. Screens opened for a result
 * are read from the activity's shadow, the others from the application's.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.free.music.downloaders.R;
import com.wellaren.ForumAppTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AccountScreenTest extends ForumAppTest {

    /**
     * Header text first, then each row's label and any value, in the order texts returns them.
     */
    private static List<String> accountCard(Activity main) {
        return texts(main.findViewById(R.id.card_account));
    }

    private static List<String> forumCard(Activity main) {
        return texts(main.findViewById(R.id.card_forum));
    }

    /**
     * The fragment in the content view, which is a new one after each refreshNavigation.
     */
    private static ForumAccountFragment fragment(MainActivity main) {
        return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * A missing extra would read as 0 and fail the second check.
     */
    private void assertStarted(Intent intent, Class<?> activity) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void startShowsBothCardsInEitherTheme() throws Exception {
        // Each pass sets PrimaryBgColor before startMain and checks the same rows under both
        // themes.
        for (String theme : new String[] {"LIGHT", "DARK"}) {
            app.metadataManager.metadata.PrimaryBgColor = theme;
            MainActivity main = startMain();
            assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), accountCard(main));
            assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumCard(main));
            // After settling, the load has ended and the progress view is gone.
            assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
            int title = theme.equals("DARK") ? R.color.theme_dark_title : R.color.theme_light_title;
            // The header title colour must match the theme's colour resource.
            assertEquals(app.getColor(title), ((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
        }
    }

    @Test
    public void signedOutOffersSignUpOnlyWhenTheForumAllowsIt() throws Exception {
        MainActivity main = startMain();
        SimpleDraweeView avatar = main.findViewById(R.id.card_header_ico);
        // A guest gets the light default avatar resource in the header.
        assertEquals(R.drawable.default_avatar_light, avatar.getController().getRequest().resId);
        // With inappreg "0", a fresh start drops the Sign up row.
        setConfig("inappreg", "0");
        assertEquals(Arrays.asList("Account", "Sign in"), accountCard(startMain()));
    }

    @Test
    public void signedInRowsFollowTheUserAndTheForum() throws Exception {
        // With conversations off, the signed-in list has Messages but no Conversations.
        setConfig("conversation", "0");
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), accountCard(main));
        SimpleDraweeView avatar = main.findViewById(R.id.card_header_ico);
        // The avatar request uses the icon URL from the login reply.
        assertEquals("http://127.0.0.1:8765/avatars/alice.png", avatar.getController().getRequest().uri.toString());
        setConfig("conversation", "1");
        // Replacing the stored credentials signs in as the other user on the next start; the
        // expected list has Conversations, now on, and no Messages for that user.
        storeCredentials("bob", "bob-secret");
        assertEquals(Arrays.asList("bob", "Conversations", "Profile", "Sign out"), accountCard(startMain()));
    }

    @Test
    public void peopleRowFollowsGuestAccessHidingAndSignIn() throws Exception {
        // Guests lose People when guest_whosonline is "0", while a signed-in user keeps it.
        setConfig("guest_whosonline", "0");
        assertEquals(Arrays.asList("Forum", "Statistics"), forumCard(startMain()));
        storeCredentials("bob", "bob-secret");
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumCard(startMain()));
        // HidePeople on the shared module hides People even for a signed-in user, with no forum
        // change.
        app.metadataManager.metadata.Modules.get(0).HidePeople = true;
        assertEquals(Arrays.asList("Forum", "Statistics"), forumCard(startMain()));
    }

    @Test
    public void refreshIsIgnoredWhileALoadRuns() throws Exception {
        // A latch holds the single background thread, so the fragment's load task stays queued
        // behind it and is still running.
        CountDownLatch gate = new CountDownLatch(1);
        BackgroundTask.EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        });
        // Built directly rather than through startMain, whose settle would wait on the blocked
        // executor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // loadTask is private, so reflection reads which task the fragment holds.
        Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        Object running = loadTask.get(fragment(main));
        Menu menu = menu(main);
        // A refresh while the load is unfinished must keep the same task object.
        fragment(main).onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertSame(running, loadTask.get(fragment(main)));
        // Releasing the latch lets the queued load run; without it the shared executor would stay
        // blocked for later tests.
        gate.countDown();
        settle();
        // With the load finished, a refresh starts a new task.
        fragment(main).onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertNotSame(running, loadTask.get(fragment(main)));
    }

    @Test
    public void menuOffersSearchToGuestsWhenAllowedWithIconsByContrast() throws Exception {
        MainActivity main = startMain();
        Menu menu = menu(main);
        // Guests see search while the stub's guest_search is on.
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        // White icons are expected on the default action bar colour.
        assertEquals(R.drawable.ic_search_white_24dp, iconOf(menu, R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(menu, R.id.menu_refresh));
        // For #FFEB3B the luminance in ColorUtils.getContrastColor is 0.299·255 + 0.587·235 +
        // 0.114·59 ≈ 220.9, which is not below 128, so black is expected; the menu is rebuilt so
        // it reads the new colour.
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(menu(main), R.id.menu_refresh));
        setConfig("guest_search", "0");
        // With guest_search "0", a fresh start hides search.
        assertFalse(menu(startMain()).findItem(R.id.menu_search).isVisible());
    }

    private static int iconOf(Menu menu, int item) {
        // Compares the resource that the icon drawable was created from.
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void searchOpensTheSearchScreen() throws Exception {
        MainActivity main = startMain();
        menu(main);
        // The menu is built first, then the query is submitted straight to the fragment; the
        // search screen must get it in ARG_SEARCH_QUERY.
        fragment(main).onQueryTextSubmit("jazz");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(intent, ForumSearchActivity.class);
        assertEquals("jazz", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        // Rows opened without a result are read from the application's shadow.
        tap(main.findViewById(R.id.card_forum), "Statistics");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumStatisticsActivity.class);
        tap(main.findViewById(R.id.card_forum), "People");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumPeopleActivity.class);
        tap(main.findViewById(R.id.card_account), "Sign in");
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(signIn.intent, ForumSignInActivity.class);
        // Sign-in and sign-up are started for a result with codes 3 and 7, the two codes
        // MainActivity.onActivityResult reacts to.
        assertEquals(3, signIn.requestCode);
        tap(main.findViewById(R.id.card_account), "Sign up");
        IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(signUp.intent, ForumSignUpActivity.class);
        assertEquals(7, signUp.requestCode);

        // The user rows appear only after a signed-in start.
        storeCredentials("alice", "alice-secret");
        main = startMain();
        tap(main.findViewById(R.id.card_account), "Messages");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumMessageActivity.class);
        tap(main.findViewById(R.id.card_account), "Conversations");
        assertStarted(shadowOf(app).getNextStartedActivity(), ForumConversationActivity.class);
        tap(main.findViewById(R.id.card_account), "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertStarted(profile, ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile gets the user's name and id from the login reply; the stub gives this user
        // id "1".
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    /**
     * Types into both fields, taps the button and settles so the task's result reaches the screen.
     */
    private static void signIn(ForumSignInActivity activity, String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.user_name)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        settle();
    }

    @Test
    public void signInShowsTheUserOrTheForumsMessage() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.card_account), "Sign in");
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        // Built from the very intent the row produced, so it carries ARG_MODULE_ID.
        ActivityController<ForumSignInActivity> signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup();
        signIn(signIn.get(), "alice", "wrong");
        // A wrong password shows the forum's result_text as a toast; the screen stays open and
        // nothing is stored.
        assertEquals("Incorrect user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.get().isFinishing());
        assertNull(app.credentialStore.getUsername(app.forumManager.getForumAccount(1)));

        // The refused login set no session, so this second attempt logs in again.
        signIn(signIn.get(), "alice", "alice-secret");
        assertTrue(signIn.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        // Returning the result as request 3 makes MainActivity rebuild the fragment, which now
        // shows the user with both Messages and Conversations.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), accountCard(main));
    }

    private int membersOnline() {
        // Unboxing throws NullPointerException if the stub leaves out either count; the shared
        // manager's cookies go along, and the test expects the signed-in user to be counted.
        ForumStatistics statistics = app.forumManager.getStatistics(1).data;
        return statistics.totalOnline - statistics.guestOnline;
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        // One member is online after the stored credentials signed in.
        assertEquals(1, membersOnline());
        tap(main.findViewById(R.id.card_account), "Sign out");
        // The negative button cancels: after settling, the user rows are still shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), accountCard(main));

        tap(main.findViewById(R.id.card_account), "Sign out");
        // The positive button signs out: guest rows return, the stored user name is gone and no
        // member is online.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), accountCard(main));
        assertNull(app.credentialStore.getUsername(app.forumManager.getForumAccount(1)));
        assertEquals(0, membersOnline());

        // A host other than MainActivity: the fragment rebuilds its own cards.
        storeCredentials("alice", "alice-secret");
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        ForumAccountFragment account = new ForumAccountFragment();
        account.setArguments(arguments);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so settle can run its load before the row is
        // tapped.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, account).commitNow();
        settle();
        tap(host.findViewById(R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), accountCard(host));
    }

    @Test
    public void resultOfRequest111ReloadsTheCards() throws Exception {
        MainActivity main = startMain();
        storeCredentials("alice", "alice-secret");
        // Code 111 goes straight to the fragment's own onActivityResult, not MainActivity's, which
        // reacts only to 3 and 7; the credentials are stored after the start, so a user row here
        // shows that the fragment reloaded.
        fragment(main).onActivityResult(111, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("alice", accountCard(main).get(0));
    }
}
