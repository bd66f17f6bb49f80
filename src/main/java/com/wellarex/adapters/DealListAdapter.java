/*
 * Renders deal cards from its own DealItems list rather than ArrayAdapter's storage, and sets each
 * card to a configurable pixel width. It overrides observer registration to use a private
 * DataSetObservable, so only setData and addData notify the list view, and clearDealList or
 * removeListItem do not. A position past the end of the list renders a loading row and is
 * remembered. Prices, discount percent and sold count are shown or hidden by the deal's country
 * and numbers.
 */
package com.wellarex.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.wellarex.model.DealItems;
import com.custom.Configs;
import com.lantemex.ImageCache;
import com.bellefen.R;

import java.util.ArrayList;

public class DealListAdapter extends ArrayAdapter<Object> {

	/**
	 * A new holder is built on each getView call and is never stored on the view; the view's tag
	 * holds the DealItems instead.
	 */
	public class DealHolder {
		RelativeLayout deal_list_wrapper, no_such_deal_found, separator_wrapper;
		TextView title, merchant, discount_price, retail_price, discount_percent, sold, deal_not_found;
		ImageView dealImg, dis_sold_separator;
		LinearLayout discount_percent_wrapper, sold_wrapper;
	}
	
	/**
	 * Set to the last position at or past the list size that was drawn as a loading row.
	 */
	int lastPos;
	public ArrayList<DealItems> list = new ArrayList<DealItems>();
	/**
	 * This observable replaces the one behind ArrayAdapter's notifyDataSetChanged for observers
	 * registered through this adapter.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	/**
	 * Set to the last non-zero deal position drawn; rendering position 0 leaves it unchanged.
	 */
	int lastDealPos = 0;
	Context context;
	AppConfig config;
	LayoutInflater inflater;
	/**
	 * Card width in pixels, passed straight to RelativeLayout.LayoutParams in getView.
	 */
	int dealItemWidth = 290;
	boolean isSearching = false;
	String id, stitle, sdescription, image;
	
	public DealListAdapter(final Context context, final int dealListLayout) {
		super(context, dealListLayout);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		config = new AppConfig(context);
	}

	public void setData(ArrayList<DealItems> lists) {
		// The caller's list object is kept as is, so later changes to it show up in this adapter.
		list = lists;
		mDataSetObservable.notifyChanged();
	}

	public void addData(DealItems lists) {
		list.add(lists);
		mDataSetObservable.notifyChanged();
	}

	public void setDealSearch(boolean isSearch) {
		isSearching = isSearch;
	}

	public void setDealItemWidth(int width) {
		dealItemWidth = width;
	}

	public int getDealItemWidth() {
		return dealItemWidth;
	}

	public void clearDealList() {
		// Empties the list without notifying observers; a later setData or addData triggers the
		// redraw.
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public int getLastItemId() {
		// Returns the last loading-row position, not an item id.
		return lastPos;
	}

	@Override
	public DealItems getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int pos) {
		return pos;
	}
	
	public int lastDealIndex() {
		return lastDealPos;
	}
	
	public void removeListItem(int index) {
		list.remove(index);
	}
	
	@Override
	public View getView(final int pos, final View view, final ViewGroup parent) {
		DealHolder holder = new DealHolder();
		View vi = view;
		// Only positions beyond list.size() reach this branch; they get the loading layout and no
		// deal data.
		if (pos >= getCount()) {
			lastPos = pos;
			vi = inflater.inflate(R.layout.deal_listitem_loading, parent, false);
		} else {
			vi = inflater.inflate(R.layout.fragment_deal_list_details, parent, false);
			if (pos != 0) {
				lastDealPos = pos;
			}
			final DealItems data = list.get(pos);
			
			vi.setTag(data);
			holder.deal_list_wrapper = (RelativeLayout) vi.findViewById(R.id.deal_list_wrapper);
			holder.deal_list_wrapper.setVisibility(View.VISIBLE);

			// Each card takes dealItemWidth as its width and the parent's full height.
			RelativeLayout.LayoutParams dealParams = new RelativeLayout.LayoutParams(getDealItemWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
			holder.deal_list_wrapper.setLayoutParams(dealParams);
			
			holder.title = (TextView) vi.findViewById(R.id.title);
			 
			holder.merchant = (TextView) vi.findViewById(R.id.merchant);
			holder.dealImg = (ImageView) vi.findViewById(R.id.dealImg);
			holder.discount_price = getTextView(vi, R.id.discount_price);
			holder.discount_percent = getTextView(vi, R.id.discount_percent);
			holder.discount_percent_wrapper = (LinearLayout) vi.findViewById(R.id.discount_percent_wrapper);
			holder.sold = getTextView(vi, R.id.sold);
			holder.sold_wrapper = (LinearLayout) vi.findViewById(R.id.sold_wrapper);
			holder.separator_wrapper = (RelativeLayout) vi.findViewById(R.id.separator_wrapper);
			holder.dis_sold_separator = (ImageView) vi.findViewById(R.id.dis_sold_separator);

			holder.title.setText(AppConfig.replaceString(data.getTitle()));
			 
			holder.merchant.setText(AppConfig.replaceString(data.getMerchant()));
			 
			// Only the first image URL is loaded, requested at 247 by 247.
			ImageCache.get(false).fetchDrawableOnThread(data.getImgUrl(0), holder.dealImg, 247, 247);

			 /* Discount calculation from retail price and deal price */
			Integer dealDisPercent = Integer.parseInt(data.getDiscountPercent());
			 
			// The percent above is parsed with Integer.parseInt, so non-numeric text throws
			// NumberFormatException out of getView.
			String dealDisPrice = AppConfig.replaceString(data.getCurrencySign()) + data.getDiscountPrice();
			String country = data.getCountry();
			// A non-zero discount outside the UK shows the retail price struck through in grey
			// rgb(153,153,153) beside the deal price. CA also shows the separator, while other
			// countries hide the sold count. The UK, or a zero discount, shows the deal price
			// alone.
			if ((dealDisPercent != 0) && (!country.equals("UK"))) {
				String dealRePrice = AppConfig.replaceString(data.getCurrencySign()) + data.getRetailPrice();
				holder.discount_price.setText(Configs.StrikeThroughText(dealRePrice, dealDisPrice, Color.rgb(153, 153, 153)));
				
				if (country.equals("CA")) {
					holder.discount_percent_wrapper.setVisibility(View.VISIBLE);
					holder.discount_percent.setText(data.getDiscountPercent() + "%");
					holder.separator_wrapper.setVisibility(View.VISIBLE);
				} else {
					holder.discount_percent_wrapper.setVisibility(View.VISIBLE);
					holder.discount_percent.setText(data.getDiscountPercent() + "%");
					holder.sold_wrapper.setVisibility(View.GONE);
				}
			} else {
				holder.discount_price.setText(dealDisPrice);
			}
			 
			// A positive sold count is shown only for UK and CA. A count of zero or less hides
			// both sold and separator, and other countries with a positive count keep the
			// visibility the layout or the discount branch gave them.
			Integer dealSold = Integer.parseInt(data.getSold());
			if ((dealSold > 0) && ((country.equals("UK") || country.equals("CA")))) {
				holder.sold_wrapper.setVisibility(View.VISIBLE);
				holder.sold.setText(data.getSold());
			} else if (dealSold <= 0) {
				holder.separator_wrapper.setVisibility(View.GONE);
				holder.sold_wrapper.setVisibility(View.GONE);
			}
		}
		return vi;
	}
	
	public TextView getTextView(View vi, int field_id) {
		return (TextView) vi.findViewById(field_id);
	}
	
	@Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

}
