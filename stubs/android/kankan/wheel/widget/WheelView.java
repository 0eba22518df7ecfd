// Stand-in for the kankan wheel library, written for this project (no registry serves it).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: draws the adapter's item views around the current item (in the middle, between
 * two lines). Dragging moves the current item one row per row height travelled, telling the scroll
 * listeners when the drag starts and ends and the change listeners at each change.
 */
public class WheelView extends View {
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private int itemHeight;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<View> rowViews = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private float downY, lastY;
    private int offset;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The adapter is stored without registering a data set observer, unlike the library, which
        // listens for data changes and redraws the wheel, so here a change in the adapter's data
        // does not by itself invalidate or relayout the wheel.
        adapter = viewAdapter;
        rowViews.clear();
        itemHeight = 0;
        offset = 0;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index and tells the change listeners if it differs; an index out of range is ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= count()) return;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private View rowView(int slot, int index) {
        while (rowViews.size() <= slot) rowViews.add(null);
        View view = adapter.getItem(index, rowViews.get(slot), null);
        // Rows have no parent to give them layout params, and a TextView's setText needs them.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rowViews.set(slot, view);
        return view;
    }

    private int itemHeight() {
        if (itemHeight == 0) {
            View first = count() > 0 ? rowView(0, 0) : null;
            if (first != null) {
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = first.getMeasuredHeight();
            }
            if (itemHeight <= 0) itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    private int rowHeight() {
        return getHeight() > 0 ? Math.max(1, getHeight() / visibleItems) : itemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = getSuggestedMinimumWidth();
        if (count() > 0 && rowViews.get(0) != null) width = Math.max(width, rowViews.get(0).getMeasuredWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowH = rowHeight();
        int width = getWidth();
        float top = getHeight() / 2f - rowH / 2f;
        int half = visibleItems / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= count()) continue;
            View view = rowView(k + half, index);
            if (view == null) continue;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowH, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, rowH);
            canvas.save();
            canvas.translate(0, top + k * rowH + offset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, top + rowH, width, top + rowH, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && count() > 0 && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(this);
                }
                if (scrolling) {
                    int rowH = rowHeight();
                    offset += (int) (y - lastY);
                    lastY = y;
                    // Dragging down brings the items above into the middle.
                    while (offset > rowH / 2 && currentItem > 0) {
                        offset -= rowH;
                        setCurrentItem(currentItem - 1);
                    }
                    while (offset < -rowH / 2 && currentItem < count() - 1) {
                        offset += rowH;
                        setCurrentItem(currentItem + 1);
                    }
                    offset = Math.max(-rowH / 2, Math.min(rowH / 2, offset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    // On release the row offset drops to zero at once and the finish is reported
                    // straight away, with no fling or animated settling, unlike the library, which
                    // keeps scrolling after a fast release and reports the end of scrolling once
                    // the motion has stopped.
                    offset = 0;
                    invalidate();
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
