/*
 * Stand-in for the card list library's card with a list: w() builds it from its header a(), its
 * setup b() and its rows c(); each row is shown in layout d() and filled by a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A row of the list. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Told when a row is clicked. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that calls its listener when clicked. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getOnItemClickListener() {
            return listener;
        }
    }

    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c_2> getRows() {
        return rows;
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 row, View view);
}
