// Stand-in for the Handmark PullToRefresh library, written for this project (no registry serves it).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout: a label at the top, the refreshable view, a label at the bottom. When the
 * refreshable view is at its start (end) and the user drags further down (up) by at least
 * {@link #PULL_THRESHOLD_DP} dp and releases, the refreshing label shows and the listener is called,
 * as the Mode allows, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public static final int PULL_THRESHOLD_DP = 50;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final Label mHeader;
    private final Label mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    /** 1 while pulling from the start, -1 from the end, 0 otherwise. */
    private int mPull;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        mHeader = new Label(context, "下拉刷新", "松开刷新", "正在刷新…");
        mFooter = new Label(context, "上拉加载更多", "松开加载更多", "正在加载…");
        // The inner view is built from the same attributes; it must not share the id or visibility.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(VISIBLE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.pull = label;
                if (includeEnd) mFooter.pull = label;
            }

            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.refreshing = label;
                if (includeEnd) mFooter.refreshing = label;
            }

            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.release = label;
                if (includeEnd) mFooter.release = label;
            }
        };
    }

    /** Ends a refresh (safe to call when none is running) and hides the labels. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pulling = track(ev);
        // Takes the gesture even when no child did (an empty list), so a later drag can pull.
        return pulling || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED && !mRefreshing);
    }

    /** Follows the gesture; true while a pull is under way. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0 && !mRefreshing) {
                    if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) mPull = 1;
                    else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) mPull = -1;
                }
                if (mPull != 0) {
                    Label label = mPull > 0 ? mHeader : mFooter;
                    label.show(dy * mPull >= mThreshold ? label.release : label.pull);
                }
                return mPull != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pull = mPull;
                mPull = 0;
                if (pull == 0) return false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy * pull >= mThreshold) {
                    startRefreshing(pull);
                } else {
                    (pull > 0 ? mHeader : mFooter).setVisibility(GONE);
                }
                return true;
            default:
                return mPull != 0;
        }
    }

    private void startRefreshing(int pull) {
        mRefreshing = true;
        Label label = pull > 0 ? mHeader : mFooter;
        label.show(label.refreshing);
        if (mListener == null) return;
        if (pull > 0) mListener.onPullDownToRefresh(this);
        else mListener.onPullUpToRefresh(this);
    }

    /** One loading text line, hidden unless pulling or refreshing. */
    private static final class Label extends TextView {
        CharSequence pull, release, refreshing;

        Label(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            setVisibility(GONE);
        }

        void show(CharSequence text) {
            setText(text);
            setVisibility(VISIBLE);
        }
    }
}
