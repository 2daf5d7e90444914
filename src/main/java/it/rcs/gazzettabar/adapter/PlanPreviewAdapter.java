package it.rcs.gazzettabar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.belnodex.platform.manager.LogWrapper;

import it.rcs.gazzettabar.GazzettaBarApplicationInstance;
import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.model.PlanPageDto;

import java.util.List;

/**
 * Adapter for grid view. Loads items are based on downsamplimg page of Plan.
 */
public class PlanPreviewAdapter extends BaseAdapter {

  private List<PlanPageDto> pages;
  private Context context;

  //Application manager instamce
  private LogWrapper log;

  public PlanPreviewAdapter(Context context, List<PlanPageDto> pages) {
    this.context = context;
    this.pages = pages;

    //Managers initialization
    log = (LogWrapper) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformLogManager");
  }

  /**
   * Adds a blank slot at position 0 so the first real page fills the second cell, e.g. 4 pages
   * give 5 cells.
   */
  @Override
  public int getCount() {
    //Increment in order to reach first and insert an empty page
    return pages.size()+1;
  }

  @Override
  public Object getItem(int position) {
    return this.getPage(position);
  }

  public PlanPageDto getPage(int position) {
    // Positions 0 and 1 both map to page 0; position 0 only supplies data for the hidden cell.
    if (position == 0 || position == 1) {
      return pages.get(0);

    } else {
      //-1 because there is the first empty page added
      //in this way is avoided case -1 at the beginning
      return pages.get(position-1);
    }
  }

  @Override
  public long getItemId(int position) {
    // Every item reports id 0, so ids cannot tell items apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      //New view
      convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_preview, parent, false);
    }

    //Cache approach
    final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    ViewHolder holder;

    if (viewHolder == null) {
      holder = new ViewHolder();
      holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_preview);
      convertView.setTag(holder);

    } else {
      holder = viewHolder;
    }

    //Use final in order to be offered to outer layer while asyncrhonous request is done
    final ImageView thumbnail = holder.thumbnail;

    PlanPageDto page = getPage(position);
    final String thumbLink = page.getThumbnail().getUrl();
    // The view remembers the thumbnail it is bound to, for the sized load below
    thumbnail.setTag(R.id.iv_preview, thumbLink);

    //Load with explicit size only when both sizes are available
    if (TextUtils.isEmpty(page.getThumbnail().getWidth()) || TextUtils.isEmpty(page.getThumbnail().getHeight())) {
      ImageLoader.getInstance().displayImage(thumbLink, thumbnail);
    } else {
      ImageSize size = new ImageSize(Integer.parseInt(page.getThumbnail().getWidth()), Integer.parseInt(page.getThumbnail().getHeight()));
      // The callback writes to this view's ImageView once loading ends, unless the view has been
      // recycled for another thumbnail by then.
      ImageLoader.getInstance().loadImage(thumbLink, size, new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          if (thumbLink.equals(thumbnail.getTag(R.id.iv_preview))) {
            thumbnail.setImageBitmap(loadedImage);
          }
        }
      });
    }

    //Make first page invisible
    if (position == 0) {
      convertView.setVisibility(View.INVISIBLE);
    } else {
      convertView.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  /**
   * Scheletro della cache
   */
  class ViewHolder {
    ImageView thumbnail;
  }
}
