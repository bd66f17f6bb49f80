/*
 * Keeps the current country's cities as two parallel static lists of names and ids, rebuilt by
 * load() from a JSON array that checkCitiesStored saves in AppConfig.storage. The lookup methods
 * translate between id, name and list position, so they need load() to have run first. The chosen
 * deal city is kept under separate storage keys that carry no country suffix.
 */
package com.wellarex.model;

import com.app.config.AppConfig;
import com.custom.Configs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityItems {

	static List<String> cityNames = null;
	
	static List<String> cityIds = null;
	
	static String CITIES = "CITIES_PREF";
	
	static String CDEAL_CITY_ID = "cdeal_city_id";
	
	static String DEAL_CITY_ID_INDEX = "deal_city_id_index";
	
	static String CITY_NAME = "city_name";
	
	static String DEAL_CITY_ID = "deal_city_id";
	
	static Integer deal_city_id = 0;
	
	static Integer default_deal_city_id = 37;
	
	public static void load(){
		try {
			// The lists are replaced before the emptiness check, so an empty or expired store
			// leaves them empty. Before the first call to load() they are null.
			cityNames = new ArrayList<String>();
			cityIds = new ArrayList<String>();
			if (!isEmpty()) {
				// Each element's title and id are appended at the same position, which keeps both
				// lists aligned for the index-based lookups.
				JSONArray data = new JSONArray(AppConfig.storage.getString(cityPrefName(),"[]"));
				for (int i = 0,count = data.length(); i < count; i++) {
					JSONObject citiesObj = data.getJSONObject(i);
					cityNames.add(citiesObj.get("title").toString());
					cityIds.add(citiesObj.get("id").toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<String> getCityNames(){
		return cityNames;
	}
	
	public static List<String> getCityIds(){
		return cityIds;
	}
	
	/**
	 * Gives each country its own stored list and expiry: the key is CITIES_PREF_ followed by
	 * Configs.toUpper of the country name.
	 */
	public static String cityPrefName(){
		return CITIES+"_"+Configs.toUpper(AppConfig.getCountryName());
	}
	
	/**
	 * Stores the cities only when the stored list is empty or expired (isEmpty) and status is
	 * true. It returns false only when the stored list is empty or expired and status is false.
	 */
	public static boolean checkCitiesStored(String cities,boolean status){
		
		boolean cityStored = true;
		
		if(isEmpty()){
		
			if(status){
				// The expiry comes from getCityExpiredTime. Once storage reports the list expired,
				// isEmpty is true and the next load() leaves the lists empty.
				AppConfig.storage.setString(cityPrefName(),cities,getCityExpiredTime());
				cityStored = true;
			}else{
				cityStored = false;
			}	
		}
		
		return cityStored;
	}
	
	public static Long getCityExpiredTime(){
		return Configs.getExpiredTimeInHours(24);
	}
	
	public static String getCityName(String deal_city_id){
		String str = "";
		
		try {
			// Finds the id's position in cityIds and reads the name at that same position. Before
			// load() the lists are null, so the NullPointerException is caught and "" is returned.
			str = getCityNames().get(getCityIds().indexOf(deal_city_id));
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public static String getCityID(String deal_city_name){
		String str = "";
		try {
			str = getCityIds().get(getCityNames().indexOf(deal_city_name));
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public static Integer getDefaultDealCityIndex(){
		Integer index = -1;
		
		try {
			index = getCityIds().indexOf(AppConfig.appData.defaultCityId());
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}
		return index;
	}
	
	public static Integer getDealCityIndex(String deal_city_id){
		Integer index = -1;
		
		try {
			index = getCityIds().indexOf(deal_city_id);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return index;
	}
	
	public static void setDealCityData(int deal_city_id,int deal_city_index,String city_name){
		// Writes CDEAL_CITY_ID here and DEAL_CITY_ID through setDealCityId. getDealCityId reads
		// only DEAL_CITY_ID.
		AppConfig.storage.setInteger(CDEAL_CITY_ID, deal_city_id,null);
		AppConfig.storage.setInteger(DEAL_CITY_ID_INDEX, deal_city_index,null);
		AppConfig.storage.setString(CITY_NAME, city_name,null);
		setDealCityId(deal_city_id);
	}
	
	public static Integer getDealCityId(){
		// Falls back to the static deal_city_id, 0, when nothing is stored.
		return AppConfig.storage.getInteger(DEAL_CITY_ID, deal_city_id);
	}
	
	public static void setDealCityId(int deal_city_id){
		AppConfig.storage.setInteger(DEAL_CITY_ID, deal_city_id,null);
	}
	
	public static void setCityName(String city_name){
		AppConfig.storage.setString(CITY_NAME, city_name,null);
	}
	
	public static String getCityName(){
		return AppConfig.storage.getString(CITY_NAME, "");
	}
	
	public static boolean isEmpty(){
		// A missing key also reads as "[]", so absent, empty and expired lists are all treated as
		// empty.
		return AppConfig.storage.getString(cityPrefName(),"[]").equals("[]") || AppConfig.storage.isExpired(cityPrefName());
	}
	
	public static void setDealCityIdIndex(){
		// Converts the stored id to text to match the cityIds entries. With ids ["12","37"] and a
		// stored id of 37, the saved index is 1; an id not in the list saves -1.
		AppConfig.storage.setInteger(DEAL_CITY_ID_INDEX, getDealCityIndex(getDealCityId()+""),null);
	}
	
	public static Integer getDealCityIdIndex(){
		return AppConfig.storage.getInteger(DEAL_CITY_ID_INDEX, -1);
	}
	
	public static int getDealCityId(int index){
		// Parses the id at that position as an int; a non-numeric id throws NumberFormatException
		// to the caller.
		return Integer.parseInt(getCityIds().get(index));
	}
	
	public static String getDealCityName(int index){
		return getCityNames().get(index);
	}
	
	public static void initStoredCities(){
		// Resets the selection keys to -1 and the name to "", but leaves DEAL_CITY_ID as it was.
		AppConfig.storage.setInteger(CDEAL_CITY_ID, -1,null);
		AppConfig.storage.setInteger(DEAL_CITY_ID_INDEX, -1,null);
		AppConfig.storage.setString(CITY_NAME, "",null);
	}
}
