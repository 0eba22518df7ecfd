/*
 * Pager on AdapterView that keeps at most three child views, the current page and its neighbours,
 * laid out one width apart, and moves between them by scrolling itself. drag() follows the finger
 * within the loaded neighbours and on release picks the next, previous or same page from distance
 * and velocity. snapToScreen animates the scroll, then setCurrent rebuilds the children around the
 * new page and resets the scroll to zero. An optional main-thread timer advances one page per
 * timeSpan and pauses while touched.
 */
package com.fenvetro.manjia.util.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * 一次显示adapter的一页，横向拖动/快速滑动切换到前后一页；可按 timeSpan 自动播放下一页。
 * 只加载当前页和前后各一页。
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        /**
         * 切换到 position 的页面后调用
         */
        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    private FlowIndicator mIndicator;
    /** 当前页 */
    private int mCurrent;
    /** 第一个子View的位置 */
    private int mFirst;
    /** 实际图片张数（指示器的位置 = 页 % 张数） */
    private int mSideBuffer;
    /**
     * Auto-advance period in milliseconds, read both when the timer starts and when each tick
     * reposts itself.
     */
    private long mTimeSpan = 3000;
    private boolean mSmooth = true;
    /**
     * Remembers that auto-flow is wanted, so reattaching to a window or lifting a finger restarts
     * the timer.
     */
    private boolean mAutoFlow;

    /** setIsSmooth(true) 时切换页面的滚动动画 */
    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY;
    /**
     * Scroll offset when the finger went down; dragTo adds the finger's travel to it.
     */
    private int mStartScroll;
    private boolean mDragging;
    private final int mTouchSlop;
    /**
     * Fling speed of 600 dp per second, above which a release switches page even if dragged less
     * than half a width.
     */
    private final int mSnapVelocity;

    /**
     * Runs on the main looper so ticks can touch views; every post and removal of
     * mAutoFlowRunnable goes through this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                // Wraps from the last page to page 0, e.g. with 5 items page 4 goes to 0; the
                // runnable reposts itself every tick, so it keeps running until removed.
                snapToScreen((mCurrent + 1) % mAdapter.getCount());
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSnapVelocity = (int) (600 * getResources().getDisplayMetrics().density);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Drops every old child first, so setCurrent finds none to keep or recycle from the
        // previous adapter.
        removeAllViewsInLayout();
        // Loads page 0 and its right neighbour; a null or empty adapter loads nothing.
        setCurrent(0);
    }

    @Override
    public View getSelectedView() {
        // Children start at page mFirst, so the current page's child index is mCurrent - mFirst;
        // null when nothing is loaded.
        return getChildAt(mCurrent - mFirst);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrent;
    }

    @Override
    public void setSelection(int position) {
        if (mAnimator != null) {
            // mAnimator is cleared before cancel: cancel fires onAnimationEnd, and that listener
            // only switches pages while the ending animator is still mAnimator, so the cancelled
            // scroll does not call setCurrent too.
            Animator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
        // Clamps into 0..count-1, e.g. 9 with 5 items gives 4; a null or empty adapter gives 0.
        setCurrent(mAdapter == null ? 0 : Math.max(0, Math.min(position, mAdapter.getCount() - 1)));
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        mIndicator.setViewFlow(this);
        // Brings the new indicator up to date with the current page at once instead of at the next
        // switch.
        mIndicator.onSwitched(getSelectedView(), indicatorPosition());
    }

    /**
     * Number of real images used to wrap page numbers for the indicator; 0 or less passes page
     * numbers through unchanged.
     */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /**
     * true 切换页面时滚动过去，false 直接切换
     */
    public void setIsSmooth(boolean isSmooth) {
        mSmooth = isSmooth;
    }

    public void setFillColor(int color) {
        if (mIndicator != null) {
            mIndicator.setFillColor(color);
        }
    }

    public void setStrokeColor(int color) {
        if (mIndicator != null) {
            mIndicator.setStrokeColor(color);
        }
    }

    /**
     * 指示器的背景色
     */
    public void setTnsColour(int color) {
        // Only an indicator that is itself a View takes the colour; otherwise nothing happens.
        if (mIndicator instanceof View) {
            ((View) mIndicator).setBackgroundColor(color);
        }
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing first keeps repeated starts from queuing two runnables and doubling the rate.
        mHandler.removeCallbacks(mAutoFlowRunnable);
        mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mHandler.removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the ticks that onDetachedFromWindow removed.
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks while off screen but leaves mAutoFlow set, so reattaching restarts them.
        mHandler.removeCallbacks(mAutoFlowRunnable);
        super.onDetachedFromWindow();
    }

    private int indicatorPosition() {
        // E.g. page 7 with 3 real images gives indicator position 1.
        return mSideBuffer > 0 ? mCurrent % mSideBuffer : mCurrent;
    }

    /** 切换到 position，重新加载前后页 */
    private void setCurrent(int position) {
        mCurrent = position;
        // Scroll goes back to zero because the new current page is laid out at x = 0.
        scrollTo(0, 0);
        // 保留仍需要的页面，其余的作为 convertView 复用
        SparseArray<View> old = new SparseArray<View>();
        // Keys each child by its page number: child i holds page mFirst + i.
        for (int i = 0; i < getChildCount(); i++) {
            old.put(mFirst + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // The loaded window is mCurrent-1..mCurrent+1 clipped to the adapter, e.g. page 0 of 5
        // loads 0..1 and page 4 loads 3..4; count 0 gives last = -1 and an empty loop.
        mFirst = Math.max(0, mCurrent - 1);
        int last = Math.min(count - 1, mCurrent + 1);
        ArrayList<View> unused = new ArrayList<View>();
        for (int i = 0; i < old.size(); i++) {
            // Pages outside the new window become candidates for convertView.
            if (old.keyAt(i) < mFirst || old.keyAt(i) > last) {
                unused.add(old.valueAt(i));
            }
        }
        for (int p = mFirst; p <= last; p++) {
            View child = old.get(p);
            if (child == null) {
                // Only pages not already loaded ask the adapter for a view, passing one dropped
                // view to reuse, or null when none is left.
                child = mAdapter.getView(p, unused.isEmpty() ? null : unused.remove(0), this);
            }
            LayoutParams lp = child.getLayoutParams();
            // Index -1 appends, so children stay in page order from mFirst; the final true defers
            // layout to the explicit calls below.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT), true);
        }
        // Positions the children now so they are placed even before the requested layout pass
        // runs.
        layoutPages();
        requestLayout();
        invalidate();
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), indicatorPosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height, the tallest child measured at full width sets it, capped by an
        // AT_MOST size, e.g. children of 300 and 200 under AT_MOST 250 give 250, and under
        // UNSPECIFIED give 300.
        if (heightMode != MeasureSpec.EXACTLY) {
            int max = 0;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                max = Math.max(max, getChildAt(i).getMeasuredHeight());
            }
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutPages();
    }

    /** 每页与控件同大小，当前页在原点，前后页在左右 */
    private void layoutPages() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the width is 0 and no position can be computed; onLayout calls
        // this again once sized.
        if (w == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // The previous page sits at -w, the current at 0 and the next at +w, so scrolling by
            // ±w shows a neighbour, e.g. mFirst 2, mCurrent 3, w 480 gives lefts of -480, 0 and
            // 480.
            int left = (mFirst + i - mCurrent) * w;
            child.layout(left, 0, left + w, h);
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes events from the children only once a horizontal drag has started, so taps still
        // reach the page ImageViews.
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        // Always consumes the event so the later MOVE and UP events come here after the DOWN.
        return true;
    }

    /**
     * @return true 正在拖动页面
     */
    private boolean drag(MotionEvent ev) {
        // One tracker per gesture: obtained on the first event and recycled on UP or CANCEL.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // end() jumps the running snap to its target and runs its end listener, so the
                // page switch completes before the new drag reads the scroll.
                if (mAnimator != null) {
                    mAnimator.end();
                }
                mDownX = x;
                mDownY = ev.getY();
                mStartScroll = getScrollX();
                mDragging = false;
                // 触摸时暂停自动播放
                mHandler.removeCallbacks(mAutoFlowRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after moving past the touch slop and more sideways than
                // vertically, leaving vertical gestures to the parent, which is then told not to
                // intercept.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop
                        && Math.abs(x - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    dragTo(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragging = mDragging;
                mDragging = false;
                if (dragging) {
                    dragTo(x);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int w = getWidth();
                    int scroll = getScrollX();
                    // Next page if dragged past half a width or flung left faster than
                    // mSnapVelocity, but only while scrolled toward it, e.g. w 480: scroll 260
                    // goes next, scroll 100 goes next only with velocity below -mSnapVelocity,
                    // otherwise it snaps back; the previous page mirrors this.
                    if ((scroll > w / 2 || velocity < -mSnapVelocity) && scroll > 0) {
                        snapToScreen(mCurrent + 1);
                    } else if ((scroll < -w / 2 || velocity > mSnapVelocity) && scroll < 0) {
                        snapToScreen(mCurrent - 1);
                    } else {
                        snapToScreen(mCurrent);
                    }
                }
                // The tracker is recycled at the end of every gesture, and the next event obtains
                // a new one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mAutoFlow) {
                    // Reposts the tick paused on DOWN, so the next auto-advance comes a full
                    // timeSpan after release.
                    mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
                }
                // Returns whether this gesture was a drag, so an unintercepted tap's UP still
                // reaches the child.
                return dragging;
        }
        return mDragging;
    }

    /** 按手指位置滚动，不超出已加载的前后页 */
    private void dragTo(float x) {
        if (mAdapter == null) {
            return;
        }
        int w = getWidth();
        int scroll = (int) (mStartScroll + mDownX - x);
        // Keeps the scroll within one width toward a neighbour that exists: never negative on page
        // 0 and never positive on the last page, e.g. w 480 on page 0 gives a range of 0..480.
        scroll = Math.max(mCurrent > 0 ? -w : 0, Math.min(mCurrent < mAdapter.getCount() - 1 ? w : 0, scroll));
        scrollTo(scroll, 0);
    }

    private void snapToScreen(final int position) {
        // Without smoothing, or before the view has a width, switches at once.
        if (!mSmooth || getWidth() == 0) {
            setCurrent(position);
            return;
        }
        // Animates from the present offset to the target page's offset over 300 ms, e.g. from 260
        // to 480 for the next page.
        mAnimator = ValueAnimator.ofInt(getScrollX(), (position - mCurrent) * getWidth());
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ignores the end of an animator that was replaced or cleared, so only the latest
                // snap calls setCurrent.
                if (animation == mAnimator) {
                    mAnimator = null;
                    setCurrent(position);
                }
            }
        });
        mAnimator.start();
    }
}
