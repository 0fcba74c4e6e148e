/*
 * Each test gets its own forum. Before each test, the stub's data file is copied to a temp file, a
 * Python stub is started on a free port, module 0's Url is pointed at it, and the method waits
 * until the port accepts. After each test, the process is stopped and the file deleted. Tests
 * change the forum by editing the JsonObject and rewriting the file, then call startMain to see
 * the app as if freshly started. settle, menu, tap and texts drive and read the screens without
 * real input.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.music.downloaders.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app against its own stub forum server, started on a free port with a copy of the
 * shipped data file that each test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumAppTest {
    /**
     * The Robolectric application; the screens use its managers, so tests change metadata and
     * credentials through it.
     */
    protected ApplicationContext app;
    /**
     * The stub's whole data set, edited in memory and written back in full after each change.
     */
    protected JsonObject forum;
    private File dataFile;
    private Process server;

    @Before
    public void startForum() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        try (FileReader reader = new FileReader("stubs/forum-server/forum.json")) {
            forum = JsonParser.parseReader(reader).getAsJsonObject();
        }
        dataFile = File.createTempFile("forum", ".json");
        writeForum();
        int port;
        // Binding port 0 makes the system pick a free port, which is read and then released for
        // the stub.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // inheritIO sends the stub's output to the test log.
        server = new ProcessBuilder("python3", "stubs/forum-server/server.py", dataFile.getPath(), String.valueOf(port))
                .inheritIO().start();
        // Set before any screen starts, so every forum call of the test goes to the stub.
        app.metadataManager.metadata.Modules.get(0).Url = "http://127.0.0.1:" + port + "/mobiquo/mobiquo.php";
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, and returns on the first
        // successful connection.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("The stub forum did not start");
    }

    @After
    public void stopForum() throws Exception {
        // waitFor blocks until the stub has exited, so its port is free when the method returns.
        server.destroy();
        server.waitFor();
        dataFile.delete();
    }

    /**
     * Sets one config flag, for example inappreg to "0", and rewrites the file for the stub to
     * serve.
     */
    protected void setConfig(String flag, String value) throws IOException {
        forum.getAsJsonObject("config").addProperty(flag, value);
        writeForum();
    }

    /**
     * Appends count posts to topic 1; addPosts(3, name) adds three entries with that author.
     */
    protected void addPosts(int count, String author) throws IOException {
        JsonArray posts = forum.getAsJsonArray("posts");
        for (int i = 0; i < count; i++) {
            JsonObject post = new JsonObject();
            post.addProperty("topic", 1);
            post.addProperty("author", author);
            posts.add(post);
        }
        writeForum();
    }

    private void writeForum() throws IOException {
        Files.write(dataFile.toPath(), forum.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores module 1 credentials as a sign-in would, without contacting the forum; the account
     * screen started after this is expected to sign in with them.
     */
    protected void storeCredentials(String username, String password) {
        app.credentialStore.setUsername(app.forumManager.getForumAccount(1), username);
        app.credentialStore.setPassword(app.forumManager.getForumAccount(1), password);
    }

    /** Lets every started background task and what it posts to the main thread run, fades included. */
    public static void settle() throws Exception {
        // Each round first waits, up to 20 s, for an empty task. The executor runs one task at a
        // time in order, so that task finishing means every earlier one has finished. One second
        // of main-looper time then runs the posted onPostExecute calls and delayed fades. Five
        // rounds cover callbacks that start further tasks.
        for (int i = 0; i < 5; i++) {
            BackgroundTask.EXECUTOR.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Starts the app as a new process would: no forum state but what is stored. */
    public static MainActivity startMain() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // A new ForumManager drops the session, cookies, accounts and set credentials; the
        // metadata and the stored preferences stay.
        app.forumManager = new ForumManager(app.metadataManager);
        // setup runs create, start and resume, and the fresh onCreate adds the account fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The menu that the screen's fragment makes. */
    protected static Menu menu(FragmentActivity activity) {
        // Handing a MenuBuilder straight to the fragment's onCreateOptionsMenu lets tests read
        // items' visibility and icons without an action bar.
        Menu menu = new MenuBuilder(activity);
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }

    protected static void tap(View card, String label) {
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
            // Only direct children of the card are rows; a child without row_label is skipped, and
            // no match throws AssertionError.
            TextView row = ((ViewGroup) card).getChildAt(i).findViewById(R.id.row_label);
            if (row != null && row.getText().toString().equals(label)) {
                ((ViewGroup) card).getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No row " + label);
    }

    /** The texts that a card view shows, header first, then each row's label and value. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Depth-first, so texts come in layout order; empty TextViews are left out, so a row with
        // no value adds only its label.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
