/*
 * Shows a saved parking location on a small map that cannot be clicked, or a prompt to set one
 * when no location is stored. The constructor starts an asynchronous map load while bind records
 * the location and switches visibility, and these two can finish in either order. Each one moves
 * the camera only if the other has already supplied its part, so whichever finishes last does the
 * move. Tapping the card sends the current location, possibly null, to the listener, and dismiss
 * asks it to clear the location.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.ParkingLocationCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import common.LocationConverter;

public class ParkingLocationCardHolder extends CardAdapter.CardHolder
{

    /* ********
     * Fields *
     ******** */

    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.text) View mText;
    @BindView(R.id.dismiss) View mDismiss;
    @BindView(R.id.map) MapView mMap;
    @BindView(R.id.map_group) Group mMapGroup;

    private GoogleMap mGoogleMap;
    /**
     * Written by bind and read later by the map callback and the card click handler, so both use
     * the most recently bound value.
     */
    private Location mParkingLocation;

    private Listener mListener;

    /* ************
     * Interfaces *
     ************ */

    public interface Listener extends CardAdapter.CardHolder.Listener {

        void onSetLocation(Location parkingLocation);

        void onClearLocation();

    }

    /* ***********
     * Lifecycle *
     *********** */

    public ParkingLocationCardHolder(View view)
    {

        super(view);

        ButterKnife.bind(this, view);

        // MapView needs onCreate before it can draw, and null means no saved instance state is
        // restored.
        mMap.onCreate(null);
        mMap.setClickable(false);
        // The callback may arrive before or after bind, so it moves the camera itself only when a
        // location has already been bound.
        mMap.getMapAsync(googleMap -> {

            mGoogleMap = googleMap;

            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(view.getContext(), R.raw.map_style));

            if (mParkingLocation != null) moveCamera();

        });

        // Passes mParkingLocation as it stands when tapped, which is null while the card is in its
        // set-location state.
        itemView.setOnClickListener(v -> mListener.onSetLocation(mParkingLocation));
        mDismiss.setOnClickListener(v -> mListener.onClearLocation());

    }

    /**
     * Both mGoogleMap and mParkingLocation must be non-null here, and each caller checks both
     * before calling.
     */
    private void moveCamera()
    {

        LatLng parkingLocation = LocationConverter.toLatLng(mParkingLocation);
        // Jumps without animation to a camera centred on the converted location at zoom level 17.
        mGoogleMap.moveCamera(
            CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(parkingLocation)
                .zoom(17f)
                .build())
        );

    }

    /* ***************
     * CardAdapter.CardHolder *
     *************** */

    @Override
    public void bind(CardInfoBase card)
    {

        ParkingLocationCardInfo parkingCard = (ParkingLocationCardInfo) card;

        mParkingLocation = parkingCard.parkingLocation;

        // One flag drives the title, dismiss button, map group and prompt text, so the two card
        // states never show together.
        boolean showMap = mParkingLocation != null;

        mTitle.setText(showMap ? "Parking location" : "Set parking location");
        mDismiss.setVisibility(showMap ? View.VISIBLE : View.GONE);
        mMapGroup.setVisibility(showMap ? View.VISIBLE : View.GONE);

        mText.setVisibility(showMap ? View.GONE : View.VISIBLE);

        // If the map is not ready yet, the getMapAsync callback does the move later; a null
        // location leaves the camera alone because the map group is hidden.
        if (showMap && mGoogleMap != null) moveCamera();

    }


    /* *****************************************
     * Listener *
     ***************************************** */

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener)
    {

        mListener = (Listener) listener;

    }

}
