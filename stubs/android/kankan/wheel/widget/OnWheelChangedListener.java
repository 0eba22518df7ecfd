// Stand-in for the kankan wheel library, written for this project (no registry serves it).
package kankan.wheel.widget;

/** Told when the current item of a wheel changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
