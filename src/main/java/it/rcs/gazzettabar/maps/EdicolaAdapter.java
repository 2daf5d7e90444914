/*
 * Adapts a list of ImageEdicola items to ListView rows. Each row shows an image loaded by
 * Universal Image Loader over a colored background, and the row and progress bar heights come from
 * the item. setImages replaces the list and notifies the list view. getView recycles rows and
 * caches their child views in a ViewHolder stored as the view's tag.
 */
package it.rcs.gazzettabar.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.model.ImageEdicola;

import java.util.ArrayList;
import java.util.List;

public class EdicolaAdapter extends BaseAdapter {

    private List<ImageEdicola> edicolas;
    private Context context;
    /**
     * The Inflater.
     */
    private LayoutInflater inflater;
    private ArrayList<Bitmap> bitmaps;
    
    /**
     * When true, getView hides the image instead of loading it; setImages resets it to false.
     */
    private boolean hideImages;

    @Override
    public Object getItem(int position) {
        return getEdicola(position);
    }

    /**
     * Instantiates a new edicola adapter.
     */
    public EdicolaAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list, as before setImages is called, reports zero rows, so the list draws nothing
        // instead of failing.
        return edicolas != null ? edicolas.size() : 0;
    }

    /**
     * Gets the edicola at the given position.
     *
     * @param index
     * @return requested edicola
     */
    public ImageEdicola getEdicola(int index) {
        // Delegates to List.get, so an index outside the list throws IndexOutOfBoundsException.
        return edicolas.get(index) != null ? edicolas.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so an id names a slot rather than a particular item
        // across setImages calls.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = inflater.inflate(R.layout.item_edicola, viewGroup, false);

        // holder pattern
        ViewHolder holder = (ViewHolder) view.getTag();
        // The holder is created once per inflated view. A recycled view already carries its holder
        // as the tag, which spares the findViewById calls.
        if (holder == null) {
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.edicola_element);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_bar);
            view.setTag(holder);
        }
        ImageEdicola edicola = getEdicola(position);

        // getPage() is used directly as an ARGB color int for the row background.
        view.setBackgroundColor(edicola.getPage());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = edicola.getHeight();
        opts.outHeight = edicola.getWidth();

        if (hideImages) {
            holder.image.setVisibility(View.GONE);

        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .decodingOptions(opts).build();

            // displayImage loads the url asynchronously into the holder's ImageView using the
            // decoding options built above.
            ImageLoader.getInstance().displayImage(edicola.getUrl(), holder.image, options);
        }

        // The cast requires the progress bar's parent in item_edicola to be a RelativeLayout. Its
        // height and the row height both come from getWidth, so an item width of 300 gives a row
        // and progress bar 300 pixels tall.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
        layoutParams.height = edicola.getWidth();
        holder.progressBar.setLayoutParams(layoutParams);

        // AbsListView.LayoutParams is the type a ListView expects on its children; the row is full
        // width and getWidth pixels tall.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, edicola.getWidth()));

        return view;
    }

    public void setImages(List<ImageEdicola> edicolas) {
        hideImages = false;
        // The list is kept by reference, not copied, so later changes to it appear only after
        // another notifyDataSetChanged.
        this.edicolas = edicolas;
        this.notifyDataSetChanged();
        bitmaps = new ArrayList<>();
        for (int i = 0; i < edicolas.size(); i++) {
            bitmaps.add(null);
        }
    }

    /**
     * The Class ViewHolder.
     */
    class ViewHolder {

        ImageView image;

        ProgressBar progressBar;
    }
}
