/*
 * Stand-in for the list card of the cardslib library, which no registry serves. w() builds the
 * header (a()), runs the card's init (b()) and takes its rows (c()); fill shows them in a
 * CardViewNative, each row in the layout d() and bound by a(c_2, View), a tap calling the row's
 * listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 row, View view);

    public void w() {
        header = a();
        b();
        rows = c();
    }

    /** Whether the card shows a progress bar of its own; this stand-in shows none. */
    public void a(boolean useProgressBar) {
    }

    public void fill(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View headerView = inflater.inflate(header.getLayoutId(), parent, false);
        header.a(headerView);
        parent.addView(headerView);
        for (final c_2 row : rows) {
            View rowView = a(row, inflater.inflate(d(), parent, false));
            if (row instanceof a_3 && ((a_3) row).listener != null) {
                rowView.setOnClickListener(view -> ((a_3) row).listener.a(row));
            }
            parent.addView(rowView);
        }
    }

    public interface c_2 {
    }

    public interface d_2 {
        void a(c_2 row);
    }

    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
