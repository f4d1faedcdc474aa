/*
 * Shows a terms-acceptance screen with two tappable views that report to a listener. Tapping the
 * accept-text view calls onAccept, and tapping the please-agree text calls onDecline. The listener
 * is taken from the host context in onAttach and cleared in onDetach, so clicks reach it only
 * while the fragment is attached.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.ThemeStyle;

@SuppressLint("NonConstantResourceId")
public class TermsAndConditionsFragment extends BaseFragment {

    @BindView(R.id.terms_conditions_accept_text)
    View mAcceptBeginText;
    @BindView(R.id.terms_conditions_please_agree)
    TextView mPleaseAcceptText;

    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View layout = inflater.inflate(R.layout.fragment_terms_and_conditions, group, false);
        // ButterKnife.bind fills mAcceptBeginText and mPleaseAcceptText from the inflated layout,
        // so it must run before either field is used below.
        ButterKnife.bind(this, layout);

        // Html.fromHtml renders the markup in the string resource, so the TextView shows styled
        // text rather than raw tags.
        mPleaseAcceptText.setText(Html.fromHtml(getString(R.string.terms_please_agree)));

        // Method references send the two taps to the listener callbacks; the please-agree text
        // maps to onDecline, not onAccept.
        mAcceptBeginText.setOnClickListener(this::onAcceptTextClick);
        mPleaseAcceptText.setOnClickListener(this::onPleaseAgreeClick);
        return layout;
    }

    private void onAcceptTextClick(View v) {
        listener.onAccept();
    }

    private void onPleaseAgreeClick(View v) {
        listener.onDecline();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference that onAttach took from the context, so the fragment stops
        // holding on to it.
        listener = null;
    }

    @Override
    public boolean shouldShowToolbar() {
        // This screen shows no toolbar.
        return false;
    }

    @Override
    public ThemeStyle getScreenInfo() {
        return new ThemeStyle(getContext(), getString(R.string.terms_and_conditions),
                R.color.white,R.color.black, R.color.appAccent2Color);
    }

    @Override
    public boolean handleBackPressed() {
        // Back closes the whole host activity instead of stepping back within it, and true is
        // returned for the press.
        getActivity().finish();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must be a ScreenProvider, and its termsScreen() supplies the
            // listener that the click handlers call.
            listener = ((ScreenProvider)context).termsScreen();
        } catch (ClassCastException e) {
            // A host that is not a ScreenProvider fails here, with the context's string form in
            // the exception message.
            throw new ClassCastException(context + " must implement TermsAndConditionsFragment.Listener");
        }
    }

    /**
     * No arguments are set, so this fragment has no Bundle to read.
     */
    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        return fragment;
    }

    public interface Listener {
        void onAccept();
        void onDecline();
    }
}
