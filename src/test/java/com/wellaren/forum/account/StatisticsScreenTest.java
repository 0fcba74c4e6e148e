/*
 * Drives the forum statistics screen through Robolectric against the test forum, reading the stats
 * card's texts as one flat list: the header "Statistics", then label and value pairs. Each test
 * starts the activity for module 1, changes posts or config, and checks the rows, the empty view
 * or the toasts.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.music.downloaders.R;
import com.wellaren.ForumAppTest;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StatisticsScreenTest extends ForumAppTest {

    private ForumStatisticsActivity startStatistics() throws Exception {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        // setup() carries the activity through create, start and resume, and settle() then runs
        // before any view is read.
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static List<String> rows(Activity activity) {
        return texts(activity.findViewById(R.id.card_statistics_stats));
    }

    private static ForumStatisticsFragment fragment(ForumStatisticsActivity activity) {
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsEachCountTheForumSendsInOrder() throws Exception {
        // The expected counts imply the board starts with three posts: 1231 more makes 1,234,
        // shown with a grouping comma, and carol becomes the third member.
        addPosts(1231, "carol");
        assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "1,234", "Members", "3",
                "Active members", "3", "Online", "1", "Guests online", "1"), rows(startStatistics()));
        // With guest_whosonline off, the two online rows vanish while the order of the rest stays
        // the same.
        setConfig("guest_whosonline", "0");
        assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "1,234", "Members", "3",
                "Active members", "3"), rows(startStatistics()));
    }

    @Test
    public void refusalOrNoForumShowsTheEmptyView() throws Exception {
        setConfig("guest_okay", "0");
        ForumStatisticsActivity refused = startStatistics();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Guests may not view the board statistics.", ShadowToast.getTextOfLatestToast());

        stopForum();
        ForumStatisticsActivity down = startStatistics();
        assertEquals(View.VISIBLE, down.findViewById(R.id.empty).getVisibility());
        // A count of one means the forum being down adds no toast of its own; the only toast is
        // the refusal's.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshAndRequest111Reload() throws Exception {
        ForumStatisticsActivity activity = startStatistics();
        addPosts(1, "bob");
        fragment(activity).onOptionsItemSelected(menu(activity).findItem(R.id.menu_refresh));
        settle();
        // Index 4 is the Posts value (header, Threads, 2, Posts, value), so three posts plus one
        // gives "4".
        assertEquals("4", rows(activity).get(4));
        addPosts(1, "bob");
        // Request code 111 with RESULT_OK must reload just as the refresh item does, taking posts
        // to 5.
        fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertEquals("5", rows(activity).get(4));
    }

    @Test
    public void tappingARowToastsItsWholeValue() throws Exception {
        ForumStatisticsActivity activity = startStatistics();
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        tap(card, "Threads");
        assertEquals("2", ShadowToast.getTextOfLatestToast());

        StatisticItem item = new StatisticItem();
        item.label = "Long";
        item.value = "1234567890123456789012345";
        ForumStatisticsFragment.StatisticsCardList list = fragment(activity).new StatisticsCardList(app);
        list.statistics = Collections.singletonList(item);
        // w() must run before the card is set, because fill() reads the header and rows it builds.
        list.w();
        card.a(list);
        // A 25-character value shows as its first 19 characters plus "...", while the tap below
        // still toasts all 25.
        assertEquals("1234567890123456789...", ((TextView) card.findViewById(R.id.row_value)).getText().toString());
        tap(card, "Long");
        assertEquals(item.value, ShadowToast.getTextOfLatestToast());
    }
}
