/*
 * Stand-in for the card list library's card (no served package holds the library): a card made
 * for a Context, shown by CardViewNative.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    /** The Context the card is made for. */
    public Context getContext() {
        return context;
    }

    /** The stand-in's card views take no swipes, so a card is never swipeable. */
    public void setSwipeable(boolean swipeable) {
    }
}
