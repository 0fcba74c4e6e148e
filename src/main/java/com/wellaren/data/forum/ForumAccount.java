/*
 * Holds per-module state that ForumManager fills in: the config after get_config and the user
 * after a login. The predicates treat a missing config or user as off, and only the exact text "1"
 * as an enabled flag.
 */
package com.wellaren.data.forum;

import com.wellaren.manager.MetadataManager.Module;

/**
 * One forum module's state: its config once loaded and its user while signed in.
 */
public final class ForumAccount {
    public final Module module;
    public ForumConfig config;
    public ForumUser user;

    public ForumAccount(Module module) {
        this.module = module;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return user != null && user.messageEnabled;
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isPeopleHidden() {
        return module.HidePeople;
    }
}
