/*
 * Reads the image, small image and link text from one notification JSON object, returning "" for a
 * missing key. The index arguments play no part in the lookups.
 */
package com.wellarex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DealNotificationItems {
	
	JSONObject data;

	public DealNotificationItems(JSONObject data) {
			this.data = data;
	}
	
	public String getImage(int index) {
		String str = "";
		
		try {
			str = this.data.getString("image");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return str;
	}
	
	public String getSmallImage(){
		
		String str = "";
		
		try {
			str = this.data.getString("small_image");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return str;
	}
	
	public String getLink(int index) {
		String str = "";
		
		try {
			str = this.data.getString("link");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return str;
	}
	
	public String getLinkStoreName(int index,boolean merchant) {
		
		// the store name is the last path segment of the link
		
		String[] linkSegments = getLink(index).split("/");
		
		String storeName = "";
		
		// A merchant link needs at least five "/"-separated parts: "a/b/c/d/shop" gives "shop",
		// while "a/shop" gives "". Without merchant, the last part is taken whatever the count.
		if(merchant){
			int segmentCount = linkSegments.length;
			
			if(segmentCount >= 5){
				storeName = linkSegments[segmentCount - 1];
			}
		}else{
			storeName = linkSegments[linkSegments.length-1];
		}
		
		return storeName;
	}
	
}
