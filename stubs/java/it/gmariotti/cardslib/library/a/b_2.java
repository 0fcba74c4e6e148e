/*
 * Stand-in for the card of the cardslib library, which no registry serves: it holds the Context
 * that the card was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
