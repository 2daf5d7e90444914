/*
 * Keeps the user's favorite shops in a process-wide singleton: an in-memory map from shop id to
 * FavoriteShop, loaded from StructureStore under the key "favorites" when the instance is created.
 * Each add or remove changes the map, saves the whole map back under the same key, then broadcasts
 * the shop id locally for FavoriteShopStatusReceiver subclasses. Lookups work on a fresh list
 * copied from the map's values, so callers can't change the map through it.
 */
package it.rcs.gazzettabar.favorites;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.structure.StructureStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesManager {
    private final static String TAG = FavoritesManager.class.getSimpleName();

    private static FavoritesManager instance = null;

    private Context context;
    private HashMap<Integer,FavoriteShop> favorites = new HashMap<>();

    private FavoritesManager(Context context) {
        this.context = context;
        try {
            // The empty map's class is passed as the expected type. A ServiceException is
            // swallowed and a null result is replaced below, so the manager starts empty rather
            // than failing.
            this.favorites = StructureStore.readObject(this.context, "favorites", this.favorites.getClass());
        } catch (ServiceException e) {
        }
        if (this.favorites == null) {
            this.favorites = new HashMap<>();
        }
    }

    public void addFavorite(FavoriteShop favoriteShop) {
        // A shop whose id is already present replaces the stored one.
        this.favorites.put(favoriteShop.getId(),favoriteShop);
        // If saving throws ApiException, the broadcast is skipped, yet the in-memory map keeps the
        // change.
        try {
            StructureStore.saveObject(context, "favorites", favorites);
            // adds some info
            Intent intent = new Intent(FavoriteShopStatusReceiver.FAVORITE_STATUS_INTENT_ACTION);
            intent.putExtra(FavoriteShopStatusReceiver.FAVORITE_ADDED_INTENT_EXTRA,favoriteShop.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (ApiException e) {
        }
    }

    public void removeFavorite(Integer favoriteId) {
        this.favorites.remove(favoriteId);
        try {
            StructureStore.saveObject(context, "favorites", favorites);
            // adds some info
            Intent intent = new Intent(FavoriteShopStatusReceiver.FAVORITE_STATUS_INTENT_ACTION);
            intent.putExtra(FavoriteShopStatusReceiver.FAVORITE_REMOVED_INTENT_EXTRA,favoriteId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (ApiException e) {
        }
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context from the first
     * call is kept and later contexts are ignored.
     */
    public synchronized static FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    /**
     * Compares coordinates by their String.valueOf text, so a null argument matches a null stored
     * coordinate as the text "null". The first match in the map's iteration order wins, and null
     * is returned when nothing matches.
     */
    public FavoriteShop findByPoi(Double latitude, Double longitude) {
        FavoriteShop output = null;
        String lat = String.valueOf(latitude);
        String lon = String.valueOf(longitude);
        List<FavoriteShop> favorites = this.getFavorites();
        for (FavoriteShop current : favorites) {
            if (
                    current != null && current.getPoi() != null
                    && String.valueOf(current.getPoi().getLatitude()).equalsIgnoreCase(lat)
                    && String.valueOf(current.getPoi().getLongitude()).equalsIgnoreCase(lon)
                    ) {
                output = current;
                break;
            }
        }
        return output;
    }

    public FavoriteShop findById(Integer id) {
        FavoriteShop output = null;
        List<FavoriteShop> favorites = this.getFavorites();
        for (int i=0;i<favorites.size();i++) {
            FavoriteShop current = favorites.get(i);
            if (id.intValue() == current.getId().intValue()) {
                output = current;
                break;
            }
        }
        return output;
    }

    public ArrayList<FavoriteShop> getFavorites() {
        return new ArrayList<>(this.favorites.values());
    }
}
