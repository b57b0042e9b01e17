/*
 * Stand-in for the card list library's card (no served package holds these names): a card made
 * for a Context, shown by CardViewNative.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The Context the card is made for. */
    protected final Context v;
    private boolean clickable = true;

    public b_2(Context context) {
        this.v = context;
    }

    /** Whether the card itself takes clicks (its rows always do). */
    public void a(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }
}
