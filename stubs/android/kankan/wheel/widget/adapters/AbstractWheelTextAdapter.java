// Stand-in for the kankan wheel library, written for this project (no registry serves it).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter showing getItemText(index): items are inflated from itemResource and the text goes
 * into its view itemTextResource (NO_RESOURCE: the root is the TextView). With no itemResource a
 * centred TextView of textSize is made.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    public static final int NO_RESOURCE = 0;

    private final Context context;
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private int textSize = 24;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, NO_RESOURCE, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) return null;
        View view = convertView;
        if (view == null) {
            if (itemResource != NO_RESOURCE) {
                view = inflater.inflate(itemResource, parent, false);
            } else {
                TextView text = new TextView(context);
                text.setTextSize(textSize);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                text.setLines(1);
                view = text;
            }
        }
        TextView text = (TextView) (itemTextResource == NO_RESOURCE ? view : view.findViewById(itemTextResource));
        if (text != null) {
            CharSequence value = getItemText(index);
            text.setText(value == null ? "" : value);
        }
        return view;
    }
}
