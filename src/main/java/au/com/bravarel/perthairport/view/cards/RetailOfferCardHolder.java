/*
 * Fills a retail offer card: the retailer name only when showRetailer() allows it, the title as
 * subtitle, an image loaded with Glide when a URL is present, and a button label from buttonCopy
 * or a default. Tapping the button wrapper passes the whole card info to the listener. Each
 * optional view is shown or hidden explicitly on every bind, so a recycled holder keeps nothing
 * from the previous card.
 */
package au.com.bravarel.perthairport.view.cards;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

public class RetailOfferCardHolder extends CardAdapter.CardHolder
{

    /* ********
     * Fields *
     ******** */

    @BindView(R.id.retailer) TextView mRetailer;
    @BindView(R.id.subtitle) TextView mSubtitle;
    @BindView(R.id.image) ImageView mImage;
    /**
     * This wrapper, not the label inside it, receives the offer click.
     */
    @BindView(R.id.view_offer_wrap) View mViewOfferWrap;
    @BindView(R.id.view_offer) TextView mViewOffer;

    private Listener mListener;

    /* ************
     * Interfaces *
     ************ */

    public interface Listener extends CardAdapter.CardHolder.Listener {

        void onViewOffer(RetailOfferCardInfo retailCard);

    }


    /* ***********
     * Lifecycle *
     *********** */

    public RetailOfferCardHolder(View view)
    {

        super(view);

        ButterKnife.bind(this, view);

    }

    /* ***************
     * CardAdapter.CardHolder *
     *************** */

    @Override
    public void bind(CardInfoBase card)
    {

        RetailOfferCardInfo retailCard = (RetailOfferCardInfo) card;

        // The rule for showing the retailer belongs to RetailOfferCardInfo; this holder only
        // applies its answer.
        if (retailCard.showRetailer())
        {

            mRetailer.setText(retailCard.retailer);
            mRetailer.setVisibility(View.VISIBLE);

        }
        else mRetailer.setVisibility(View.GONE);

        mSubtitle.setText(retailCard.title);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the image view.
        if (!TextUtils.isEmpty(retailCard.image))
        {

            mImage.setVisibility(View.VISIBLE);
            // Glide.with(itemView) ties the request to the lifecycle of the view's host and loads
            // the image into mImage asynchronously.
            Glide.with(itemView).load(retailCard.image).into(mImage);

        }
        else mImage.setVisibility(View.GONE);

        // Replaced on every bind so a recycled holder reports the offer it currently shows.
        mViewOfferWrap.setOnClickListener(v -> mListener.onViewOffer(retailCard));

        // Null or empty copy shows the default label, also on a reused holder.
        if (retailCard.buttonCopy != null && !retailCard.buttonCopy.isEmpty())
            mViewOffer.setText(retailCard.buttonCopy);
        else mViewOffer.setText(R.string.view_offer);

    }

    /* *****************************************
     * Listener *
     ***************************************** */

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener)
    {

        // The cast throws ClassCastException unless the listener implements this holder's own
        // Listener interface.
        mListener = (Listener) listener;

    }

}
