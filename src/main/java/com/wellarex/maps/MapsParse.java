/*
 * Requests a Maps web service endpoint and routes its JSON answer either to a retry dialog or to
 * Responses.webResponses. The endpoint is the base URL plus mapFor plus "/json", so mapFor
 * "geocode" targets the geocode JSON endpoint. addRequestParams fills the query before the
 * superclass runs the request. On completion, onPostExecute checks the value under node and passes
 * node, fromActivity and the original request details along.
 */
package com.wellarex.maps;

import android.content.Context;

import com.app.config.AppConfig;
import com.app.config.Responses;
import com.quaratia.HttpParse;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsParse extends HttpParse{
	
	 private static final String API_KEY = "YOUR_API_KEY";
	
		 static String URL = "https://maps.googleapis.com/maps/api/";
		 
		 String fromActivity = "";
		 
		 String node = "";
		 
		 String mapFor = "";
		 
		 boolean forceGetResult = false;
		 
		 AppConfig config = new AppConfig(getContext());
		 
		 public MapsParse(Context context,boolean isPost,String mapFor,String message,String node,String fromActivity,
				 boolean forceGetResult){
			 super(context,isPost, URL+mapFor+"/json",message);
			 this.mapFor = mapFor;
			 this.node = node;
			 this.fromActivity = fromActivity;
			 this.forceGetResult = forceGetResult;
			 AppConfig.log("URL",URL+"  ");
			 AppConfig.log("mapFor",mapFor+"  ");
		 }
		 
		 public void addRequestParams(String location,String radius,String types,String sensor,String reference) {
				// Adds all parameters on each call, and sends location a second time as latlng.
				add("key", API_KEY);
				add("location",location);
				add("radius",radius);
				add("types",types);
				add("sensor",sensor);
				add("reference",reference);
				add("latlng",location);
			}
		 
		 @Override
			public void onPostExecute(int statusCode,Header[] headers, byte[] binaryData,Throwable contentError) {
				
				JSONObject response = AppConfig.JSONResponse(statusCode,binaryData,contentError);
				
				try {
					
					// Unless forceGetResult is set, an empty object, empty text or a statusCode of
					// "0" opens the retry dialog. The dialog gets the same parameters, method,
					// endpoint and node, so the request can be repeated.
					if(!forceGetResult && (response.toString().equals("{}") || response.toString().equals("") || response.getString("statusCode").equals("0"))) {
						
						config.responseConfirmDialog(config.update_location, config._retry, config._cancel,fromActivity,"ParseMap",getContext(),getObject(),
								getRequestParams(),isPost(),mapFor,getProgressDialogMessage(),node);
					
					}else if(!forceGetResult && (response.get(node).toString().equals("[]"))) {
						
						// Reached when node holds an empty array. If node is absent, get throws
						// JSONException, which the outer handler catches, so neither a dialog nor
						// a dispatch follows.
						config.responseConfirmDialog(config.update_location, config._retry, config._cancel,fromActivity,"ParseMap",getContext(),getObject(),
								getRequestParams(),isPost(),mapFor,getProgressDialogMessage(),node);
					
					} else {
						
						try {
							// With forceGetResult set, every parsed response reaches this call,
							// even an empty one.
							Responses.webResponses(getObject(), response,node,fromActivity);
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				 
			}
		 
		 /**
		  * Returns true when the errorCode check passes or when either the error message or the
		  * response status is "OK". Otherwise it shows an alert with both messages and the status.
		  * Any exception, such as a null contentError or a missing status key, is printed and the
		  * result stays false.
		  */
		 public boolean responseStatus(JSONObject response, Throwable contentError){
			boolean status = false;
			try {
				String default_errMsg = contentError.getMessage();
				String status_code = response.getString("status");
					
				int errorCode = contentError.hashCode();
				
                if((errorCode == 200) || default_errMsg.equals("OK") || status_code.equals("OK")){
	            	status = true;
        		}else{
        			String message = response.getString("error_message");	
                	config.alertDialog(default_errMsg+"\n"+message+"\n"+status_code,"","");
        		}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return status;
		}
	
}
