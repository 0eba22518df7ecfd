// Stand-in for the kankan wheel library, written for this project (no registry serves it).
package kankan.wheel.widget;

/** Told when the user starts and stops dragging a wheel. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
