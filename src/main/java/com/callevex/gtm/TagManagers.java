/*
 * Loads a Google Tag Manager container and publishes it through static state. Constructing Result
 * starts a load and stores the context, TagManager and pending result in the outer class's static
 * fields. setResultCallBack then attaches a timed callback that stores the delivered holder in
 * both mContainerHolder and ContainerHolderSingleton. refresh reuses that singleton holder, so it
 * works only after a result has arrived, and constructing another Result replaces the shared
 * pending result.
 */
package com.callevex.gtm;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.callevex.app.PlayApp;

import java.util.concurrent.TimeUnit;

public class TagManagers {
	
	public static class ContainerHolderSingleton {
	    public static ContainerHolder holder;
	    public static ContainerHolder getContainerHolder() {
	        return holder;
	    }
	    public static <T extends ContainerHolder> void setContainerHolder(T c) {
	    	holder = c;  
	    }
	    private ContainerHolderSingleton() {
	    }
	}
	
	static TagManager mTagManager ;
	static Context mContext ;
	static PendingResult<ContainerHolder> mPendingResult ; 
	static ContainerHolder mContainerHolder;
	
	public static TagManager getTagManager(){
		return mTagManager ;
	}
	
	public static TagManager getTagManager(Context context){
		return TagManager.getInstance(context) ;
	}
	
	public static Context getContext(){
		return mContext ;
	}
	
	public static DataLayer getDataLayer(Context context){
		return getTagManager(context).getDataLayer() ;
	}
	
	public static PendingResult<ContainerHolder> getPendingResult(){
		return mPendingResult ;
	}
	
	public static ContainerHolder getContainerHolder(){
		return mContainerHolder ;
	}
	
	public static void refresh(Context context){
		// Needs a holder already stored by the setResultCallBack callback, because the singleton
		// is null until then.
		ContainerHolderSingleton.getContainerHolder().refresh() ;
		getDataLayer(context).push("event", "refresh");
		getDataLayer(context).push("event", "custom_tag");
	}
	
	public static class Result {
		ContainerAvailableCallBack containerAvailableCallBack;
		ResultCallBack resultCallBack;
		/**
		 * Milliseconds the pending result waits before delivering; 2000 unless the four-argument
		 * constructor overrides it.
		 */
		int timeoutResult = 2000;
		public Result(Context context, String containerId, int defaultResource) {
			mContext = context;
			mTagManager = getTagManager(context) ;
			
			PlayApp.log("containers id - resid", containerId+" - "+defaultResource);

			// Resolves to a saved or downloaded container when one exists, otherwise to the one
			// built from defaultResource.
			mPendingResult = mTagManager.loadContainerPreferNonDefault(containerId, defaultResource);
		   
		}
		public Result(Context context,String containerId,int defaultResource,int resultTimeOutLimit) {
			this(context,containerId,defaultResource);
			this.timeoutResult = resultTimeOutLimit;
		} 
		public void setResultCallBack(ResultCallBack resultCallBack){
			this.resultCallBack = resultCallBack;
			 // Attaches to the static mPendingResult, which belongs to the most recent Result
			 // constructor and not necessarily to this instance.
			 mPendingResult.setResultCallback(new ResultCallback<ContainerHolder>( ) {
	            @Override
	            public void onResult(ContainerHolder containerHolder) {
	            	// The holder is stored before the status check, so even a failed load is kept,
	            	// while the caller's callback fires only on success.
	            	mContainerHolder = containerHolder ;
	            	ContainerHolderSingleton.setContainerHolder(containerHolder);
	                if (!containerHolder.getStatus().isSuccess()) {
	                	PlayApp.log(mContext.getClass()+"", "Failed to load container");
	                    return;
	                }else{
	                	resultCallBack.onResult(containerHolder);
	                	ContainerHolderSingleton.setContainerHolder(containerHolder);
	                }
	            }
	        }, timeoutResult, TimeUnit.MILLISECONDS);
		}
		public static abstract class TagCallback implements Container.FunctionCallTagCallback { }
		public static abstract class MacroCallBack implements Container.FunctionCallMacroCallback {  }
		public static abstract class ContainerAvailableCallBack implements ContainerHolder.ContainerAvailableListener { }
		public static interface ResultCallBack{ public abstract void onResult(ContainerHolder containerHolder) ;}
	}
}
