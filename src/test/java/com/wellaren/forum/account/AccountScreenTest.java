package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.free.music.downloaders.R;
import com.wellaren.ForumAppTest;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

public class AccountScreenTest extends ForumAppTest {

    @Test
    public void startShowsBothCardsInEitherTheme() throws Exception {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(main.findViewById(R.id.card_forum)));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }
}
