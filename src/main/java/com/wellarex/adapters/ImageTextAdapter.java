/*
 * Backs a list view with image-and-text rows held in memory. addData appends an item and asks the
 * view to redraw, and getView fills each row from the item at its position. The HTML flag is read
 * on every getView call, so it decides whether that row's text is parsed as markup or shown as
 * written.
 */
package com.wellarex.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarex.model.ImageTextItems;
import com.bellefen.R;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseAdapter {

	/**
	 * Rows in display order; getItem and getView index straight into this list, so a position
	 * outside 0..getCount()-1 throws.
	 */
	ArrayList<ImageTextItems> list;
	LayoutInflater inflater;
	
	boolean isHtml = false;
	
	public ImageTextAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<ImageTextItems>();
	}
	
	public void addData(ImageTextItems data) {
		list.add(data); 
		
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}

	public ImageTextItems getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageTextHolder holder = new ImageTextHolder();
		
		// A recycled row is reused as it is; only a null convertView gets a newly inflated layout.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.text_with_image, parent, false);
		} 
		
		ImageTextItems data = list.get(position);
		// The tag holds the bound item, so it can be read back from the row view with getTag.
		convertView.setTag(data);
		
		holder.image_view	 	= (ImageView) convertView.findViewById(R.id.imageView1);
		holder.image_view.setImageResource(data.getImage());
		
		holder.text_view	 	= (TextView) convertView.findViewById(R.id.textView1);
		
		if(isHtml) {
			holder.text_view.setText(Html.fromHtml(data.getText()));
		} else {
			holder.text_view.setText(data.getText());
		}
		return convertView;
	}
	
	/**
	 * Affects only rows bound after the call, because it does not call notifyDataSetChanged; rows
	 * already drawn keep their text until rebound.
	 */
	public void setHtmlText(boolean html) {
		isHtml = html;
	}
	
	public class ImageTextHolder {
		ImageView image_view;
		TextView text_view;
	}
}
