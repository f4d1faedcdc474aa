/*
 * Shows a menu screen whose traffic conditions, terms, and website rows each forward a tap to the
 * host's MoreListener, and a label with the app version. The listener comes from ScreenProvider in
 * onAttach and is cleared in onDetach.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.ThemeStyle;

import app.util.CalendarUtil;

@SuppressLint("NonConstantResourceId")
public class MoreFragment extends BaseFragment
{
    /**
     * Set in onAttach, null after onDetach; the click handlers call it without a null check.
     */
    private MoreFragment.MoreListener listener;

    @BindView(R.id.traffic_conditions_wrap)
    View mTrafficConditions;
    @BindView(R.id.terms_conditions_wrap)
    View mTermsConditions;
    @BindView(R.id.website_wrap)
    View mWebsite;
    @BindView(R.id.version_info)
    TextView mVersionInfo;

    private void onTrafficConditionsClick(View v)
    {
        // Assumes clicks arrive only while a listener is set; onDetach clears it.
        listener.onTrafficConditionsSelected();
    }

    private void onTermsClick(View v)
    {
        listener.onTermsSelected();
    }

    private void onWebsiteClick(View v)
    {
        listener.onWebsiteSelected();
    }

    public static MoreFragment newInstance()
    {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        ButterKnife.bind(this, v);

        mTrafficConditions.setOnClickListener(view -> onTrafficConditionsClick(view));
        mTermsConditions.setOnClickListener(view -> onTermsClick(view));
        mWebsite.setOnClickListener(view -> onWebsiteClick(view));
        // Formats two strings with CalendarUtil's locale; the second is empty, so the label shows
        // only the version text.
        mVersionInfo.setText(String.format(CalendarUtil.getLocale(), "%s%s", "1.4.10", ""));

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public ThemeStyle getScreenInfo()
    {
        return new ThemeStyle(getContext(), getString(R.string.more), R.color.white, R.color.black, R.color.appAccent2Color);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The cast fails when the host is not a ScreenProvider, and the rethrow gives a
            // message naming the context.
            listener = ((ScreenProvider) context).moreScreen();
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context + " must implement MoreFragment.Listener");
        }
    }

    /**
     * One method per row on the screen, each called from that row's click listener.
     */
    public interface MoreListener
    {
        void onTrafficConditionsSelected();

        void onTermsSelected();

        void onWebsiteSelected();
    }
}
