package ru.weltetor.api;

import android.os.Handler;
import android.os.Looper;

/** Api root. Holds the listener that is notified about messages that come from request loading.*/
public class API {
	/** Interface for managing messages from request loading.*/
	public static interface IMessageListener {public abstract void onMessage(Request request, String message);}
	
	protected static IMessageListener messageListener;
	
	/** Sets the message listener. This listener will be notified about messages that come with responses.<br/>Must be set before first async request loading, else no messages will come.<br/>Will be called from the UI thread.*/
	public static void setMessageListener(IMessageListener listener) {
		messageListener = listener;
	}
	
	/** Sends message to user. Called on UI thread automatically.*/
	public static void sendMessage(final Request request, final String message) {
		if (messageListener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					messageListener.onMessage(request, message);
				}
			});
		}
	}
}
