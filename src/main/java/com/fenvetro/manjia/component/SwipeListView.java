/*
 * A ListView whose rows are a FrameLayout with the back view at child 0 and the front view at
 * child 1; the front can be swiped left to reveal the back. dispatchTouchEvent sends every event
 * through handleSwipe first. A horizontal move past the slop on a swipeable row takes the gesture,
 * cancels the list's own handling and slides the front view. On release the row opens or closes at
 * half the offset. Open rows are kept by adapter position in mOpened, and layoutChildren and
 * recycle reapply that state to whichever views currently show those positions. Events are
 * reported to mListener, and scroll states can close the open rows.
 */
package com.fenvetro.manjia.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 可左滑的列表。每行的根是FrameLayout：第0个子View是后视图（如删除按钮），第1个是盖在上面的前视图。
 * 前视图左滑超过一半偏移量后打开该行（前视图左移，露出后视图），点别处或 closeAnimate 时关闭。
 * 偏移量 = 后视图中最左边的可见内容到行右边的距离，取不到时为80dp。
 * 这里的 position 都是 adapter 中的位置。
 */
public class SwipeListView extends ListView {

    /** onChangeSwipeMode 返回该值时该行不能滑动 */
    public static final int SWIPE_MODE_NONE = 0;

    private SwipeListViewListener mListener;
    /**
     * The caller's scroll listener. The list keeps its own wrapper installed and forwards every
     * call to this one.
     */
    private OnScrollListener mScrollListener;
    private boolean mCloseOnScroll;
    /**
     * Adapter positions, header rows not counted, whose front view should rest shifted left by the
     * row's offset.
     */
    private final Set<Integer> mOpened = new HashSet<Integer>();
    private final int mTouchSlop;
    /**
     * 80 dp in pixels, e.g. 240 px at density 3. Used when the back view's content gives no usable
     * offset.
     */
    private final int mDefaultOffset;

