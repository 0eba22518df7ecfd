/*
 * Receives the index, 0 to 3, of a tapped footer tab after its highlight has moved.
 */
package com.fenvetro.manjia.component;

public interface TabBarViewClickListener {
    void onTabBarClicked(int index);
}
