/*
 * Callbacks for history changes: a new position, a full clear, or a refresh.
 */
package com.belnodex.platform.history;

public interface HistoryListener {

    public void onPositionChanged(int position);

    public void onCleared();

    public void onRefreshed();
}
