/*
 * A ListView with a header that grows as the user drags down from the top and a footer that loads
 * more, both reported to one IXListViewListener. Touch moves resize the header; on release a
 * header taller than its threshold starts a refresh, otherwise it collapses. The footer starts a
 * load when tapped or when scrolling stops with the last position visible. The refreshing and
 * loading flags block repeat requests until stopRefresh or stopLoadMore clears them, and a load
 * cannot start during a refresh.
 */
package com.bravavan.haha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.tools.Utils;

/**
 * A list with pull-to-refresh and load-more. Pulling the header past its height and letting go
 * calls onRefresh; tapping the footer, or scrolling to the end, calls onLoadMore. Utils.onLoad
 * stops both when the answer arrives.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private TextView headerView, footerView;
    /**
     * Pixel height past which a release starts a refresh; also the height held while refreshing
     * and the footer height.
     */
    private int headerHeight;
    /**
     * Raw Y of the previous touch event, -1 when no gesture is active.
     */
    private float lastY = -1;
    /**
     * pullRefresh and pullLoad are the enable switches; refreshing and loading mark a request in
     * flight.
     */
    private boolean pullRefresh, pullLoad, refreshing, loading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = Utils.dip2px(context, 50);
        headerView = makeText(context);
        // The header starts collapsed; its height is the visible pull distance.
        headerView.setHeight(0);
        footerView = makeText(context);
        footerView.setHeight(headerHeight);
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer text sits in a LinearLayout, so setting it GONE collapses the footer row.
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Header and footer are added as non-selectable and take positions 0 and getCount() - 1.
        addHeaderView(headerView, null, false);
        addFooterView(footer, null, false);
        // Registers directly with the base class, because the overridden setOnScrollListener only
        // stores an outside listener for forwarding.
        super.setOnScrollListener(this);
    }

    private TextView makeText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.nine));
        return textView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // Visibility follows the flag and the text returns to its idle label.
        footerView.setVisibility(enable ? VISIBLE : GONE);
        footerView.setText("查看更多");
    }

    public void stopRefresh() {
        refreshing = false;
        // Collapses the header once the refresh answer has arrived.
        headerView.setHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText("查看更多");
    }

    private void startLoadMore() {
        // Needs loading enabled, no load or refresh already running, and a listener; otherwise the
        // call is ignored.
        if (pullLoad && !loading && !refreshing && listener != null) {
            loading = true;
            footerView.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored rather than passed up, so this view stays the base listener and forwards each
        // event.
        scrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is unaffected by the list content moving as the header grows.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only at the top of the list, while pulling down or
                // while it is already open, so pushing up shrinks it back.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getHeight() > 0 || deltaY > 0)) {
                    // Travel is divided by 1.8 for resistance and floored at 0, e.g. a 90 px drag
                    // adds 50 px of header.
                    int height = Math.max(0, headerView.getHeight() + (int) (deltaY / 1.8f));
                    headerView.setHeight(height);
                    headerView.setText(height > headerHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the first position pinned while the header changes height.
                    setSelection(0);
                    // Consumes the move, so the list does not scroll during the pull.
                    return true;
                }
                break;
            default:
                // Any action other than down and move, such as up or cancel, ends the pull.
                lastY = -1;
                if (!refreshing && headerView.getHeight() > 0) {
                    // A release past headerHeight holds the header at that height and refreshes; a
                    // shorter pull, or no listener, collapses it, e.g. 60 px against 50 refreshes
                    // and 40 does not.
                    if (headerView.getHeight() > headerHeight && listener != null) {
                        refreshing = true;
                        headerView.setHeight(headerHeight);
                        headerView.setText("正在刷新...");
                        listener.onRefresh();
                    } else {
                        headerView.setHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Coming to rest with the last position, the footer, in view asks for more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
