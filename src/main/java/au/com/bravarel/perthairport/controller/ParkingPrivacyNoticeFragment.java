/*
 * Shows the parking privacy notice with a clickable link to the privacy policy, built as HTML from
 * string resources, and supplies the screen's title and colours.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.ThemeStyle;

import app.util.CalendarUtil;

import androidx.core.text.HtmlCompat;

@SuppressLint("NonConstantResourceId")
public class ParkingPrivacyNoticeFragment extends BaseFragment {
    @BindView(R.id.parking_privacy_notice)
    TextView mParkingPrivacyNotice;

    public static ParkingPrivacyNoticeFragment newInstance() {
        return new ParkingPrivacyNoticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parking_privacy_notice, container, false);
        ButterKnife.bind(this, rootView);

        // Builds an anchor from the URL and label resources; both arguments are plain strings, so
        // the locale does not change the result.
        String linkHtml = String.format(CalendarUtil.getLocale(), "<a href='%s'>%s</a>", getString(R.string.book_parking_privacy_policy_url), getString(R.string.book_parking_privacy_policy));
        // The anchor fills the placeholder in the notice text.
        String privacyNoticeWithLink = getString(R.string.book_parking_privacy_notice_content, linkHtml);

        // Newlines become <br> because HTML parsing treats them as whitespace; flag 0 is the
        // legacy parsing mode.
        mParkingPrivacyNotice.setText(HtmlCompat.fromHtml(privacyNoticeWithLink.replace("\n", "<br>"), 0));
        // Without LinkMovementMethod the anchor would render but not respond to taps.
        mParkingPrivacyNotice.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public ThemeStyle getScreenInfo() {
        return new ThemeStyle(getContext(),
                getString(R.string.book_parking_privacy_notice),
                R.color.white,
                R.color.black,
                R.color.appAccent2Color);
    }
}
