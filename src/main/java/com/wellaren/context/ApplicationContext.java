package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MetadataManager;

/**
 * The app's Application: serves the metadata, the forum manager and the stored credentials to
 * every screen.
 */
public class ApplicationContext extends Application {
    public MetadataManager metadataManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        metadataManager = new MetadataManager(this);
        forumManager = new ForumManager(metadataManager);
        credentialStore = new CredentialStore(this);
    }

    /** The screens start other screens through the application, which needs a task flag. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
