/*
 * Starts no stub server, so startMain signs in with whatever credentials are stored. It prints
 * each visible card's texts, the first flush left and the rest indented by two spaces. The
 * screenshot is drawn from the window's decor view, and native graphics mode makes the bitmap hold
 * real pixels.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.free.music.downloaders.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (MainActivity) under Robolectric against the forum that assets/metadata.json
 * names, prints what its cards show and writes target/screenshot.png. Run by the README's start
 * command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = ForumAppTest.startMain();
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            // Cards the screen has hidden are skipped.
            if (main.findViewById(card).getVisibility() == View.VISIBLE) {
                System.out.println(String.join("\n  ", ForumAppTest.texts(main.findViewById(card))));
            }
        }
        View screen = main.getWindow().getDecorView();
        // Idling runs pending layout and posted work, so the decor view has its size before the
        // bitmap is sized from it; a zero width or height makes createBitmap throw.
        shadowOf(main.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist; PNG is lossless, so the quality
        // 100 has no effect.
        try (OutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
