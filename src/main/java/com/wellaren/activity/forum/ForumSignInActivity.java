/*
 * Reads both fields when the button is tapped and hands them to a SignInTask. The task sets them
 * on the shared ForumManager and calls loadUser on the background thread. The decision is made on
 * the main thread: only success stores the typed text under the module's account and ends the
 * screen, so nothing is stored after a refusal. A network failure throws off the main thread and
 * ends in the empty onCancelled.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.free.music.downloaders.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.task.BackgroundTask;

/**
 * Signs in at the forum of the module given as ARG_MODULE_ID. On success the credentials are
 * stored and the result is RESULT_OK; a refusal shows the forum's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext context;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        context = (ApplicationContext) getApplicationContext();
        // A missing extra gives 0, and getModule throws for that id unless the metadata has a
        // module 0; inside the task that becomes onCancelled, with nothing shown.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        // The fields are read at tap time, and each tap queues one more task on the shared
        // background thread.
        findViewById(R.id.sign_in).setOnClickListener(view -> new SignInTask(
                ((EditText) findViewById(R.id.user_name)).getText().toString(),
                ((EditText) findViewById(R.id.password)).getText().toString()).execute());
    }

    private final class SignInTask extends BackgroundTask {
        private final String username;
        private final String password;

        SignInTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            ForumManager forumManager = context.forumManager;
            // The credentials must be set first, because loadUser logs in only when both are set
            // and no session is active; with a session already active it skips the login and
            // reports the account's current user.
            forumManager.setCredentials(username, password);
            return forumManager.loadUser(moduleId);
        }

        @Override
        protected void onPostExecute(Object data) {
            ServiceResult<?> result = (ServiceResult<?>) data;
            if (result.success) {
                ForumAccount account = context.forumManager.getForumAccount(moduleId);
                context.credentialStore.setUsername(account, username);
                context.credentialStore.setPassword(account, password);
                setResult(RESULT_OK);
                finish();
            } else if (!TextUtils.isEmpty(result.errorMessage)) {
                Toast.makeText(ForumSignInActivity.this, result.errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
