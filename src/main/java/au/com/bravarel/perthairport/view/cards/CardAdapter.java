/*
 * Drives a RecyclerView of cards built from a list of CardInfoBase items. Each item's type chooses
 * a holder class and layout, and the holder is built by reflection. Any listener registered for
 * that type is handed to the holder when it is created. Attach and detach events are passed on to
 * the holder so it can start or stop its own work. The nested CardDecoration spaces the cards, and
 * the base CardHolder gives subclasses a shared fade from the loading animation to the content.
 */
package au.com.bravarel.perthairport.view.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import display.DisplayUtil;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
	private static final String TAG = "CardAdapter";

	/**
	 * Puts 20 dp of padding on the left, right and bottom of every card, and on top only for the
	 * first card, so adjacent cards are separated by a single gap.
	 */
	public static final class CardDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
								   @NonNull RecyclerView.State state) {
			// The view's tag records whether this view is the first card, because the adapter
			// position can be unknown during layout changes. This uses the view's tag slot, so
			// other code must not store its own tag on card views.
			int position = parent.getChildAdapterPosition(view);
			if (position == 0) {
				view.setTag(true);
			}
			else if (position == RecyclerView.NO_POSITION) {
				// Position unknown: keep the tag set earlier.
			}
			else {
				view.setTag(null);
			}
			// For example, at density 2.0 the 20 dp becomes 40 px on each padded side.
			int padding = (int)DisplayUtil.dpToPx(20, parent.getResources());
			outRect.left = padding;
			outRect.top = view.getTag() != null ? padding : 0;
			outRect.right = padding;
			outRect.bottom = padding;
		}
	}

	public static abstract class CardHolder extends RecyclerView.ViewHolder {
		public interface Listener {
		}

		public CardHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(CardInfoBase info);

		public void onViewAttachedToWindow() {
		}

		public void onViewDetachedFromWindow() {
		}

		protected void highlightCard() {
		}

		/**
		 * Needs the holder's layout to contain both R.id.content and R.id.loading_plane. Both
		 * fades run together over 600 ms, with content rising to full opacity from its current
		 * alpha while the loading plane fades to zero.
		 */
		protected void fadeToContent() {
			final View content = itemView.findViewById(R.id.content);
			final LoadingPlane loadingPlane = itemView.findViewById(R.id.loading_plane);

			Animator fadeIn = ObjectAnimator.ofFloat(content, View.ALPHA, 1);
			fadeIn.setInterpolator(new AccelerateInterpolator());

			Animator fadeOut = ObjectAnimator.ofFloat(loadingPlane, View.ALPHA, 0);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			// Once the fade-out ends, the plane is removed from layout and its spin stopped, so a
			// hidden plane does not keep animating.
			fadeOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					loadingPlane.setVisibility(View.GONE);
					loadingPlane.stopSpin();
				}
			});

			AnimatorSet animators = new AnimatorSet();
			animators.play(fadeIn).with(fadeOut);
			animators.setDuration(600).start();
		}

		public abstract void setListener(Listener listenerHolder);
	}

	/**
	 * The adapter reads this list but does not copy it, so changes made by the owner show up only
	 * after the adapter is notified.
	 */
	private final List<CardInfoBase> mCards;
	/**
	 * Keyed by card view type. A listener is attached only when a holder is created, so
	 * setCardListener must be called before holders of that type exist.
	 */
	private final Map<Integer, CardHolder.Listener> mListeners = new HashMap<>();

	public CardAdapter(List<CardInfoBase> cards) {
		mCards = cards;
		// With stable ids, RecyclerView can match items across data changes, so every card id in
		// the list must be unique.
		setHasStableIds(true);
	}

	@Override
	public int getItemCount() {
		return mCards.size();
	}

	@Override
	public long getItemId(int position) {
		return mCards.get(position).getId();
	}

	@Override
	public int getItemViewType(int position) {
		// The returned type must be one of the cases handled in onCreateViewHolder.
		return mCards.get(position).getType();
	}

	@Override
	public void onBindViewHolder(@NonNull CardHolder holder, int position) {
		holder.bind(mCards.get(position));
	}

	@Override
	public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		@Nullable Class<? extends CardHolder> constructor = null;
		int layout = 0;
		// Maps each card type number to its holder class and layout resource; for example, type 2
		// gives FlightCardHolder with card_flight.
		switch (viewType) {
			case 2:
				constructor = FlightCardHolder.class;
				layout = R.layout.card_flight;
				break;
			case 11:
				constructor = DateSeparatorCardHolder.class;
				layout = R.layout.card_date_separator;
				break;
			case 10:
				constructor = ErrorCardHolder.class;
				layout = R.layout.card_error;
				break;
			case 9:
				constructor = NoFlightsCardHolder.class;
				layout = R.layout.card_no_flights;
				break;
			case 7:
				constructor = ParkingBookingCardHolder.class;
				layout = R.layout.card_parking_booking;
				break;
			case 8:
				constructor = ParkingLocationCardHolder.class;
				layout = R.layout.card_parking_location;
				break;
			case 6:
				constructor = ParkingPromptCardHolder.class;
				layout = R.layout.card_parking_prompt;
				break;
			case 1:
				constructor = TimeToGoCardHolder.class;
				layout = R.layout.card_time_to_go;
				break;
			case 5:
				constructor = TrafficCardHolder.class;
				layout = R.layout.card_traffic;
				break;
			case 4:
				constructor = WeatherCardHolder.class;
				layout = R.layout.card_weather;
				break;
			case 12:
				constructor = RetailOfferCardHolder.class;
				layout = R.layout.card_retail_offer;
				break;
			case 13:
				constructor = BlankSeparatorCardHolder.class;
				layout = R.layout.card_blank_separator;
				break;
		}
		if (constructor == null) {
			Log.e(TAG, "viewType "+viewType+" did not match a known card type.");
			return null;
		}
		try {
			// getConstructor finds only public constructors, so each holder class needs a public
			// constructor that takes one View. The layout is inflated with attachToRoot false
			// because RecyclerView attaches the view itself.
			CardHolder result = constructor.getConstructor(View.class).newInstance(LayoutInflater.from(parent.getContext()).
				inflate(layout, parent, false));
			if (mListeners.containsKey(viewType)) {
				// Each holder casts the listener to its own Listener subinterface, so the listener
				// registered for a type must implement the matching interface.
				result.setListener(mListeners.get(viewType));
			}
			return result;
		}
		catch (Exception e) {
			Log.e(TAG, "Error creating card holder.", e);
		}
		return null;
	}

	@Override
	public void onViewAttachedToWindow(@NonNull CardHolder holder) {
		holder.onViewAttachedToWindow();
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull CardHolder holder) {
		holder.onViewDetachedFromWindow();
	}

	/**
	 * Replaces any listener already stored for the same card type.
	 */
	public void setCardListener(int cardType, CardHolder.Listener listenerHolder) {
		mListeners.put(cardType, listenerHolder);
	}
}
