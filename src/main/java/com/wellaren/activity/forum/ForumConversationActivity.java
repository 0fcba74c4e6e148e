package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Registered and titled; its screen is not part of this app yet. */
public class ForumConversationActivity extends AppCompatActivity {
}
