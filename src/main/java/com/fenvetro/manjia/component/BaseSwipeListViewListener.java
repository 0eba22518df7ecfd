/*
 * Supplies an empty body for every SwipeListViewListener callback, so a listener can extend this
 * class and override only the events it needs.
 */
package com.fenvetro.manjia.component;

/**
 * SwipeListViewListener 的空实现，子类只重写需要的方法。
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    /**
     * @return -1 使用列表的默认滑动方式
     */
    @Override
    public int onChangeSwipeMode(int position) {
        // -1 differs from SwipeListView.SWIPE_MODE_NONE (0), so SwipeListView's touch-down check
        // leaves every row swipeable unless a subclass returns 0 here.
        return -1;
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
