/*
 * Wraps one voucher JSON object and returns its fields as strings through getData. The nested
 * "valid_at" and "shipping_address" values are parsed again from their text by getValidAt and
 * getShippingAddress. The "locations" array is read by index through getLocData, and getLocCount
 * gives the bound. Missing keys are logged and yield "" or 0.
 */
package com.wellarex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherItems 
{  
	/**
	 * Holds the same object the caller passed, so later changes by the caller show up in these
	 * getters.
	 */
	JSONObject data;
	
	public VoucherItems(JSONObject vouchersJSON)
	{
    	try 
    	{
			data = vouchersJSON;
		}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    }
    
    // get json data
    public String getData(String key)
    {
    	// toString turns numbers and booleans into text, and a JSON null becomes "null"; a missing
    	// key is logged and returns "".
    	String result = "";
		try 
		{
			result = data.get(key).toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    	return result;
    }

    public String getDealOption() 
    {
    	return getData("deal_option");
    }
    
    public String getRedemptionUrl() 
    {
    	return getData("redemption_url");
    }
    
    public String getMerchant() 
    {
    	return getData("merchant");
    }
    
    public String getExpiration() 
    {
    	return getData("expiration");
    }
    
    public String getStatus() 
    {
    	return getData("status");
    }
    
    public String getValidAt(String data_key)
    {
    	String result = "";
    	try 
		{
    		// The text "[]" marks an empty value. A missing "valid_at" gives "", which is not
    		// "[]", so new JSONObject("") throws and the result is still "".
    		if (!getData("valid_at").equals("[]"))
    		{
				JSONObject valid = new JSONObject(getData("valid_at"));
				result = valid.get(data_key).toString();
    		}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return result;
    }
    
    public String getValidAtName()
    {
    	return getValidAt("name");
    }
    
    public String getValidAtAddress1() 
    {
    	return getValidAt("address1");
    }
    
    public String getValidAtAddress2() 
    {
    	return getValidAt("address2");
    }
    
    public String getValidAtCity() 
    {
    	return getValidAt("city");
    }
    
    public String getValidAtState() 
    {
    	return getValidAt("state");
    }
    
    public String getValidAtZip() 
    {
    	return getValidAt("zip");
    }
    
    public String getValidAtCountry() 
    {
    	return getValidAt("country");
    }
    
    public String getValidAtPhone() 
    {
    	return getValidAt("phone");
    }
    
    public String getValidAtLatitude() 
    {
    	return getValidAt("latitude");
    }
    
    public String getValidAtLongitude()
    {
    	return getValidAt("longitude");
    }
    
    public String getVoucherText()
    {
    	return getData("voucher_text");
    }
    
    public String getDealId()
    {
    	return getData("deal_id");
    }
    
    /**
     * Returns the field's text rather than a boolean, so callers compare strings.
     */
    public String isShippable()
    {
    	return getData("shippable");
    }
    
    public String getVoucherNumber()
    {
    	return getData("voucher_number");
    }
    
    public String getShippingAddress(String data_key)
    {
    	String result = "";
    	try 
		{
    		// The same "[]" check and fallback to "" apply here as in getValidAt.
    		if (!getData("shipping_address").equals("[]"))
    		{
				JSONObject shipping = new JSONObject(getData("shipping_address"));
				result = shipping.get(data_key).toString();
    		}
		} 
    	catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return result;
    }
    
    public String getShippingFirstName()
    {
    	return getShippingAddress("first_name");
    }
    
    public String getShippingLastName()
    {
    	return getShippingAddress("last_name");
    }
    
    public String getShippingAddress1()
    {
    	return getShippingAddress("address1");
    }
    
    public String getShippingAddress2()
    {
    	return getShippingAddress("address2");
    }
    
    public String getShippingCity()
    {
    	return getShippingAddress("city");
    }
    
    public String getShippingState()
    {
    	return getShippingAddress("state");
    }
    
    public String getShippingZip()
    {
    	return getShippingAddress("zip");
    }
    
    public String getShippingCountry()
    {
    	return getShippingAddress("country");
    }
    
    public String getVoucherId()
    {
    	return getData("id");
    }
    
    public String getOfferText()
    {
    	return getData("offer_text");
    }
    
    public String getPrice()
    {
    	return getData("price");
    }
    
    public String getFinePrint()
    {
    	return getData("fineprint");
    }
    
    public String getLocData(String data_key, int i)
    {
    	String result = "";
    	try 
		{
			// An index outside the array makes getJSONObject throw, which is caught and gives "",
			// so callers should loop from 0 to getLocCount() - 1.
			if (!getData("locations").equals("[]"))
			{
    			JSONArray location = data.getJSONArray("locations");
    	    	JSONObject loc = location.getJSONObject(i);
    	    	result = loc.getString(data_key);
			}
		} 
    	catch (JSONException e) 
    	{
			e.printStackTrace();
		}
    	return result;
    }
    
    public int getLocCount()
    {
    	int locSize = 0;
		try 
		{
			// Returns 0 for "[]", and also for a missing "locations", since getJSONArray then
			// throws and the exception is caught.
			if (!getData("locations").equals("[]"))
			{
				JSONArray location = data.getJSONArray("locations");
				locSize = location.length();
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return locSize;
    }
    
    public String getLocId(int i)
    {
    	return getLocData("id", i);
    }
    
    public String getLocZip(int i)
    {
    	return getLocData("zip", i);
    }
    
    public String getLocPhone(int i)
    {
    	return getLocData("phone", i);
    }
    
    public String getLocWeight(int i)
    {
    	return getLocData("weight", i);
    }
    
    public String getLocName(int i)
    {
    	return getLocData("name", i);
    }
    
    public String getLocState(int i)
    {
    	return getLocData("state", i);
    }
    
    public String getLocAddress1(int i)
    {
    	return getLocData("address1", i);
    }
    
    public String getLocLng(int i)
    {
    	return getLocData("longitude", i);
    }
    
    public String getLocAddress2(int i)
    {
    	return getLocData("address2", i);
    }
    
    public String getLocLat(int i)
    {
    	return getLocData("latitude", i);
    }
    
    public String getLocCountry(int i)
    {
    	return getLocData("country", i);
    }
    
    public String getLocCity(int i)
    {
    	return getLocData("city", i);
    }
    
    public String getRedemptionInstructions()
    {
    	return getData("redemption_instructions");
    }
    
    public String getTrackingNumber()
    {
    	return getData("tracking_number");
    }
    
    public String getRedeemedAt()
    {
    	return getData("redeemed_at");
    }
    
    public String getNotes()
    {
    	return getData("notes");
    }
    
}
