/*
 * Shows one car park: a map image chosen from its code and a list of feature rows loaded from a
 * Firebase config node. The car park arrives serialized in the fragment arguments and is restored
 * in onCreate. onCreateView, the Firebase callback and getScreenInfo then use it. The Firebase
 * read is asynchronous, so feature rows are inflated into the bound container whenever it
 * completes.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.chauntry.CarParkModel;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.CarparkIcons;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.ThemeStyle;

import com.google.firebase.database.DataSnapshot;

import java.util.List;
import java.util.Map;

import app.util.CalendarUtil;

@SuppressLint("NonConstantResourceId")
public class CarParkDetailsFragment extends BaseFragment {

    @BindView(R.id.features)
    LinearLayout mFeatures;
    @BindView(R.id.map)
    ImageView mMap;

    private CarParkModel carPark;

    /**
     * Sets the "car_park" argument that onCreate reads back.
     */
    public static CarParkDetailsFragment newInstance(CarParkModel carPark) {
        CarParkDetailsFragment fragment = new CarParkDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("car_park", carPark);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because it is restored from the arguments, the car park survives the system recreating
        // the fragment.
        carPark = (CarParkModel) getArguments().getSerializable("car_park");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_park_details, container, false);
        ButterKnife.bind(this, view);
        // The code is lowercased with the app's locale before the lookup; a result of 0 means no
        // map drawable exists for this code.
        int mapId = CarparkIcons.getCarparkMapIcon(carPark.carParkCode.toLowerCase(CalendarUtil.getLocale()));
        if (mapId != 0) {
            mMap.setImageResource(mapId);
        }
        else {
            // Clearing the image means a car park without a map shows no picture.
            mMap.setImageDrawable(null);
        }
        // Load the car park features from Firebase
        DatabaseRx.singleValue(FirebaseHelper.getReference("config/car_park_features"))
                .subscribe((ds) -> showCarParkFeatures(inflater, ds),
                        (err) -> logFeatureError(err));
        return view;
    }

    @SuppressWarnings("unchecked")
    private void showCarParkFeatures(LayoutInflater inflater, DataSnapshot ds) throws Exception {
        // The node is expected to map car park codes to lists of feature maps. The cast is
        // unchecked, so data of another shape fails only when its entries are read.
        Map<String, List<Map<String, String>>> carParkFeatures
                = (Map<String, List<Map<String, String>>>) ds.getValue();
        // An exact code match is tried first.
        List<Map<String, String>> details = carParkFeatures.get(carPark.carParkCode);
        if (details == null) {
            // Without an explicit feature list, use the first key that prefixes the car park code
            for (Map.Entry<String, List<Map<String, String>>> entry : carParkFeatures.entrySet()) {
                // For example, a key "P1" matches the code "P1A". When several keys prefix the
                // code, the first one in the map's iteration order wins.
                if (carPark.carParkCode.startsWith(entry.getKey())) {
                    details = entry.getValue();
                    break;
                }
            }
        }
        // With neither an exact nor a prefix match, no rows are added.
        if (details != null) {
            for (Map<String, String> detail : details) {
                // Inflated against mFeatures for its layout parameters, but not attached until
                // addView below.
                View row = inflater.inflate(R.layout.item_car_park_feature, mFeatures, false);
                String name = detail.get("name");
                // A row without a name is still added with its layout's default text, and its
                // description is only set when a name exists.
                if (name != null) {
                    TextView feature = row.findViewById(R.id.feature);
                    // Html.fromHtml renders any markup in the config text.
                    feature.setText(Html.fromHtml(name));
                    String description = detail.get("details");
                    if (description != null) {
                        TextView descriptionText = row.findViewById(R.id.description);
                        descriptionText.setText(Html.fromHtml(description));
                    }
                }
                mFeatures.addView(row);
            }
        }
    }

    private static void logFeatureError(Throwable err) throws Exception {
        // The failure is only logged, and the features list stays empty.
        Log.e("CarParkDetailsFragment", "Error getting car park features from Firebase.", err);
    }

    @Override
    public ThemeStyle getScreenInfo() {
        // The screen title is the car park name, shown with fixed colours.
        return new ThemeStyle(getContext(), carPark.name, R.color.white,
                R.color.black, R.color.appAccent2Color);
    }
}
