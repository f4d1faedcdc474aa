/*
 * Draws a flight's progress on a view that holds an indicator, start and end icons and a line
 * between them. setProgressColor tints all four images with one color. updateProgress takes the
 * model's progress and either hides the indicator or slides it along the track with a one-second
 * animation.
 */
package app.airport;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

public class FlightProgressHelper {
    public static void setProgressColor(View view, int color) {
        ImageView indicator = view.findViewById(R.id.flight_progress_indicator);
        ImageView start = view.findViewById(R.id.flight_progress_start);
        ImageView end = view.findViewById(R.id.flight_progress_end);
        ImageView line = view.findViewById(R.id.flight_progress_line);
        indicator.setColorFilter(color);
        start.setColorFilter(color);
        end.setColorFilter(color);
        line.setColorFilter(color);
    }

    @SuppressLint({"NewApi"})
    public static void updateProgress(View view, FlightModel model) {
        View indicator = view.findViewById(R.id.flight_progress_indicator);
        View start = view.findViewById(R.id.flight_progress_start);
        View end = view.findViewById(R.id.flight_progress_end);
        float progress = model.flightProgress();
        // -1 means there is no progress to show. INVISIBLE keeps the indicator's layout space while
        // it is hidden.
        if (progress == -1.0f) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            // Centre the indicator at the progress point between the centres of the start and end icons
            float targetX = start.getX() + start.getWidth() / 2 + progress * ((end.getX() + end.getWidth() / 2) - (start.getX() + start.getWidth() / 2)) - indicator.getWidth() / 2;
            // The animation starts from the indicator's current X, so each update moves on from
            // where the previous one left it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, View.X, indicator.getX(), targetX);
            animator.setDuration(1000L);
            animator.start();
        }
    }
}
