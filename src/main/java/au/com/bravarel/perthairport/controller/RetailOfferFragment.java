/*
 * Shows one retail offer loaded from Firebase by the id passed in. Each onStart fetches the offer,
 * parses it into a card, records its header, and shows it only if now falls within its valid
 * dates. When the stream completes, popScreen, showExpiredOffer and applyToolbarStyle run in that
 * order. showExpiredOffer swaps in an expired message when showOffer never marked the offer valid,
 * and the stored header becomes the title returned by getScreenInfo.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.ThemeStyle;
import app.util.CalendarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

@SuppressLint("NonConstantResourceId")
public class RetailOfferFragment extends BaseFragment {

    /**
     * offerId comes from the arguments; header is the offer's header text, or a single space once
     * the offer is found expired.
     */
    private String offerId, header;
    /**
     * Set only by showOffer when the dates pass; read by showExpiredOffer.
     */
    private boolean offerValid;
    private Disposable subscription;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubtitle;
    @BindView(R.id.description)
    TextView mDescription;
    @BindView(R.id.link_container)
    View mLinkContainer;
    @BindView(R.id.link)
    TextView mLink;
    @BindView(R.id.barcode)
    ImageView mBarcode;
    @BindView(R.id.terms)
    TextView mTerms;

    /**
     * getArguments() must be non-null, which newInstance ensures.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Argument
        offerId = getArguments().getString("offer_id");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                    final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_retail_offer, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads again each time this runs. onStop disposes the subscription if it is still active.
        runWithDefaultNavigation(this::loadOffer);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!subscription.isDisposed())
            subscription.dispose();
    }

    private void loadOffer() {
        // The fetch runs on the io scheduler, and everything after observeOn, including the view
        // updates, runs on the main thread; for each parsed card storeHeader runs before
        // showOffer, so the header is in place when the completion steps restyle the toolbar.
        subscription = DatabaseRx.singleValue(FirebaseHelper.getReference("offers/%s", offerId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(FirebaseHelper::parseOfferCard)
                .doOnNext(this::storeHeader)
                .doOnComplete(this::popScreen)
                .doOnComplete(this::showExpiredOffer)
                .doOnComplete(this::applyToolbarStyle)
                .subscribe(this::showOffer);
    }

    /**
     * Declared to throw so it fits RxJava's Consumer.
     */
    private void storeHeader(RetailOfferCardInfo offer) throws Exception {
        header = offer.headerCopy;
    }

    private void showOffer(RetailOfferCardInfo offer) {
        // Check valid date range
        Calendar now = CalendarUtil.now();
        // Both bounds are epoch milliseconds and inclusive: with validFrom 1000, validTo 5000 and
        // now 6000 the method returns, nothing is shown, and offerValid stays false so the expired
        // message follows on completion.
        if (offer.validFrom.longValue() > now.getTimeInMillis() || offer.validTo.longValue() < now.getTimeInMillis())
            return;
        offerValid = true;

        // Interface
        mTitle.setText(offer.title);
        if (offer.showRetailer())
            mSubtitle.setText(offer.retailer);
        else
            mSubtitle.setVisibility(View.GONE);
        mDescription.setText(offer.description);
        // Terms are hidden when null or empty, and otherwise shown through the terms_label format.
        if (offer.terms == null || offer.terms.isEmpty())
            mTerms.setVisibility(View.GONE);
        else
            mTerms.setText(String.format(getResources().getString(R.string.terms_label), offer.terms));
        // The image is loaded only when a URL is present; Glide.with(this) ties the request to
        // this fragment's lifecycle.
        if (!TextUtils.isEmpty(offer.image)) {
            mImage.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).load(offer.image).into(mImage);
        }

        // Link type
        if (offer.linkType.equals("Barcode")) {
            // Decode barcode
            byte[] encodeByte = Base64.decode(offer.link, Base64.DEFAULT);
            // For barcodes, link holds Base64-encoded image bytes; decodeByteArray returns null if
            // they are not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

            mBarcode.setVisibility(View.VISIBLE);
            mBarcode.setImageBitmap(bitmap);
        } else if (offer.linkType.equals("Link URL")) {
            // A "Link URL" offer opens its link in a view intent when tapped; any other type shows
            // neither barcode nor link.
            mLinkContainer.setVisibility(View.VISIBLE);
            mLink.setClickable(true);
            mLink.setOnClickListener(v -> openLink(offer, v));
        }
    }

    /**
     * Runs on completion after any showOffer call; the single-space header is non-empty, so
     * getScreenInfo uses it instead of the default title and the title shows blank.
     */
    private void showExpiredOffer() {
        if (offerValid)
            return;

        mTitle.setText(R.string.expired_offer_heading);
        mSubtitle.setVisibility(View.GONE);
        mDescription.setText(R.string.expired_offer);
        header = " ";
    }

    private void openLink(RetailOfferCardInfo offer, View view) {
        Uri uri = Uri.parse(offer.link);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public ThemeStyle getScreenInfo() {
        // A null or empty header falls back to the retail_offer string.
        String title = header != null && !header.isEmpty()? header : getString(R.string.retail_offer);
        return new ThemeStyle(getContext(),
                title,
                R.color.white,
                R.color.black,
                R.color.appAccent2Color);
    }

    //region Instantiation
    public static RetailOfferFragment newInstance(final String offerId) {
        RetailOfferFragment fragment = new RetailOfferFragment();

        Bundle args = new Bundle();
        // Read back as offer_id in onCreate.
        args.putString("offer_id", offerId);
        fragment.setArguments(args);

        return fragment;
    }
    //endregion
}
