/*
 * Extracts the city, country and postal code from the first result of a geocoding results array,
 * storing each as its short name with "" as the default.
 */
package com.wellarex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddresses {

	JSONObject address = new JSONObject(); 
	
	public LocationAddresses(JSONArray data){
		try {
			// An empty array or a missing key throws here, which leaves address as the empty
			// initial object, so every getter returns "".
			JSONArray components = data.getJSONObject(0).getJSONArray("address_components");
			
			address = new JSONObject();
			
			address.put("cityName", "");
			address.put("countryName", "");
			address.put("postal_code", "");
			
			for(int i=0;i < components.length();i++){
				JSONObject component = components.getJSONObject(i);
				// Only the first entry of each component's types is checked.
				String type = new JSONArray(component.getString("types")).get(0).toString();
				
				// Order matters: locality always overwrites cityName, while the two administrative
				// levels fill it only while it is still "". So level 1 wins over level 2 when both
				// come before any locality.
				if(type.equals("locality")){
					address.put("cityName", component.getString("short_name"));
				}
					
				if(getCityName().equals("") && type.equals("administrative_area_level_1")){
					address.put("cityName", component.getString("short_name"));
				}
				
				if(getCityName().equals("") && type.equals("administrative_area_level_2")){
					address.put("cityName", component.getString("short_name"));
				}
								
				if(type.equals("country")){
					address.put("countryName", component.getString("short_name"));
				}
				
				if(type.equals("postal_code")){
					address.put("postal_code", component.getString("short_name"));
				}
					
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	
	}
	
	public String getData(String key) {
		String str = "";
		try {
			str = this.address.getString(key);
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
