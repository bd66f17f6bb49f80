package com.wellarex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the city, country and postal code from the address_components of the first result. All
 * three start as "".
 */
public class LocationAddresses {

	JSONObject retData = new JSONObject(); 
	
	public LocationAddresses(JSONArray data){
		try {
			// A JSON error partway through keeps the values set before it.
			JSONArray dataArr = data.getJSONObject(0).getJSONArray("address_components");
			
			retData = new JSONObject();
			
			retData.put("cityName", "");
			retData.put("countryName", "");
			retData.put("postal_code", "");
			
			for(int i=0;i < dataArr.length();i++){
				JSONObject iData = dataArr.getJSONObject(i);
				// Only the first entry of each component's types array is checked. It is read with
				// getString and parsed again as an array.
				String type = new JSONArray(iData.getString("types")).get(0).toString();
				
				// Precedence: locality always overwrites the city. Level 1 and level 2 areas fill
				// it only while it is still empty, so a later locality still wins.
				if(type.equals("locality")){
					retData.put("cityName", iData.getString("short_name"));
				}
					
				if(getCityName().equals("") && type.equals("administrative_area_level_1")){
					retData.put("cityName", iData.getString("short_name"));
				}
				
				if(getCityName().equals("") && type.equals("administrative_area_level_2")){
					retData.put("cityName", iData.getString("short_name"));
				}
								
				if(type.equals("country")){
					retData.put("countryName", iData.getString("short_name"));
				}
				
				if(type.equals("postal_code")){
					retData.put("postal_code", iData.getString("short_name"));
				}
					
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	
	}
	
	public String getData(String key) {
		String str = "";
		try {
			str = this.retData.getString(key);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public String getCountryName(){
		return getData("countryName");
	}
	
	public String getCityName(){
		return getData("cityName");
	}
}
