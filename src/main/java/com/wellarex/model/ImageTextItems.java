/*
 * Pairs an image resource id with a text in a small JSON object and reads them back.
 */
package com.wellarex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTextItems {

	JSONObject obj = new JSONObject();
	
	public ImageTextItems(int imageResId,String text){
		try {
			obj.put("image_view", imageResId);
			obj.put("text1", text);
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
	}
	
	public String getData(String key) {
		String str = "";
		try {
			str = this.obj.getString(key);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public int getImage(){
		
		// getString returns the stored int as text, so parsing it gives back the id passed to the
		// constructor.
		return Integer.parseInt(getData("image_view")) ;
	}
	
	public String getText(){
		
		return getData("text1");
	}
	
	
}
