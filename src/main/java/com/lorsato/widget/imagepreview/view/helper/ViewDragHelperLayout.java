package com.lorsato.widget.imagepreview.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Lets the page content be dragged up or down with one finger. Each move reports the content's
 * vertical offset from its place; on release past a sixth of the height the content slides out
 * and the animation-end listener is told (the preview closes), otherwise it springs back.
 * A drag is not started while the image in the page is zoomed in or can still pan that way.
 */
public class ViewDragHelperLayout extends FrameLayout {

    public interface OnAlphaChangeListener {
        /**
         * @param offset the content's top offset in pixels, positive when dragged down
         */
        void onAlphaChange(int offset);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private final ViewDragHelper dragHelper;
    private OnAlphaChangeListener onAlphaChangeListener;
    private OnAnimationEndListener onAnimationEndListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set when a second pointer goes down and cleared only by the next ACTION_DOWN, so a pinch
     * never turns into a drag for the rest of that gesture.
     */
    private boolean multiTouch;
    /**
     * Set only when a release starts the slide out and never cleared here, so no drag is captured
     * again once the preview is closing.
     */
    private boolean closing;
    /**
     * Where the content rests. Spring back returns here, and every reported offset is measured
     * from here.
     */
    private int originLeft;
    private int originTop;

    public ViewDragHelperLayout(Context context) {
        this(context, null);
    }

    public ViewDragHelperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // These deltas come from trackTouch, which runs before the helper sees each event.
                // A drag is captured only when movement since ACTION_DOWN is more vertical than
                // horizontal.
                float dx = lastX - downX;
                float dy = lastY - downY;
                return !closing && !multiTouch && Math.abs(dy) > Math.abs(dx)
                        && !imageTakesDrag(child, dy);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // A view caught again while it springs back keeps its first origin. Otherwise its
                // position in mid-animation would become the new rest position.
                if (dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) {
                    originLeft = capturedChild.getLeft();
                    originTop = capturedChild.getTop();
                }
                // Keeps the ViewPager from taking the rest of the gesture as a page swipe.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // The range must be positive for the helper to count vertical movement as a drag.
                return getHeight();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content in its column, so it only moves up or down.
                return originLeft;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Vertical movement has no bound; the content may be pulled past either edge.
                return top;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (onAlphaChangeListener != null) {
                    onAlphaChangeListener.onAlphaChange(top - originTop);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int offset = releasedChild.getTop() - originTop;
                // Integer division sets the threshold: for a height of 1200 it is 200, so a
                // release 201 px up or down closes. Release velocity plays no part.
                if (Math.abs(offset) > getHeight() / 6) {
                    closing = true;
                    // Slides a full height further in the drag's direction, which takes the
                    // content out of view.
                    dragHelper.settleCapturedViewAt(originLeft, originTop + (offset > 0 ? getHeight() : -getHeight()));
                } else {
                    dragHelper.settleCapturedViewAt(originLeft, originTop);
                }
                // Starts the computeScroll loop that drives the settle.
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // STATE_IDLE also follows a spring back; only the closing flag tells the two
                // apart.
                if (state == ViewDragHelper.STATE_IDLE && closing && onAnimationEndListener != null) {
                    onAnimationEndListener.onAnimationEnd();
                }
            }
        });
    }

    public void setOnAlphaChangeListener(OnAlphaChangeListener onAlphaChangeListener) {
        this.onAlphaChangeListener = onAlphaChangeListener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener) {
        this.onAnimationEndListener = onAnimationEndListener;
    }

    /**
     * The image view asks its parents not to intercept while it handles a touch; this layout
     * still has to watch for a vertical drag, so it only passes the request up.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Super is not called, so this layout's own intercept is never switched off and it keeps
        // watching for a vertical drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Tracking must come first so tryCaptureView sees this event's coordinates.
        trackTouch(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here after ACTION_DOWN.
        return true;
    }

    private void trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh from its own down point.
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        // With deferCallbacks set to true, the idle state change, and so onAnimationEnd, is posted
        // instead of running inside the draw pass.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * True when the visible scale image view should get the drag itself: it is zoomed in, or at
     * its minimum scale it is still taller than the view (a long image) and not yet at the edge
     * in the direction of the drag.
     */
    private boolean imageTakesDrag(View child, float dy) {
        SubsamplingScaleImageView image = findImageView(child);
        if (image == null || image.getVisibility() != VISIBLE || !image.isReady()) {
            return false;
        }
        // Scale within 1% of the minimum counts as not zoomed, to absorb float rounding. For a
        // minimum of 0.5, the image takes the drag only above 0.505.
        if (image.getScale() > image.getMinScale() * 1.01f) {
            return true;
        }
        int orientation = image.getAppliedOrientation();
        // With a 90 or 270 degree rotation, the source width is what shows as height.
        int sHeight = orientation == SubsamplingScaleImageView.ORIENTATION_90
                || orientation == SubsamplingScaleImageView.ORIENTATION_270 ? image.getSWidth() : image.getSHeight();
        float top = image.sourceToViewCoord(0, 0).y;
        // A source 4000 px high at scale 0.5 spans 2000 px in view coordinates.
        float bottom = top + image.getScale() * sHeight;
        // A downward drag goes to the image while its top is above the view's top. An upward drag
        // goes to it while its bottom is below the view's bottom. There is 1 px of slack on each.
        return dy > 0 ? top < -1 : bottom > image.getHeight() + 1;
    }

    /**
     * Searches depth first and returns the first scale image view found, or null.
     */
    private static SubsamplingScaleImageView findImageView(View view) {
        if (view instanceof SubsamplingScaleImageView) {
            return (SubsamplingScaleImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SubsamplingScaleImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
