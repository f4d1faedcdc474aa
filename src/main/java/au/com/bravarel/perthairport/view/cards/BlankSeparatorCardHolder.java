/*
 * A card holder for blank spacer cards that binds no data and ignores any listener, so the
 * inflated layout alone decides what the card shows.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;

public class BlankSeparatorCardHolder extends CardAdapter.CardHolder {
    public BlankSeparatorCardHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(CardInfoBase info) {
    }

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listenerHolder) {
    }
}
