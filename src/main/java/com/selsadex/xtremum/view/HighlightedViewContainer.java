package com.selsadex.xtremum.view;

import android.view.View;

/**
 * A container for a view which needs to be highlighted and dehighted based on
 * the events like onKeyDown or onKeyUp performed on the container.
 */
public abstract class HighlightedViewContainer {
    /**
     * View contained in this view container which is currently highlighted
     */
    private View view;

    private int position;

    /**
     * @return The view contained in this container
     */
    public View getHighlightedView() {
        return view;
    }

    /**
     * Sets the view contained in the view container. Highlights the given
     * view and de-highlights the previously highlighted view.
     * 
     * @param view
     *            View to be set as highlighted view.
     */
    public final void setView(View view) {
        // The old view is de-highlighted before the new one is stored. On the first call it is
        // null, so implementations must accept null. Passing the current view again de-highlights
        // it and then highlights it again.
        performDehighlightAction(this.view);
        this.view = view;
        this.position = position;
        performHighlightAction(this.view);
    }

    /**
     * Performs the action required to highlight the view contained in the
     * container.
     * <p>
     * Highlighting can be implemented by anything. e.g.,
     * <ul>
     * <li>using gray scale of the view
     * <li>done opacity of the view
     * <li>putting a background behind the view
     * <li>putting a border around the view
     * </ul>
     * 
     * @param view
     *            view to be highlighted. Can be null if no view is currently,
     *            highlighted.
     */
    public abstract void
           performHighlightAction(View view);
    
    /**
     * Performs the action required to de-highlight the previously highlighted
     * view contained in the container.
     * <p>
     * Reverse of the highlighting methods shall perform de-highlighting.
     * <ul>
     * <li>Revert back the gray scale of the view
     * <li>Revert back opacity of the view
     * <li>Remove the background behind the view
     * <li>Remove the border around the view
     * </ul>
     * 
     * @param view
     *            view to be de-highlighted. Can be null if no view was currently,
     *            highlighted.
     */
    public abstract void performDehighlightAction(View view);

}
