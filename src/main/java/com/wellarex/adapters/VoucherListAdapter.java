/*
 * Shows a list of voucher records, one layout row per item. setData replaces the whole list and
 * addData appends to it; both redraw the view, and getCount, getItem and getView all read this
 * list, not the ArrayAdapter's own storage. The string "null" in a field marks an absent value,
 * which blanks or hides the matching view. Views whose visibility varies are reset on each bind,
 * because a recycled row keeps whatever state the previous item left.
 */
package com.wellarex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.wellarex.model.VoucherItems;
import com.custom.Configs;
import com.bellefen.R;

import java.util.ArrayList;

public class VoucherListAdapter extends ArrayAdapter<Object> {
	ArrayList<VoucherItems> list;
	LayoutInflater inflater;
	
	public VoucherListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<VoucherItems>();
	}
	
	/**
	 * Keeps the caller's list object, not a copy, so later changes the caller makes to it appear
	 * here but are drawn only after the next notify.
	 */
	public void setData(ArrayList<VoucherItems> data) {
		list = data;
		notifyDataSetChanged();
	}
	
	public void addData(VoucherItems data) {
		list.add(data);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Narrows the return type to VoucherItems; the position must be within 0..getCount()-1.
	 */
	public VoucherItems getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.voucher_list_details, parent, false);
		}
		
		VoucherItems data = list.get(position);
		
		convertView.setTag(data);
		
		VoucherHolder holder = new VoucherHolder();
		holder.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
		holder.merchant_name.setText(data.getMerchant());
		
		holder.default_top_text = (TextView) convertView.findViewById(R.id.default_top_text);
		// Voucher text wins over offer text. When both are "null", the field is emptied.
		if(!data.getVoucherText().equals("null")) {
			holder.default_top_text.setText(AppConfig.replaceString(data.getVoucherText()));
		} else if(!data.getOfferText().equals("null")) {
			holder.default_top_text.setText(AppConfig.replaceString(data.getOfferText()));
		} else {
			holder.default_top_text.setText("");
		}
		
		
		// Builds up to two lines, the venue name and then the first address line if it is
		// non-empty. For example, name "Main St Cafe" with address "" gives "Main St Cafe\n". An
		// empty name hides the whole block even when an address exists.
		holder.valid_at = (TextView) convertView.findViewById(R.id.valid_at);
		String sub_text = "";
		if(!data.getValidAtName().equals("")) {
			sub_text += AppConfig.replaceString(data.getValidAtName(), "null", "") + "\n";
			
			if(!data.getValidAtAddress1().equals("")) {
				sub_text += AppConfig.replaceString(data.getValidAtAddress1(), "null", "") + "\n";
			}
			holder.valid_at.setVisibility(View.VISIBLE);
			holder.valid_at.setText(sub_text);
		} else {
			holder.valid_at.setVisibility(View.GONE);
		}
		
		// Both status views are made visible first, because an EXPIRED row hides status_text and a
		// recycled view would otherwise stay hidden. A status other than the four handled leaves
		// both texts as the previous item set them.
		String status = data.getStatus();
		holder.voucher_status = (TextView) convertView.findViewById(R.id.voucher_status);
		holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
		holder.status_text.setVisibility(View.VISIBLE);
		holder.voucher_status.setVisibility(View.VISIBLE);
		
		if(status.equals("ACTIVE")) {
			holder.voucher_status.setText(status);
			// For an active voucher the expiration value is shown as stored, with no reformatting.
			holder.status_text.setText(data.getExpiration());
		} else if(status.equals("VOID")){
			holder.voucher_status.setText(status);
			if(!data.getNotes().equals("null")) {
				holder.status_text.setText(AppConfig.replaceString(data.getNotes()));
			} else {
				holder.status_text.setText("");
			}
		} else if(status.equals("REDEEMED")){
			holder.voucher_status.setText(status);
			if(!data.getRedeemedAt().equals("null")) {
				// Reformats the redemption timestamp from the yyyy-MM-dd hh:mm:ss form into a
				// month name, day and year.
				holder.status_text.setText(Configs.convertDateTo(data.getRedeemedAt(), "yyyy-MM-dd hh:mm:ss", "MMMM dd, yyyy"));
			} else {
				holder.status_text.setText("");
			}
		} else if(status.equals("EXPIRED")){
			holder.voucher_status.setText(status);
			holder.status_text.setVisibility(View.GONE);
		}
		
		holder.voucher_number_text = (TextView) convertView.findViewById(R.id.voucher_number_text);
		holder.voucher_number = (TextView) convertView.findViewById(R.id.voucher_number);
		// The label and the number are hidden together when the number is "null", so no label
		// appears without a value.
		if(!data.getVoucherNumber().equals("null")) {
			holder.voucher_number_text.setVisibility(View.VISIBLE);
			holder.voucher_number.setVisibility(View.VISIBLE);
			holder.voucher_number.setText(data.getVoucherNumber());
		} else {
			holder.voucher_number_text.setVisibility(View.GONE);
			holder.voucher_number.setVisibility(View.GONE);
		}
		
		String deal_option = data.getDealOption();
		holder.option_text = (TextView) convertView.findViewById(R.id.option_text);
		holder.deal_option = (TextView) convertView.findViewById(R.id.deal_option);
		// Hidden first and shown only when an option is present, so a recycled row that last
		// showed an option does not keep it.
		holder.option_text.setVisibility(View.GONE);
		holder.deal_option.setVisibility(View.GONE);
		if(!deal_option.equals("null") && !deal_option.equals(null)) {
			holder.option_text.setVisibility(View.VISIBLE);
			holder.deal_option.setVisibility(View.VISIBLE);
			holder.deal_option.setText(deal_option);
		} 
		
		holder.tracking_number_text = (TextView) convertView.findViewById(R.id.tracking_number_text);
		holder.tracking_number = (TextView) convertView.findViewById(R.id.tracking_number);
		// Same reset-then-show order as the deal option, for the same reason.
		holder.tracking_number_text.setVisibility(View.GONE);
		holder.tracking_number.setVisibility(View.GONE);
		if(!data.getTrackingNumber().equals("null")) {
			holder.tracking_number_text.setVisibility(View.VISIBLE);
			holder.tracking_number.setVisibility(View.VISIBLE);
			holder.tracking_number.setText(data.getTrackingNumber());
		}
		
		return convertView;
	}
	
	/**
	 * Groups one row's views for a single getView call. It is not stored on the row, because the
	 * row's tag holds the data item instead.
	 */
	public class VoucherHolder {
		TextView merchant_name;
		TextView default_top_text;
		TextView voucher_status;
		TextView	voucher_number_text;
		TextView voucher_number;
		TextView option_text;
		TextView deal_option;
		TextView tracking_number_text;
		TextView tracking_number;
		TextView status_text;
		TextView valid_at;
		
	}
}
