// Stand-in for the Handmark PullToRefresh library, written for this project (no registry serves it).
package com.handmark.pulltorefresh.library;

/** The texts shown above (start) or below (end) the list while pulling, before release and while refreshing. */
public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
