// A small working replacement for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase
// (no served jar): a vertical LinearLayout around one scrolling view T. A drag down while T is at its top
// (PULL_FROM_START) or up while it is at its bottom (PULL_FROM_END), past a threshold and released, starts a
// refresh in that direction and calls the OnRefreshListener; onRefreshComplete() ends it. getCurrentMode() tells
// the direction of the last refresh; before any it is PULL_FROM_START (PULL_FROM_END for a list that can only be
// pulled from the end). Subclasses make T and show the pull.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    public enum Mode
    {
        /**
         * Only three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart()
        {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd()
        {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View>
    {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The drag moves the indicator by half the finger's way. */
    private static final float FRICTION = 2f;

    private final T refreshableView;

    private final int touchSlop;

    /** Pull distance (px) past which releasing refreshes. */
    private final int threshold;

    private Mode mode = Mode.PULL_FROM_START;

    private Mode currentMode = Mode.PULL_FROM_START;

    private OnRefreshListener<T> listener;

    private boolean dragging, refreshing;

    private Mode pullDirection;

    private float initialX, initialY;

    private int distance;

    public PullToRefreshBase(Context context)
    {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = dp(64);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The library's createRefreshableView also takes the AttributeSet; this stub passes only the
     * Context.
     */
    protected abstract T createRefreshableView(Context context);

    /** True when T shows its first row at the top, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when T shows its last row at the bottom, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows a pull in progress: distance in px, and whether releasing now would refresh. */
    protected abstract void onPull(Mode direction, int distance, boolean releaseToRefresh);

    protected abstract void onRefreshing(Mode direction);

    /** Hides the pull / refresh indicators. */
    protected abstract void onReset();

    public final T getRefreshableView()
    {
        return refreshableView;
    }

    public void setMode(Mode mode)
    {
        this.mode = mode;
        currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    public Mode getMode()
    {
        return mode;
    }

    public Mode getCurrentMode()
    {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener)
    {
        this.listener = listener;
    }

    public boolean isRefreshing()
    {
        return refreshing;
    }

    public void onRefreshComplete()
    {
        // Resets even when no refresh is running, unlike the library, which resets only while
        // refreshing.
        refreshing = false;
        onReset();
    }

    /** Starts a refresh from the given end, as a released pull does. */
    protected void refreshFrom(Mode direction)
    {
        refreshing = true;
        currentMode = direction;
        onRefreshing(direction);
        if (listener != null)
        {
            listener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                down(event);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                down(event);
                // T did not take the touch (an empty list): follow it here
                return !refreshing && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                if (dragging)
                {
                    int moved = (int) ((event.getY() - initialY) / FRICTION);
                    distance = Math.max(0, pullDirection == Mode.PULL_FROM_START ? moved : -moved);
                    onPull(pullDirection, distance, distance >= threshold);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= threshold)
                    {
                        refreshFrom(pullDirection);
                    }
                    else
                    {
                        onReset();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void down(MotionEvent event)
    {
        initialX = event.getX();
        initialY = event.getY();
        dragging = false;
        distance = 0;
    }

    private void startDragIfPulled(MotionEvent event)
    {
        if (dragging || refreshing)
        {
            return;
        }
        float dy = event.getY() - initialY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(event.getX() - initialX))
        {
            return;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart())
        {
            pullDirection = Mode.PULL_FROM_START;
            dragging = true;
        }
        else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd())
        {
            pullDirection = Mode.PULL_FROM_END;
            dragging = true;
        }
    }

    protected int dp(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
