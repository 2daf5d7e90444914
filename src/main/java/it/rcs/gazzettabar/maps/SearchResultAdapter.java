/*
 * Shows Places text-search results in a list with two row layouts. Results whose types include
 * "route" get an address-only row, and all others get a title-and-address row. Rows are recycled
 * per type, and each layout's view holder is stored as its tag.
 */
package it.rcs.gazzettabar.maps;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.model.PlacesApiTextSearchResponse;
import it.rcs.gazzettabar.model.PlacesApiTextSearchResultResponse;

import java.util.Arrays;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private PlacesApiTextSearchResponse response;

    /**
     * These two values are the only ones getItemViewType returns. They must stay in the range 0 to
     * getViewTypeCount() - 1, as ListView requires.
     */
    private final int TYPE_ROUTE = 0;
    private final int TYPE_MERCHANT = 1;

    @Override
    public Object getItem(int position) {
        return getResult(position);
    }

    public SearchResultAdapter(Context context, PlacesApiTextSearchResponse response) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.response = response;
    }

    @Override
    public int getCount() {
        // Counts straight from the response; the adapter keeps no copy, so each call reflects the
        // results list as it is at that moment.
        return response.getResults().size();
    }

    /**
     * Gets the search result at the given position.
     *
     * @param index
     * @return requested search result
     */
    public PlacesApiTextSearchResultResponse getResult(int index) {
        return response.getResults().get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        PlacesApiTextSearchResultResponse result = getResult(position);

        // the types array is not sorted, so it is searched linearly
        boolean routePresent = Arrays.asList(result.getTypes()).contains("route");

        return routePresent ? TYPE_ROUTE : TYPE_MERCHANT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int itemLayout = getItemViewType(position) == TYPE_ROUTE ?
                R.layout.item_search_result2_route_type : R.layout.item_search_result2_merchant_type;

        // Because getViewTypeCount and getItemViewType are overridden, a recycled view passed in
        // comes from a row of the same type. It already has the right layout, and its tag holds
        // the matching holder class.
        if (view == null)
            view = inflater.inflate(itemLayout, viewGroup, false);

        PlacesApiTextSearchResultResponse result = getResult(position);

        // holder pattern
        if (getItemViewType(position) == TYPE_ROUTE) {
            RouteHolder holder = (RouteHolder) view.getTag();

            if (holder == null) {
                holder = new RouteHolder();
                holder.addressView = (TextView) view.findViewById(R.id.tv_search_result_address);
                view.setTag(holder);
            }

            // The name is wrapped in <b> and parsed by Html.fromHtml, so it shows bold; any markup
            // inside the name is parsed as well.
            holder.addressView.setText(Html.fromHtml("<b>" + result.getName() + "</b>"));
        } else {
            MerchantHolder holder = (MerchantHolder) view.getTag();

            if (holder == null) {
                holder = new MerchantHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_search_result_title);
                holder.addressView = (TextView) view.findViewById(R.id.tv_search_result_address);
                view.setTag(holder);
            }

            // The merchant title row shows the place id, not a display name.
            holder.titleView.setText(result.getPlaceId());
            holder.addressView.setText(Html.fromHtml("<b>" + result.getName() + "</b>"));
        }

        return view;
    }

    class MerchantHolder {
        public TextView titleView;
        public TextView addressView;
    }

    class RouteHolder {
        public TextView addressView;
    }
}
