/*
 * Enum of three states: recent searches, search suggestions or no results.
 */
package com.garlenex.ui.listings;

public enum SearchResultViewState {
    RECENT_SEARCHES, SEARCH_SUGGESTIONS, NO_RESULTS
}
