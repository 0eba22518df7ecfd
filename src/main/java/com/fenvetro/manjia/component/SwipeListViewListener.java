package com.fenvetro.manjia.component;

/**
 * Listener Class to handle different actions
 */
public interface SwipeListViewListener {
    /**
     * Called when the list changed its size.
     */
    void onListChanged();
    /**
     * Called when the user moves an item
     * @param position
     * @param x
     */
    void onMove(int position, float x);
    /**
     * Called when the user opens a list item
     * @param position
     * @param toRight Open to right
     */
    void onOpened(int position, boolean toRight);
    /**
     * Called when the user closes a list item
     * @param position
     * @param fromRight Close from right
     */
    void onClosed(int position, boolean fromRight);
    /**
     * Called when the user chooses a list item
     * @param position
     * @param selected
     */
    void onChoiceChanged(int position, boolean selected);
    /**
     * Called when the user starts a choice mode
     */
    void onChoiceStarted();
    /**
     * Called when the user ends a choice mode
     */
    void onChoiceEnded();
    /**
     * Called when the user is in the first item of the list
     */
    void onFirstListItem();
    /**
     * Called when the user is in the last item of the list
     */
    void onLastListItem();
    /**
     * Called when the user starts or ends swiping
     * @param position
     * @param action
     * @param right
     */
    void onStartOpen(int position, int action, boolean right);
    /**
     * Called when the user starts or ends closing
     * @param position
     * @param right
     */
    void onStartClose(int position, boolean right);
    /**
     * Called when the user is clicking on the front view
     * @param position
     */
    void onClickFrontView(int position);
    /**
     * Called when the user is clicking on the back view
     * @param position
     */
    void onClickBackView(int position);
    
    /**
     * Called before change swipe mode
     * 
     * @param position
     * @return Swipe mode
     */
    int onChangeSwipeMode(int position);
    
    /**
     * Called when dismiss
     * @param reverseSortedPositions
     */
    void onDismiss(int[] reverseSortedPositions);
}
