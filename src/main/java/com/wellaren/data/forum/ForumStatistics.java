package com.wellaren.data.forum;

/** The forum's board statistics; a count the forum does not send stays null. */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
