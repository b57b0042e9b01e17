/*
 * Stand-in for the card list library's card header: its layout, its title A, and a(View), which
 * fills the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public abstract class i {
    public final int layout;
    public String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public abstract void a(View view);
}
