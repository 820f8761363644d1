package app.search;

import app.ui.search.ToolbarViews;

/**
 * Gives access to the toolbar views that host the search bar.
 */
public interface SearchBarProvider {
  /**
   * Implementers return the toolbar views that hold the search bar.
   */
  ToolbarViews getSearchBar();
}
