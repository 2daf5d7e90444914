/*
 * Callbacks that deliver a places text search result and handle page display, refresh, hiding
 * progress and busy checks.
 */
package it.rcs.gazzettabar;

import it.rcs.gazzettabar.model.PlacesApiTextSearchResultResponse;

public interface ResultListener {
    void onPlacesLoaded(PlacesApiTextSearchResultResponse placesApiTextSearchResultResponse);
    void showPage(int position);
    void refresh();
    void hideProgress();
    boolean isBusy();
}
