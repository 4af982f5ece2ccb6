package edu.evbetra.parents.swipe;

/**
 * Hands a menu click to the listener: which side's menu was clicked, whose row it belongs to,
 * and a way to close it.
 */
public class SwipeMenuBridge {

    /** The menu on the left of the row, shown by a swipe to the right. */
    static final int LEFT_MENU = 1;
    /** The menu on the right of the row, shown by a swipe to the left. */
    static final int RIGHT_MENU = -1;

    private final SwipeMenuRecyclerView.SwipeMenuLayout layout;
    private final int position;
    private final int menuIndex;

    SwipeMenuBridge(SwipeMenuRecyclerView.SwipeMenuLayout layout, int position, int menuIndex) {
        this.layout = layout;
        this.position = position;
        this.menuIndex = menuIndex;
    }

    /**
     * The position of the clicked menu beside its row: -1 for the right menu, 1 for the left one.
     */
    public int getPosition() {
        return position;
    }

    /**
     * The index of the clicked menu in the list: the adapter position of the row it belongs to.
     */
    public int getMenuIndex() {
        return menuIndex;
    }

    public void closeMenu() {
        layout.smoothClose();
    }
}
