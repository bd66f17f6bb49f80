/*
 * Reads the name and permalink text of store objects in a JSON array by position. Unlike the other
 * readers, a missing index or key throws JSONException to the caller.
 */
package com.wellarex.model;

import org.json.JSONArray;
import org.json.JSONException;

public class DealStoreItems {
	
	JSONArray data;

	public DealStoreItems(JSONArray data) {
			this.data = data;
	}
	
	public String getStoreName(int index) throws JSONException{
		return this.data.getJSONObject(index).getString("name");
	}
	
	public String getStorePermalink(int index) throws JSONException{
		return this.data.getJSONObject(index).getString("permalink");
	}
	
	public int storeSize(){
		return this.data.length();
	}
}
