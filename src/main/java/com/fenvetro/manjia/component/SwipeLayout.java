/*
 * A FrameLayout row whose last child, the surface, can be dragged along one axis to reveal a
 * bottom view chosen by addDrag. Both onInterceptTouchEvent and onTouchEvent route events through
 * drag. Once movement along the drag axis passes the touch slop, the layout takes the gesture. On
 * release the surface snaps fully open if it moved past half the bottom view's size, otherwise it
 * snaps closed. setOffset is the single place that clamps the offset and applies translations, and
 * layout, mode changes, close and drags all go through it.
 */
package com.fenvetro.manjia.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可拖开的行：最后一个子View是表面（surface），addDrag 指定的底部View靠在拖动边上，
 * 拖动表面超过底部View一半的大小时保持打开，close() 恢复。
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** 底部View不动，表面移开后露出 */
        LayDown,
        /** 底部View跟着表面从边上拉出 */
        PullOut
    }

    public enum DragEdge {
        Left, Right, Top, Bottom
    }

    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mDragEdge = DragEdge.Right;
    private View mBottomView;
    /**
     * The platform's touch slop in pixels; smaller movements are not treated as drags.
     */
    private final int mTouchSlop;

    /** 表面离开原位的距离 */
    private float mOffset;
    /**
     * Finger position and surface offset captured at ACTION_DOWN; moves are measured against them.
     */
    private float mDownX, mDownY, mStartOffset;
    /**
     * mDragging is true while this layout owns the gesture. mOpen is the snapped state, reapplied
     * after each layout.
     */
    private boolean mDragging, mOpen;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        // Reapplies the current offset so the bottom view's translation matches the new mode at
        // once.
        setOffset(mOffset);
    }

    public void addDrag(DragEdge edge, View bottomView) {
        mDragEdge = edge;
        mBottomView = bottomView;
        // Relayout is needed so onLayout can pin the new bottom view against the new edge.
        requestLayout();
    }

    public View getSurfaceView() {
        // With no children this is getChildAt(-1), which ViewGroup answers with null; setOffset
        // checks for that.
        return getChildAt(getChildCount() - 1);
    }

    public void close() {
        mOpen = false;
        mDragging = false;
        setOffset(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottomView == null) {
            return;
        }
        // 底部View靠到拖动的那条边
        switch (mDragEdge) {
            case Left:
                // Moves the bottom view so its left edge sits at the left padding, whatever
                // gravity placed it.
                mBottomView.offsetLeftAndRight(getPaddingLeft() - mBottomView.getLeft());
                break;
            case Right:
                mBottomView.offsetLeftAndRight(getWidth() - getPaddingRight() - mBottomView.getRight());
                break;
            case Top:
                mBottomView.offsetTopAndBottom(getPaddingTop() - mBottomView.getTop());
                break;
            case Bottom:
                mBottomView.offsetTopAndBottom(getHeight() - getPaddingBottom() - mBottomView.getBottom());
                break;
        }
        // Layout can change the bottom view's size, so the snapped state is reapplied with the new
        // size. During a drag the finger's offset is kept.
        if (!mDragging) {
            setOffset(mOpen ? dragSize() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only once a drag has started, which takes the rest of the stream away from
        // children. Earlier events still reach them.
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        // Always claiming the event keeps the move and up events coming even when no child
        // consumed the down.
        return true;
    }

    /**
     * @return true 正在拖动表面
     */
    private boolean drag(MotionEvent ev) {
        boolean horizontal = mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
        // delta is movement along the drag axis; cross is movement across it and is used only to
        // reject diagonal gestures.
        float delta = horizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
        float cross = horizontal ? ev.getY() - mDownY : ev.getX() - mDownX;
        // 往右/下拖动时打开 Left/Top，往左/上拖动时打开 Right/Bottom
        int sign = mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Top ? 1 : -1;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Starting from the current offset lets a drag on an open row continue from where
                // the surface is.
                mStartOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With slop 16, dx -20 and dy 5 start a Right-edge drag, but dx -20 with dy 25
                // does not, because the cross movement is larger.
                if (!mDragging && mBottomView != null && Math.abs(delta) > mTouchSlop
                        && Math.abs(delta) > Math.abs(cross)) {
                    mDragging = true;
                    if (getParent() != null) {
                        // Keeps a scrolling parent, such as a list, from stealing the rest of the
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // For the Right edge sign is -1, so moving the finger 30 px left from offset 0
                    // gives offset 30.
                    setOffset(mStartOffset + sign * delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A cancel keeps the last move's offset instead of taking the cancel's
                        // coordinates.
                        setOffset(mStartOffset + sign * delta);
                    }
                    mDragging = false;
                    // With a 120 px bottom view, offset 61 snaps open to 120, while offset 60
                    // snaps closed to 0.
                    mOpen = mOffset > dragSize() / 2f;
                    setOffset(mOpen ? dragSize() : 0);
                    // The up is consumed so a drag that ends on a child does not also click it.
                    return true;
                }
                break;
        }
        return mDragging;
    }

    private int dragSize() {
        if (mBottomView == null) {
            return 0;
        }
        return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right
                ? mBottomView.getWidth() : mBottomView.getHeight();
    }

    /** 表面移开 offset，PullOut 时底部View跟着移动 */
    private void setOffset(float offset) {
        int size = dragSize();
        // Clamps to [0, size]. With no bottom view size is 0, so the offset stays 0.
        mOffset = Math.max(0, Math.min(size, offset));
        View surface = getSurfaceView();
        if (surface == null || mBottomView == null) {
            return;
        }
        int sign = mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Top ? 1 : -1;
        // In PullOut the bottom view starts outside its edge and slides in with the surface. For
        // example, Right edge, size 120, offset 40: the surface moves -40 and the bottom view +80,
        // leaving 40 px of it showing. LayDown leaves the bottom view still.
        float bottomShift = mShowMode == ShowMode.PullOut ? -sign * (size - mOffset) : 0;
        if (mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right) {
            surface.setTranslationX(sign * mOffset);
            mBottomView.setTranslationX(bottomShift);
        } else {
            surface.setTranslationY(sign * mOffset);
            mBottomView.setTranslationY(bottomShift);
        }
    }
}
