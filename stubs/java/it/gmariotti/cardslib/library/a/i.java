/*
 * Stand-in for the card header of the cardslib library, which no registry serves: a title A, the
 * layout that shows the header, and a(View), which binds that layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    private final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void a(View view) {
    }
}
