/*
 * Shows a screen explaining why location access is wanted and asks the system for fine and coarse
 * location permission, both when the view is built and when the grant button is tapped. The result
 * reaches the host through LocationPermissionListener: true on grant, and false on a deny tap or
 * on a denial where the rationale is no longer offered, in which case a preference flag is saved
 * first. A denial that can still be asked again gives no callback.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.airport.ThemeStyle;

import app.util.CalendarUtil;

import support.PreferenceHelper;

@SuppressLint("NonConstantResourceId")
public class LocationPermissionFragment extends BaseFragment
{
    private LocationPermissionListener listener;

    public static LocationPermissionFragment newInstance()
    {
        return new LocationPermissionFragment();
    }

    @BindView(R.id.reasons_wrap)
    ViewGroup mReasonsWrap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_location_permission, container, false);
        ButterKnife.bind(this, v);

        // Inflated only to read the text paint of a reason item, so the measured bullet width
        // matches the real items' text style.
        TextView dummy = (TextView) View.inflate(getContext(), R.layout.item_location_permission_reason, null);
        float listIndent = dummy.getPaint().measureText("\u2022 ");
        // First line gets no indent and wrapped lines are indented by the bullet's width, so they
        // line up with the text after the bullet.
        LeadingMarginSpan span = new LeadingMarginSpan.Standard(0, (int) listIndent);

        int[] reasonIds = {R.string.location_permission_reason_1, R.string.location_permission_reason_2, R.string.location_permission_reason_3};
        for (int reasonId : reasonIds)
        {
            TextView tv = (TextView) View.inflate(getContext(), R.layout.item_location_permission_reason, null);
            String reason = String.format(CalendarUtil.getLocale(), "\u2022 %s", getString(reasonId));
            SpannableString s = new SpannableString(reason);
            // The span covers the whole string, so every wrapped line of a reason gets the indent;
            // one span object is shared by all three strings.
            s.setSpan(span, 0, s.length(), 51);
            tv.setText(s);
            mReasonsWrap.addView(tv);
        }

        // Starts the system request as soon as the view is built, before any button tap.
        onGrantPermission();

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.grant_permission)
    void onGrantPermission()
    {
        // Request code 1 must match the check in onRequestPermissionsResult.
        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1);
    }

    @OnClick(R.id.deny_permission)
    void onDenyPermission()
    {
        // Reports false at once without asking the system.
        listener.onPermissionResult(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 1)
        {
            // Received permission result for fine location
            if (grantResults.length >= 1 && grantResults[0] == 0)
            {
                // Fine location permission has been granted
                listener.onPermissionResult(true);
            } else
            {
                // Permission request was denied.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    if (!shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION"))
                    {
                        // User selected not to show permission request again
                        PreferenceHelper.getPreferences(getContext())
                                .edit()
                                .putBoolean("do_not_request_location_permission", true)
                                .apply();

                        listener.onPermissionResult(false);
                    }
                }
            }
        }
    }

    @Override
    public ThemeStyle getScreenInfo()
    {
        return new ThemeStyle(getContext(), "Location Access", R.color.white, R.color.black, R.color.appAccent2Color);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = ((ScreenProvider) context).locationPermissionScreen();
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context + " must implement LocationPermissionFragment.Listener");
        }
    }

    /**
     * Receives true after a grant, and false after a deny tap or a permanent denial.
     */
    public interface LocationPermissionListener
    {
        void onPermissionResult(boolean permissionGranted);
    }
}