    // 当前触摸的状态
    private float mDownX, mDownY;
    /**
     * Adapter position under the down event; it may be negative for header rows.
     */
    private int mDownPosition;
    /**
     * Row view being touched. It is null when the touch cannot swipe, so moves and ups are then
     * ignored.
     */
    private View mDownRow;
    private float mStartTranslation;
    /**
     * mInDispatch is true while dispatchTouchEvent runs, so onTouchEvent does not handle the same
     * event twice and cancelSuper knows which super method to call.
     */
    private boolean mSwiping, mInDispatch;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultOffset = (int) (80 * getResources().getDisplayMetrics().density);
        // Installed through super because the override below only stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When enabled, any non-idle state (touch scroll or fling) closes all open rows.
                if (mCloseOnScroll && scrollState != SCROLL_STATE_IDLE) {
                    closeOpenedItems();
                }
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Replaces only the forwarded listener; the internal wrapper stays in place.
        mScrollListener = l;
    }

    /**
     * 列表滚动时关闭打开的行
     */
    public void makeScrollListener() {
        // Closing on scroll stays enabled for the rest of this view's life.
        mCloseOnScroll = true;
    }

    public void closeAnimate(int position) {
        // Returns early for a position that is not open, so onClosed fires once for each row that
        // actually closes.
        if (!mOpened.remove(position)) {
            return;
        }
        // rowAt gives null for an off-screen position, and frontView(null) is null. Such a view is
        // reset by recycle when it is laid out again.
        View front = frontView(rowAt(position));
        if (front != null) {
            front.setTranslationX(0);
        }
        if (mListener != null) {
            // fromRight is false because front views only move left of their resting position.
            mListener.onClosed(position, false);
        }
    }

    public void closeOpenedItems() {
        // Iterates over a copy because closeAnimate removes entries from mOpened during the loop.
        for (Integer position : new ArrayList<Integer>(mOpened)) {
            closeAnimate(position);
        }
    }

    /**
     * 复用/删除的行按该位置的打开状态重置前视图
     */
    public void recycle(View convertView, int position) {
        View front = frontView(convertView);
        if (front != null) {
            // An open position is shifted left by its full offset, e.g. -240. Every other position
            // is reset to 0, which clears state left over from a previous position.
            front.setTranslationX(mOpened.contains(position) ? -offsetOf(convertView) : 0);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // first is the adapter position of child 0. Header children map to negative positions.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        for (int i = 0; i < getChildCount(); i++) {
            // The row under an active swipe is skipped so a relayout does not snap it back under
            // the finger.
            if (!(mSwiping && getChildAt(i) == mDownRow)) {
                recycle(getChildAt(i), first + i);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mInDispatch = true;
        try {
            // When handleSwipe consumes an event, neither the list nor its children see it.
            return handleSwipe(ev) || super.dispatchTouchEvent(ev);
        } finally {
            mInDispatch = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 直接调用onTouchEvent（不经过dispatchTouchEvent）时也处理滑动
        return (!mInDispatch && handleSwipe(ev)) || super.onTouchEvent(ev);
    }

    /**
     * @return true 事件被滑动处理
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                int listPosition = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition counts header rows, so they are subtracted to get the adapter
                // position used everywhere else.
                mDownPosition = listPosition - getHeaderViewsCount();
                // The child index is the flat position minus the first visible position.
                mDownRow = listPosition == INVALID_POSITION ? null : getChildAt(listPosition - getFirstVisiblePosition());
                // 点到别的行时关闭已打开的行
                for (Integer position : new ArrayList<Integer>(mOpened)) {
                    if (position != mDownPosition) {
                        closeAnimate(position);
                    }
                }
                // Rows without a front view, and rows the listener marks SWIPE_MODE_NONE, are
                // dropped here, so their later moves are ignored.
                if (frontView(mDownRow) == null || (mListener != null
                        && mListener.onChangeSwipeMode(mDownPosition) == SWIPE_MODE_NONE)) {
                    mDownRow = null;
                }
                // The down is never consumed, so clicks and scrolling can still start normally.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownRow == null) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                View front = frontView(mDownRow);
                if (!mSwiping) {
                    // Vertical movement past the slop hands the rest of the touch to list
                    // scrolling.
                    if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        mDownRow = null; // 竖向滚动
                        return false;
                    }
                    if (Math.abs(dx) <= mTouchSlop) {
                        return false;
                    }
                    mSwiping = true;
                    // Starting from the current translation lets an open row, e.g. at -240, be
                    // dragged back toward closed.
                    mStartTranslation = front.getTranslationX();
                    if (mListener != null) {
                        if (mOpened.contains(mDownPosition)) {
                            mListener.onStartClose(mDownPosition, false);
                        } else {
                            mListener.onStartOpen(mDownPosition, 0, false);
                        }
                    }
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The list has already seen the down and the earlier moves, so it gets a
                    // cancel to drop any pressed state or scroll it began.
                    cancelSuper(ev);
                }
                // Clamped to [-offset, 0]. With offset 240 and a start of -240, dx +100 gives -140
                // and dx -50 stays at -240.
                float x = Math.max(-offsetOf(mDownRow), Math.min(0, mStartTranslation + dx));
                front.setTranslationX(x);
                if (mListener != null) {
                    mListener.onMove(mDownPosition, x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View row = mDownRow;
                mDownRow = null;
                if (row == null) {
                    return false;
                }
                // The state before this gesture; the release compares against it to choose open,
                // close or a snap back.
                boolean opened = mOpened.contains(mDownPosition);
                if (mSwiping) {
                    mSwiping = false;
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            ? frontView(row).getTranslationX() < -offsetOf(row) / 2f : opened;
                    if (open == opened) {
                        // State unchanged, so the front only snaps back to its resting
                        // translation.
                        recycle(row, mDownPosition);
                    } else if (open) {
                        mOpened.add(mDownPosition);
                        recycle(row, mDownPosition);
                        if (mListener != null) {
                            mListener.onOpened(mDownPosition, false);
                        }
                    } else {
                        closeAnimate(mDownPosition);
                    }
                    return true;
                }
                // A tap without a swipe: the front side counts only on a real UP.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    View f = frontView(row);
                    // The tap is on the front if x lies left of the front's translated right edge.
                    // For example, a row at 0 with front right 1080 and translation -240 counts x
                    // below 840.
                    boolean onFront = mDownX < row.getLeft() + f.getRight() + f.getTranslationX();
                    if (opened && onFront) {
                        // 点击打开行的前视图：关闭该行
                        cancelSuper(ev);
                        closeAnimate(mDownPosition);
                        return true;
                    }
                    if (onFront && mListener != null) {
                        mListener.onClickFrontView(mDownPosition);
                    }
                }
                // Returning false lets the list handle the up as a normal item click.
                return false;
        }
        return false;
    }

    /** 让列表和子View放弃这次触摸 */
    private void cancelSuper(MotionEvent ev) {
        // obtain makes a copy, so the caller's event is not altered.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        if (mInDispatch) {
            super.dispatchTouchEvent(cancel);
        } else {
            super.onTouchEvent(cancel);
        }
        // Returns the copy to the platform's event pool once it has been delivered.
        cancel.recycle();
    }

    private View rowAt(int position) {
        // Reverses the position mapping from ACTION_DOWN; it gives null when the row is not on
        // screen.
        return getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
    }

    private static View frontView(View row) {
        // Null for anything that is not a ViewGroup with at least two children, which makes such
        // rows unswipeable.
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1
                ? ((ViewGroup) row).getChildAt(1) : null;
    }

    /**
     * The offset is the distance from the back view's leftmost visible child to the row's right
     * edge. In a 1080 px row whose back view starts at 0 with a visible button at left 840, the
     * offset is 240. A result of 0 or of the full width, as when the back view fills the row with
     * no visible children, falls back to the 80 dp default.
     */
    private int offsetOf(View row) {
        View back = ((ViewGroup) row).getChildAt(0);
        int left = back.getLeft();
        if (back instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) back;
            int min = back.getWidth();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE) {
                    min = Math.min(min, group.getChildAt(i).getLeft());
                }
            }
            left += min;
        }
        int offset = row.getWidth() - left;
        return offset > 0 && offset < row.getWidth() ? offset : mDefaultOffset;
    }
}
