package com.wellaren.data.forum;

/** The signed-in user, as the forum's login gives it. */
public final class ForumUser {
    public String userName;
    public String avatarUrl;
    public String userId;
    /** can_pm */
    public boolean messageEnabled;
}
