/*
 * Interface for an indicator that follows a ViewFlow's view switches and scroll offsets and takes
 * fill and stroke colours.
 */
package com.fenvetro.manjia.util.bannerview;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

	public void setFillColor(int fillColor);

	public void setStrokeColor(int strokeColor);

}
