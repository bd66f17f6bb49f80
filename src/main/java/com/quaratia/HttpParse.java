/*
 * Base class for one HTTP request through AsyncHttpClient. Callers set a URL and parameters, then
 * execute shows a progress dialog through ParseConfig and sends a GET or POST. The inner handler
 * closes the dialog and passes status, headers, body and error to the subclass's onPostExecute.
 * The object given to execute is stored so the subclass can read it back when the response
 * arrives.
 */
package com.quaratia;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public abstract class HttpParse
{
	Context context ;
	String url = "";
	boolean methodIsPost ;
	
	String pDialogMessage = "";
	RequestParams params = new RequestParams(); 
	Object object ;
	
	//-----------------------------------------------------------------------------------------
	public HttpParse(Context context,boolean methodIsPost,String url,String pDialogMessage){
		this.context = context;
		this.url = url;
		this.methodIsPost = methodIsPost;
		this.pDialogMessage = pDialogMessage;
	}
	public HttpParse(Context context,boolean methodIsPost,String pDialogMessage){
		this(context, methodIsPost, "", pDialogMessage) ;
	}
	public void setUrl(String url){
		this.url = url ;
	}
	/**
	 * Called for success and failure alike. On success, error is an HttpResponseException with
	 * status 200, so it is never null and statusCode is what separates the cases.
	 */
	public abstract void onPostExecute(int statusCode,Header[] headers, byte[] responseBody,Throwable error) ;
	//-----------------------------------------------------------------------------------------
	public void execute(Object object) {
		this.object = object ;
		ParseConfig.startProgressDialog(context, pDialogMessage) ;
		Log.d("URL", url+" ") ;
		Log.d("PARAMS",params+" ") ;
		Log.d("METHOD", getMethodName()+" ") ;
		
		// An empty URL sends nothing and only closes the dialog, so onPostExecute is not called.
		if(!this.url.equals("")){
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			if(methodIsPost)
				asyncHttpClient.post(url, params, new MyAsyncHttpResponseHandler()) ;
			else
				asyncHttpClient.get(url, params, new MyAsyncHttpResponseHandler()) ;
		}else{
			Log.d("HttpParse", "Url is empty!") ;
			ParseConfig.stopProgressDialog() ;
		}
	}
	//-----------------------------------------------------------------------------------------
	public void add(String key,String value){
		// RequestParams.add appends, so repeating a key sends it more than once.
		params.add(key, value);
	}
	public void addAll(RequestParams params){
		// Replaces the whole parameter set and discards earlier add calls; later add calls write
		// into the given object.
		this.params = params;
	}
	public RequestParams getRequestParams(){
		return params ;
	}
	public Context getContext(){
		return context ;
	}
	public String getUrl(){
		return url ;
	}
	public boolean isPost(){
		return methodIsPost ;
	}
	public String getProgressDialogMessage() {
		return pDialogMessage ;
	}
	public Object getObject(){
		return object ;
	}
	public String getMethodName() {
		if(methodIsPost)
			return "POST" ;
		return "GET" ;
	}
	//-----------------------------------------------------------------------------------------
	public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler{
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			ParseConfig.stopProgressDialog() ;
			HttpParse.this.onPostExecute(statusCode, headers, responseBody, new HttpResponseException(HttpStatus.SC_OK, "success")) ;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			ParseConfig.stopProgressDialog() ;
			HttpParse.this.onPostExecute(statusCode, headers, responseBody, error) ;
		}
	}
}
