/*
 * Puts the account screen of the first module in the metadata into the content view and tints the
 * action bar with the metadata's colour. The screen is built in onCreate only on a fresh start,
 * because after a restore the fragment manager brings back the earlier fragment. It is built again
 * by refreshNavigation whenever sign-in (request 3) or sign-up (request 7) returns RESULT_OK, so
 * the new fragment loads the changed sign-in state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: shows the account screen of the first forum module. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException when ActionBarBgColor is not a colour
        // string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.metadataManager.metadata.ActionBarBgColor)));
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows the account screen anew, so its cards follow a changed sign-in state. */
    public void refreshNavigation() {
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        Bundle arguments = new Bundle();
        // Modules.get(0) throws when the metadata lists no module.
        arguments.putLong("ARG_MODULE_ID", context.metadataManager.metadata.Modules.get(0).Id);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace drops whatever fragment the content view held, so repeated refreshes never stack
        // screens.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign in, 7: sign up
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            refreshNavigation();
        }
    }
}
