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

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = card.getCardHeader();
        View headerView = inflater.inflate(header.getInnerLayout(), this, false);
        addView(headerView);
        header.setupInnerViewElements(headerView);
        for (final CardWithList.ListObject row : card.getChildren()) {
            View rowView = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    row.getOnItemClickListener().onItemClick(row);
                }
            });
            addView(rowView);
        }
    }

    /** Shows another card in place of the one shown. */
    public void replaceCard(CardWithList card) {
        // This only calls setCard, which here always rebuilds every view; in the library,
        // replaceCard also forces the card's inner layouts to be inflated again, which setCard
        // alone does not.
        setCard(card);
    }
}
