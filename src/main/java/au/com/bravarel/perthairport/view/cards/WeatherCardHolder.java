/*
 * Fills a weather card with an origin block and a destination block, each showing a city, an icon
 * chosen from a weather code, a date in that place's time zone, and a summary with temperature.
 * Each block is filled only when its city is non-null, so one side can stay empty. The icon view
 * is widened to keep the drawable's aspect ratio at the layout height. setListener does nothing,
 * so the card reacts to no tap.
 */
package au.com.bravarel.perthairport.view.cards;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.WeatherCardInfo;
import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;

import app.util.CalendarUtil;
import app.util.DateFormatUtil;

@SuppressLint("NonConstantResourceId")
public final class WeatherCardHolder extends CardAdapter.CardHolder {
    @BindView(R.id.loading_plane)
    LoadingPlane mLoadingPlane;

    @BindView(R.id.origin_city)
    TextView mOriginCity;

    @BindView(R.id.origin_icon)
    ImageView mOriginIcon;

    @BindView(R.id.origin_date)
    TextView mOriginDate;

    @BindView(R.id.origin_summary)
    TextView mOriginSummary;

    @BindView(R.id.destination_city)
    TextView mDestinationCity;

    @BindView(R.id.destination_icon)
    ImageView mDestinationIcon;

    @BindView(R.id.destination_date)
    TextView mDestinationDate;

    @BindView(R.id.destination_summary)
    TextView mDestinationSummary;

    public WeatherCardHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener) {}

    /**
     * Maps a weather code to a drawable; any code without its own case gets the clear icon.
     */
    private int getWeatherIconFromCode(WeatherCardInfo.WeatherCode weatherCode) {
        switch (weatherCode) {
            default:
                return R.drawable.ic_weather_clear;
            case CLOUDY:
                return R.drawable.ic_weather_cloudy;
            case PARTLY_CLOUDY:
                return R.drawable.ic_weather_partly_cloudy;
            case RAINY:
                return R.drawable.ic_weather_rainy;
            case SNOWY:
                return R.drawable.ic_weather_snowy;
            case STORMY:
                return R.drawable.ic_weather_stormy;
        }
    }

    @Override
    public void bind(CardInfoBase cardInfo) {
        WeatherCardInfo weatherCardInfo = (WeatherCardInfo) cardInfo;
        // Both cities null means no data: the spinner stops and no view is changed.
        if(weatherCardInfo.originCity == null && weatherCardInfo.destinationCity == null) {
            mLoadingPlane.stopSpin();
            return;
        }

        if(weatherCardInfo.originCity != null) {
            // The formatter uses the origin date's own time zone, so the day shown is the local
            // day there rather than the device's.
            DateFormat dateFormat = DateFormatUtil.createSimpleDateFormatter("EEE, dd MMM yyyy", weatherCardInfo.originDate.getTimeZone());

            Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), getWeatherIconFromCode(weatherCardInfo.originWeatherCode));

            mOriginCity.setText(weatherCardInfo.originCity);
            mOriginIcon.setImageDrawable(icon);
            mOriginDate.setText(dateFormat.format(weatherCardInfo.originDate.getTime()));
            // Summary and temperature are joined with one space in the app's locale, e.g. "Sunny"
            // and "25" give "Sunny 25".
            mOriginSummary.setText(String.format(CalendarUtil.getLocale(), "%s %s", weatherCardInfo.originSummary, weatherCardInfo.originTemp));

            ViewGroup.LayoutParams layoutParams = mOriginIcon.getLayoutParams();
            // Width follows the drawable's shape at the layout height, which is read as a pixel
            // size: a 48 by 32 icon gives ratio 1.5, so a height of 60 becomes a width of 90.
            double ratio = (double)icon.getIntrinsicWidth() / (double)icon.getIntrinsicHeight();
            layoutParams.width = (int)(layoutParams.height * ratio);
            mOriginIcon.requestLayout();
        }

        if(weatherCardInfo.destinationCity != null) {
            // Same steps as the origin block, using the destination's time zone, weather code,
            // summary and temperature.
            DateFormat dateFormat = DateFormatUtil.createSimpleDateFormatter("EEE, dd MMM yyyy", weatherCardInfo.destinationDate.getTimeZone());

            Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), getWeatherIconFromCode(weatherCardInfo.destinationWeatherCode));

            mDestinationCity.setText(weatherCardInfo.destinationCity);
            mDestinationIcon.setImageDrawable(icon);
            mDestinationDate.setText(dateFormat.format(weatherCardInfo.destinationDate.getTime()));
            mDestinationSummary.setText(weatherCardInfo.destinationSummary);
            mDestinationSummary.setText(String.format(CalendarUtil.getLocale(), "%s %s", weatherCardInfo.destinationSummary, weatherCardInfo.destinationTemp));

            ViewGroup.LayoutParams layoutParams = mDestinationIcon.getLayoutParams();
            double ratio = (double)icon.getIntrinsicWidth() / (double)icon.getIntrinsicHeight();
            layoutParams.width = (int)(layoutParams.height * ratio);
            mDestinationIcon.requestLayout();
        }

        // Reached whenever at least one city is present, even if the other block was left
        // unfilled.
        fadeToContent();
    }
}
