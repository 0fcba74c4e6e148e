/*
 * Calls ForumManager directly against the test forum: a refused request comes back as a failed
 * ServiceResult carrying the forum's message, a stopped forum makes loadForumConfig throw, and a
 * failed login leaves no session or user.
 */
package com.wellaren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.wellaren.ForumAppTest;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.manager.ForumManager.ServiceResult;

import org.junit.Test;

public class ForumManagerTest extends ForumAppTest {

    @Test
    public void refusalGivesTheForumsMessage() throws Exception {
        setConfig("guest_okay", "0");
        ServiceResult<ForumStatistics> result = app.forumManager.getStatistics(1);
        assertFalse(result.success);
        assertEquals("Guests may not view the board statistics.", result.errorMessage);
    }

    @Test(expected = IllegalStateException.class)
    public void networkFailureThrows() throws Exception {
        stopForum();
        app.forumManager.loadForumConfig(1);
    }

    @Test
    public void cookiesAreSentBack() {
        // Loading the config first and then expecting one guest and one online in all shows the
        // two requests counted as the same visitor.
        app.forumManager.loadForumConfig(1);
        ForumStatistics statistics = app.forumManager.getStatistics(1).data;
        assertEquals(Integer.valueOf(1), statistics.guestOnline);
        assertEquals(Integer.valueOf(1), statistics.totalOnline);
    }

    @Test
    public void failedLoginLeavesNoSession() {
        app.forumManager.setCredentials("alice", "wrong");
        ServiceResult<ForumUser> result = app.forumManager.loadUser(1);
        assertFalse(result.success);
        assertEquals("Incorrect user name or password.", result.errorMessage);
        // Besides the error result, no session stays active and account 1 keeps a null user.
        assertFalse(app.forumManager.isSessionActive());
        assertNull(app.forumManager.getForumAccount(1).user);
    }
}
