/*
 * Stores one user name and one password per module in a private preferences file, with keys built
 * from the module id (module 1 uses "username_1" and "password_1"), so modules never overwrite
 * each other.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * Keeps each forum module's user name and password; a null value removes it.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        return preferences.getString("username_" + account.module.Id, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.module.Id, null);
    }

    public void setUsername(ForumAccount account, String username) {
        // apply writes to disk later, but the in-memory preferences change at once, so a following
        // get sees the new value.
        preferences.edit().putString("username_" + account.module.Id, username).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.module.Id, password).apply();
    }
}
