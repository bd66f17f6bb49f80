/*
 * Registers the device with GCM for a project ID on a background thread. It can show a
 * non-cancelable progress dialog from construction until the task finishes. The first argument
 * passed to execute is kept, and the getters return it along with the registration ID, project ID
 * and context.
 */
package com.callevex.gcm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMRegistration extends AsyncTask <Object, Void, Object> {
	private GoogleCloudMessaging gcmObj;
	private String registerID ="",googleProjId = "";
	private String pDialogMessage = "" ;
	Context context ;
	
	ProgressDialog pDialog = null ;
	Object object;
	//-----------------------------------------------------------------------------------------
	public GCMRegistration(Context context,String pDialogMessage,String googleProjId) {
		this.googleProjId = googleProjId;
		this.context = context ;
		this.pDialogMessage = pDialogMessage;
		if(pDialog== null) {
			try {
				// An empty message skips the dialog. A null message throws here and is caught, so
				// registration goes ahead without one.
				if(!pDialogMessage.equals("")){
					pDialog = new ProgressDialog(context);
					pDialog.setMessage(pDialogMessage);// "Please wait..."
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//-----------------------------------------------------------------------------------------
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	//-----------------------------------------------------------------------------------------
	@Override
	protected Object doInBackground(Object... params) {
		String message="" ;
		// execute must be given at least one argument, because params[0] is read unconditionally.
		object = params[0] ;
		
		Log.d("googleProjId",googleProjId+" - ") ;
		try {
			if (gcmObj == null) {
				gcmObj = GoogleCloudMessaging.getInstance(context);
			}
			// register blocks on the network, which is why it runs here. On IOException the result
			// is the empty string and registerID keeps its prior value.
			registerID = gcmObj.register(googleProjId);
			message = registerID;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return message;
	}
	//-----------------------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Object result) {
		if (pDialog != null) {
			pDialog.hide();
			pDialog.dismiss();
			// Clearing the reference makes a second pass through this method skip the dismiss.
			pDialog = null ;
		}
		super.onPostExecute(result);
	}
	//-----------------------------------------------------------------------------------------
	public String getRegisterId(){
		return this.registerID ;
	}
	//-----------------------------------------------------------------------------------------
	public String getGoogleProjectId(){
		return this.googleProjId ;
	}
	//-----------------------------------------------------------------------------------------
	public Object getObject(){
		return object ;
	}
	//-----------------------------------------------------------------------------------------
	public Context getContext(){
		return context ;
	}
	//-----------------------------------------------------------------------------------------
	public String getMessage() {
		return pDialogMessage ;
	}
	//-----------------------------------------------------------------------------------------
}
