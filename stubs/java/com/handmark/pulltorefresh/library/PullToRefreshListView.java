// A small working replacement for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshListView
// (no served jar): a ListView that always holds one header row (the pull-down indicator, so data rows start at
// position 1) and one footer (the pull-up indicator); neither can be clicked. Besides pulling, scrolling to the
// bottom of the list starts a PULL_FROM_END refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
    private final TextView header;

    private final TextView footer;

    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullToRefreshListView(Context context)
    {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final ListView list = getRefreshableView();
        header = indicator();
        footer = indicator();
        list.addHeaderView(frame(header), null, false);
        list.addFooterView(frame(footer), null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int state)
            {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total)
            {
                boolean hasRows = total > list.getHeaderViewsCount() + list.getFooterViewsCount();
                // The library never refreshes on reaching the end; it only reports it through an
                // OnLastItemVisibleListener.
                if (scrollState != SCROLL_STATE_IDLE && hasRows && first + visible >= total
                        && getMode().permitsPullFromEnd() && !isRefreshing())
                {
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!isRefreshing())
                            {
                                refreshFrom(Mode.PULL_FROM_END);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context)
    {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    public void setAdapter(ListAdapter adapter)
    {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart()
    {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0)
        {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd()
    {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0)
        {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void onPull(Mode direction, int distance, boolean releaseToRefresh)
    {
        boolean start = direction == Mode.PULL_FROM_START;
        // These labels are fixed here; the library takes them from its string resources.
        show(start ? header : footer, distance,
                start ? (releaseToRefresh ? "松开刷新" : "下拉刷新") : (releaseToRefresh ? "松开加载更多" : "上拉加载更多"));
    }

    @Override
    protected void onRefreshing(Mode direction)
    {
        show(direction == Mode.PULL_FROM_START ? header : footer, dp(48), "正在加载…");
    }

    @Override
    protected void onReset()
    {
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
    }

    private void show(TextView indicator, int height, String text)
    {
        indicator.setText(text);
        indicator.getLayoutParams().height = height;
        indicator.setVisibility(View.VISIBLE);
        indicator.requestLayout();
        if (indicator == footer)
        {
            ListView list = getRefreshableView();
            list.setSelection(list.getCount() - 1);
        }
    }

    private TextView indicator()
    {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setVisibility(View.GONE);
        return view;
    }

    /** A GONE view that is itself a list row would keep its height; inside a frame it collapses. */
    private static FrameLayout frame(TextView indicator)
    {
        FrameLayout frame = new FrameLayout(indicator.getContext());
        frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        return frame;
    }
}
