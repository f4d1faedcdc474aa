/*
 * Shows the terms of use from a bundled HTML asset in a WebView, with or without the toolbar.
 * newInstance writes the show_toolbar flag into the arguments, and onCreate reads it back.
 * onCreateView then uses it to drop the WebView's top margin, and shouldShowToolbar reports it.
 * Create instances through newInstance, because onCreate reads getArguments() directly.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.ThemeStyle;

@SuppressLint("NonConstantResourceId")
public class TermsAndConditionsTextFragment extends BaseFragment {

    @BindView(R.id.terms_conditions_text)
    WebView mTermsConditionsText;

    private boolean showToolbar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the key is absent, getBoolean returns false, so the toolbar is hidden.
        showToolbar = getArguments().getBoolean("show_toolbar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View layout = inflater.inflate(R.layout.fragment_terms_conditions_text, group, false);
        ButterKnife.bind(this, layout);

        // Without a toolbar the text starts at the top of the screen
        if (!showToolbar) {
            ((FrameLayout.LayoutParams)mTermsConditionsText.getLayoutParams()).topMargin = 0;
            mTermsConditionsText.requestLayout();
        }

        // A transparent background lets the fragment's own background show behind the page.
        mTermsConditionsText.setBackgroundColor(Color.TRANSPARENT);
        // The android_asset path loads terms_of_use.html from the app's assets.
        mTermsConditionsText.loadUrl("file:///android_asset/terms_of_use.html");
        return layout;
    }

    public static TermsAndConditionsTextFragment newInstance(boolean showToolbar) {
        TermsAndConditionsTextFragment fragment = new TermsAndConditionsTextFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_toolbar", showToolbar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldShowToolbar() {
        // Only the variant opened with show_toolbar shows the toolbar.
        return showToolbar;
    }

    @Override
    public ThemeStyle getScreenInfo() {
        // Same title and three colour resources as TermsAndConditionsFragment's screen info.
        return new ThemeStyle(getContext(), getString(R.string.terms_and_conditions), R.color.white, R.color.black, R.color.appAccent2Color);
    }
}
