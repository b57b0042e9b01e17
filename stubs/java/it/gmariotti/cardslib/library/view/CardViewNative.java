/*
 * Stand-in for the card list library's card view: shows a built card's header, then one row per
 * item; a click on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setClickable(card.isClickable());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = card.getHeader();
        View headerView = inflater.inflate(header.layout, this, false);
        addView(headerView);
        header.a(headerView);
        for (final a_2.c_2 row : card.getRows()) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    row.getOnItemClickListener().a(row);
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
