/*
 * Callback for an ObservableScrollView that reports its new and previous scroll offsets.
 */
package com.fenvetro.manjia.component;

public  interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
