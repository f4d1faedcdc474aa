/*
 * Shows the error card and sends taps on its reload control to a listener that the adapter sets
 * once the holder is built. The card binds no data.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ErrorCardHolder extends CardAdapter.CardHolder {

	@BindView(R.id.reload_flights)
	TextView mReloadFlights;

	public interface Listener extends CardAdapter.CardHolder.Listener {
		void onReloadFlights();
	}

	private ErrorCardHolder.Listener mListener;

	public ErrorCardHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
		// The click handler reads mListener when the tap happens, so the listener set later by
		// setListener is the one that gets called.
		mReloadFlights.setOnClickListener((View view) -> {
			mListener.onReloadFlights();
		});
	}

	@Override
	public void bind(CardInfoBase info) {

	}

	@Override
	public void setListener(CardAdapter.CardHolder.Listener listenerHolder) {
		mListener = (ErrorCardHolder.Listener) listenerHolder;
	}

}
