// Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout (AndroidSlidingUpPanel; the served
// library needs the old support library, which is not served). A small working layout: the first
// child is the main content, laid out above the collapsed panel; the second child is the panel,
// at the bottom, showing panelHeight px when COLLAPSED and its full height when EXPANDED. The
// state changes at once (no drag or animation) and the listeners hear of each change.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only two states, unlike the library, which also has ANCHORED, HIDDEN and DRAGGING.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    public interface PanelSlideListener {

        /** slideOffset is 0 when collapsed and 1 when expanded. */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        }
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private int panelHeight;
    private int parallaxOffset;
    private int coveredFadeColor = 0x99000000;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs reach only the ViewGroup, so XML panel attributes such as umanoPanelHeight are
        // ignored here; the library reads them.
        panelHeight = Math.round(68 * context.getResources().getDisplayMetrics().density);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        if (newState == null) throw new IllegalArgumentException("Panel state cannot be null.");
        if (newState == state) return;
        PanelState previous = state;
        state = newState;
        requestLayout();
        View panel = getPanel();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, slideOffset());
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /** The px of the panel that show while it is collapsed. */
    public void setPanelHeight(int height) {
        if (height == panelHeight) return;
        panelHeight = height;
        requestLayout();
    }

    /** How far the main content moves up while the panel is expanded, in px. */
    public void setParallaxOffset(int offset) {
        parallaxOffset = offset;
        requestLayout();
    }

    /** The colour drawn over the main content while the panel is expanded (0 for none). */
    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
        invalidate();
    }

    /** A tap on the drag view expands a collapsed panel and collapses an expanded one. */
    public void setDragView(View dragView) {
        if (dragView == null) return;
        dragView.setClickable(true);
        dragView.setOnClickListener(v -> {
            if (!isEnabled()) return;
            setPanelState(state == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
        });
    }

    private float slideOffset() {
        return state == PanelState.EXPANDED ? 1f : 0f;
    }

    private View getMain() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        View main = getMain();
        if (main != null && main.getVisibility() != GONE) {
            int mainHeight = Math.max(0, height - panelHeight);
            main.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            int layoutHeight = panel.getLayoutParams().height;
            int panelSpec;
            if (layoutHeight == LayoutParams.MATCH_PARENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (layoutHeight == LayoutParams.WRAP_CONTENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                panelSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
            }
            panel.measure(childWidthSpec, panelSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View main = getMain();
        if (main != null && main.getVisibility() != GONE) {
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
            main.setTranslationY(-parallaxOffset * slideOffset());
        }
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            int panelTop = state == PanelState.EXPANDED
                    ? height - panel.getMeasuredHeight()
                    : height - Math.min(panelHeight, panel.getMeasuredHeight());
            panel.layout(0, panelTop, panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getMain() && coveredFadeColor != 0 && state == PanelState.EXPANDED) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(coveredFadeColor);
            canvas.restore();
        }
        return result;
    }
}
