/*
 * Gives listeners a base for reacting to favorite-shop changes. FavoritesManager broadcasts an
 * intent with the status action and either the added or the removed extra holding the shop id, and
 * onReceive routes it to the matching abstract callback. Subclasses are registered with the filter
 * returned by getIntentFilter.
 */
package it.rcs.gazzettabar.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class FavoriteShopStatusReceiver extends BroadcastReceiver {

    public static final String FAVORITE_STATUS_INTENT_ACTION = "belnoDexPlatformFavoriteShopStatusIntentAction";
    public static final String FAVORITE_ADDED_INTENT_EXTRA = "belnoDexPlatformFavoriteShopAddedIntentExtra";
    public static final String FAVORITE_REMOVED_INTENT_EXTRA = "belnoDexPlatformFavoriteShopRemovedIntentExtra";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched ignoring case; the added extra is checked first, so an intent
        // carrying both extras only triggers onFavoriteAdded, and one carrying neither triggers
        // nothing.
        if (FAVORITE_STATUS_INTENT_ACTION.equalsIgnoreCase(intent.getAction())) {
            if (intent.getExtras().containsKey(FAVORITE_ADDED_INTENT_EXTRA)) {
                onFavoriteAdded(intent.getExtras().getInt(FAVORITE_ADDED_INTENT_EXTRA));
            } else if (intent.getExtras().containsKey(FAVORITE_REMOVED_INTENT_EXTRA)) {
                onFavoriteRemoved(intent.getExtras().getInt(FAVORITE_REMOVED_INTENT_EXTRA));
            }
        }
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(FAVORITE_STATUS_INTENT_ACTION);
    }

    public abstract void onFavoriteAdded(Integer favoriteShopId);

    public abstract void onFavoriteRemoved(Integer favoriteShopId);
}
