package edu.evbetra.parents.swipe;

/**
 * Told when an item of a revealed swipe menu is clicked.
 */
public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
