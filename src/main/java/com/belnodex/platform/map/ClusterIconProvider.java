/*
 * Builds the marker icon for each map cluster. It picks a base bitmap by how many markers the
 * cluster holds, draws that count in the middle of a copy of the bitmap, and caches the result by
 * count. The count picks a threshold band, the band picks a slot in the bitmaps array, and the
 * copied bitmap becomes a descriptor set on the single shared ClusterOptions.
 */
package com.belnodex.platform.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

public class ClusterIconProvider implements ClusterOptionsProvider {

    /**
     * Only the length (5) of this array is read; it sizes the bitmaps array so there is one slot
     * per threshold band.
     */
    private static final Drawable[] iconCache = new Drawable[5];
    /**
     * These are exclusive upper bounds of the count bands: below 10, below 100, below 1000, below
     * 10000, and anything else.
     */
    private static final int[] thresholds = {10, 100, 1000, 10000, Integer.MAX_VALUE};

    /**
     * Keyed by marker count, so every cluster with the same count reuses one descriptor; at most
     * 128 counts are kept.
     */
    private LruCache<Integer, BitmapDescriptor> cache = new LruCache<>(
            128);
    private Paint textPaint;
    private Rect textBounds;
    /**
     * One instance is returned from every call with only its icon replaced, so callers get the
     * same object each time.
     */
    private ClusterOptions iconOptions;
    private Bitmap[] bitmaps;

    public ClusterIconProvider(Drawable icon) {

        iconOptions = new ClusterOptions().anchor(0.5F, 0.5F);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        bitmaps = new Bitmap[iconCache.length];

        for (int i = 0; i < iconCache.length; i++) {
            // The icon must be a BitmapDrawable, otherwise this cast throws; every slot receives
            // that drawable's bitmap.
            bitmaps[i] = ((BitmapDrawable) icon).getBitmap();
        }

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18);

    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> list) {
        int markersCount = list.size();
        BitmapDescriptor icon = cache.get(markersCount);
        if (icon == null) {
            int index = 0;
            Bitmap baseBitmap;
            // Take the base bitmap of the first threshold above the marker count
            do {
                // Example: for a count of 250, indexes 0 and 1 fail (250 is not below 10 or 100),
                // and index 2 passes with 250 below 1000, so bitmaps[2] is used. The last
                // threshold is Integer.MAX_VALUE, which stops the loop for any smaller count.
                baseBitmap = bitmaps[index];
                if (markersCount < thresholds[index++]) {
                    break;
                }
            } while (true);
            // Drawing goes onto a mutable copy so the shared base bitmap never carries a count.
            Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            String text = String.valueOf(markersCount);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            float textX = (bitmap.getWidth() / 2.f);
            // bounds.top is negative, measured from the baseline. Example: height 48 and text
            // bounds top -13 with height 13 give (48-13)/2+13 = 30.5, so the text spans 17.5 to
            // 30.5 and is centred.
            float textY = (bitmap.getHeight() - textBounds.height()) / 2.f - textBounds.top;
            new Canvas(bitmap).drawText(text, textX, textY, textPaint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            cache.put(markersCount, icon);
        }
        return iconOptions.icon(icon);
    }

}
