package com.wellaren.data.forum;

/** The forum's flags from get_config, each "1" when on. */
public final class ForumConfig {
    /** guest_whosonline */
    public String guestPeopleEnabled;
    /** inappreg */
    public String signUpEnabled;
    /** guest_search */
    public String guestSearchEnabled;
    /** conversation */
    public String conversationEnabled;
}
