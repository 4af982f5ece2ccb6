package edu.evbetra.parents.swipe;

/**
 * Builds the menus a row of a {@link SwipeMenuRecyclerView} reveals when swiped: items added to
 * leftMenu show on a swipe to the right, items added to rightMenu on a swipe to the left. Called
 * each time a row is bound, with the row's adapter position.
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
