/*
 * Runs the base class's GCM registration task. When the task finishes, it either reports the
 * registration ID to the server or asks the user to retry or dismiss. fromActivity is passed along
 * unchanged on every follow-up Responses call.
 */
package com.wellarex.gcm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.config.AppConfig;
import com.app.config.Responses;
import com.callevex.gcm.GCMRegistration;

public class GCMRegistrations extends GCMRegistration {

	String fromActivity = "";
			
	public GCMRegistrations(Context context, String pDialogMsg, String noInternetMsg, String cancelDialogBtn, String googleProjectId, String fromActivity) {
		super(context, pDialogMsg, googleProjectId);
		this.fromActivity = fromActivity;
	}

	@Override
	protected void onPostExecute(Object object) {
		
		super.onPostExecute(object);
		AppConfig.log("getRegisterId()", getRegisterId() + " - ");
		
		// An empty ID counts as failure. The dialog cannot be cancelled with back, so the user
		// must choose Retry, which reruns registration through Responses, or Dismiss, which ends
		// the flow.
		if(getRegisterId().equals("")) {
			
			try {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
					dialog.setMessage("GCM Failed to register, Please retry Or Dismiss");
					dialog.setCancelable(false);				
					dialog.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							 d.cancel();
							// Retry passes empty strings for the no-internet message and the
							// cancel-button text and reuses the original progress message and
							// project ID.
							Responses.refreshGCMResponses(getObject(), getContext(), getMessage(), "", "", getGoogleProjectId(), fromActivity);
						}
					});
					
					dialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							 d.cancel();
							Responses.finishResponses(getObject(), fromActivity);
						}
					});
					
						
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
				// update REGISTER_ID to server
				Responses.googleGCMWebResponses(getObject(), getRegisterId(), fromActivity);
		}
	}
	
}
