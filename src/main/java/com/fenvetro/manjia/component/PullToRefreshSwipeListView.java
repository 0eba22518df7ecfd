/*
 * Wraps a SwipeListView in the pull-to-refresh library's adapter-view base so the list can be
 * refreshed by pulling. Swipe listener setup and row closing are passed straight to the inner
 * list.
 */
package com.fenvetro.manjia.component;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 可下拉刷新、上拉加载的侧滑列表：内层是由同一组 XML 属性创建的 SwipeListView。
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs means XML attributes written on this tag also configure the inner list.
        return new SwipeListView(context, attrs);
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        getRefreshableView().setSwipeListViewListener(listener);
    }

    public void closeAnimate(int position) {
        getRefreshableView().closeAnimate(position);
    }
}
