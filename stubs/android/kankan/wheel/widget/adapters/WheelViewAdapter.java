// Stand-in for the kankan wheel library, written for this project (no registry serves it).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Supplies the items of a wheel. */
public interface WheelViewAdapter {
    int getItemsCount();

    /** The view of item index, reusing convertView when given; parent may be null. */
    View getItem(int index, View convertView, ViewGroup parent);
}
