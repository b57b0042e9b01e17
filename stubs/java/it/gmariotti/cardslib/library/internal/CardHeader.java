/*
 * Stand-in for the card list library's card header: its inner layout, its title, and
 * setupInnerViewElements(View), which fills the inflated layout.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public abstract class CardHeader {
    private final int innerLayout;
    private String title;

    /**
     * Ignores the context, which the library's header keeps.
     */
    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void setupInnerViewElements(View view);
}
