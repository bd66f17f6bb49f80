/*
 * Wraps a JSON array of deal category objects and reads their fields as text, returning "" or an
 * empty array when a field or index is missing. getCategoryByType reads a grouping that was stored
 * earlier, while getCategoryListByType builds such a grouping from the wrapped array, keyed by
 * category type.
 */
package com.wellarex.model;

import com.app.config.AppConfig;
import com.wellarex.bellefen.SearchActivity;
import com.custom.Configs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealCategoryItems {

	JSONArray data = null;

	public DealCategoryItems(JSONArray data) {
		this.data = data;
	}

	public JSONArray getCategoryData() {
		return this.data;
	}

	public String getCategory(int index, String key) {
		String str = "";
		try {
			str = this.data.getJSONObject(index).get(key).toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public static JSONArray getCategoryByType(String category_type){
		
		// The stored value is a JSON object whose keys are category types. "{}" means nothing is
		// stored, and a missing type key also ends with an empty array.
		String storedCategories = AppConfig.storage.getString(SearchActivity.prefDealCategoryList(),"{}");
		
		JSONArray categoryList = new JSONArray();
		
		 if(!storedCategories.equals("{}")){
           	 
          	 try {
          		 JSONObject categoryData = new JSONObject(storedCategories);
          		
          		categoryList = categoryData.getJSONArray(category_type);
				
          	} catch (JSONException e) {
				
          		e.printStackTrace();
          	}	
          }
		
		return categoryList;
	}

	public int getCategorySize() {
		return this.data.length();
	}

	public String getName(int index) {
		return getCategory(index, "name");
	}
	
	public String getCategoryId(int index) {
		return getCategory(index, "category_id");
	}
	
	public String getCategoryCount(int index) {
		return getCategory(index, "count");
	}
	
	public String getCategoryType(int index) {
		return getCategory(index, "category_type");
	}

	public JSONArray getSubCategories(int index) {
		JSONArray subcategory = new JSONArray();
		try {
			subcategory = this.data.getJSONObject(index).getJSONArray("subcategory");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return subcategory;
	}
	
	public int getSubCategoryCount(int index) {
		return getSubCategories(index).length();
	}
	
	public JSONObject getCategoryListByType(){
		
		 JSONObject json = null;
		 try
		   {
		    json = new JSONObject();
		    
		    JSONArray localCat = new JSONArray();
		    JSONArray shoppingCat = new JSONArray();
		    JSONArray destinationsCat = new JSONArray();
		    
		    // The arrays are added before they are filled. put keeps the same array objects, so
		    // items appended in the loop show up in the result.
		    json.put("local",localCat);
		    json.put("shopping",shoppingCat);
		    json.put("destinations",destinationsCat);
		    
		    int totalCategory = getCategoryData().length(); 
		    for(int i=0;i <totalCategory;i++){
		    	// Matching ignores case, so "Local" and "LOCAL" both go to local. Any other type,
		    	// including "" for a missing field, is dropped.
		    	String category_type = Configs.toLower(getCategoryType(i));
		    	
		    	JSONObject categoryObj = getCategoryData().getJSONObject(i);
		    	
		    	if(category_type.equals("local")){
		    		localCat.put(categoryObj);
		    	}else if(category_type.equals("shopping")){
		    		shoppingCat.put(categoryObj);
		    	}else if(category_type.equals("destinations")){
		    		destinationsCat.put(categoryObj);
		    	}
		    	
		    	
		    }
		    
		    
		   }catch(JSONException e)
		   {
		   	AppConfig.log("Exception: DealCategoryItems.getCategoryListByType()",""+e);
		    e.printStackTrace();
		    // On error the result is a new empty object without the three keys, not a partly
		    // filled one.
		    json = new JSONObject();
		   }
		   return json;
	}
}
