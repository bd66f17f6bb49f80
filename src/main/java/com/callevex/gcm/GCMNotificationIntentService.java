/*
 * Receives GCM intents on a worker thread and keeps each intent's extras and message type in
 * fields. It offers helpers to classify that type and to build and post a notification. The code
 * needs this order: onHandleIntent fills extras and messageType, setPendingIntent creates the
 * builder, setDefaults or setCustomDefaults adjusts it, and postNotification shows it.
 */
package com.callevex.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMNotificationIntentService extends IntentService {
	public NotificationCompat.Builder builder = null ;
	public GoogleCloudMessaging gcm;
	public String messageType;
	public Bundle extras = null ;
	//-----------------------------------------------------------------------------------------
	public GCMNotificationIntentService() {
		super(ApplicationConstant.GCM_INTENT_SERVICE);
	}
	//-----------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
		extras = intent.getExtras() ;
		gcm   = GoogleCloudMessaging.getInstance(this);
		messageType = gcm.getMessageType(intent);
	}
	//-----------------------------------------------------------------------------------------
	public Bundle getExtraData(){
		return extras ;
	}
	public boolean checkTypeSendError(){
		// Calling equals on the constant means a null messageType, before any intent is handled,
		// yields false rather than throwing.
		return  GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) ;
	}
	//-----------------------------------------------------------------------------------------
	public boolean checkTypeDeleted(){
		return  GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType) ;
	}
	//-----------------------------------------------------------------------------------------
	public boolean checkTypeMessage(){
		return  GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) ;
	}
	//-----------------------------------------------------------------------------------------
	public void setPendingIntent(Context context,Class<?> parentClass,Intent intent,String title,String text,int notificationIcon,boolean autoCancel){
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the parent activities declared for parentClass, so Back from the opened screen
		// walks up that hierarchy.
		stackBuilder.addParentStack(parentClass);
		stackBuilder.addNextIntent(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take
		// this intent's extras instead of creating a new one.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		builder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text).setSmallIcon(notificationIcon);
		builder.setContentIntent(resultPendingIntent);
		builder.setContentText(text);
		builder.setAutoCancel(autoCancel); // Automatically removes the notification from the notification view.

	}
	/**
	 * Requires setPendingIntent first, since builder is null until then. For example, vibrate and
	 * lights true with sound false gives DEFAULT_VIBRATE | DEFAULT_LIGHTS, and all false gives 0,
	 * meaning no default effects.
	 */
	public void setDefaults(boolean vibrate,boolean sound,boolean lights){
		int defaults = 0 ;
		if(vibrate){
			defaults |= Notification.DEFAULT_VIBRATE  ;
		}
		if(sound){
			defaults |= Notification.DEFAULT_SOUND ;
		}
		if(lights){
			defaults |= Notification.DEFAULT_LIGHTS ;
		}
		builder.setDefaults(defaults);
	}
	public void setCustomDefaults(int flag){
		builder.setDefaults(flag);
	}
	/**
	 * Posting again with the same notifyID replaces the notification shown under that ID instead
	 * of adding another.
	 */
	public void postNotification(int notifyID){
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notifyID,builder.build());
	}
}
