/*
 * Stand-in for the card list library's card with a list: init() builds it from its header
 * initCardHeader(), its setup initCard() and its rows initChildren(); each row is shown in layout
 * getChildLayoutId() and filled by setupChildView(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    /** A row of the list. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Told when a row is clicked. */
    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    /** A row that calls its listener when clicked. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClickListener;

        /**
         * The parent card is ignored here, while the library's row keeps it and returns it from
         * getParentCard().
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }

    private CardHeader cardHeader;
    private List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        cardHeader = initCardHeader();
        initCard();
        children = initChildren();
    }

    public CardHeader getCardHeader() {
        return cardHeader;
    }

    public List<ListObject> getChildren() {
        return children;
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject object, View convertView);
}
