/*
 * Shows the card for when there are no flights, and passes taps on its start-searching control to
 * a listener that the adapter sets after building the holder.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class NoFlightsCardHolder extends CardAdapter.CardHolder {

	public interface Listener extends CardAdapter.CardHolder.Listener {
		void onStartSearching();
	}

	@BindView(R.id.start_searching)
	View mStartSearching;

	private NoFlightsCardHolder.Listener mListener;

	public NoFlightsCardHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
		mStartSearching.setOnClickListener((View view) -> {
			// mListener is read when the tap happens, so a listener set after construction is
			// still reached.
			mListener.onStartSearching();
		});
	}

	@Override
	public void bind(CardInfoBase info) {

	}

	@Override
	public void setListener(CardAdapter.CardHolder.Listener listenerHolder) {
		mListener = (NoFlightsCardHolder.Listener) listenerHolder;
	}
}
