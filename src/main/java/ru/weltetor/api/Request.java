package ru.weltetor.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** A request to the api. To do request you should fill all params that you expected and call send method. This method will send request in separate thread and will notify when the result will got.*/
public class Request {
	protected static final String TAG = Request.class.getName();

	/** root part of api server; the system property api.server points it elsewhere.*/
	public static final String serverUri = System.getProperty("api.server", "https://api-server.example");
	/** version part of api server.*/
	public static final String version = "v1";
	/** postfix part of api server.*/
	public static final String postfix = ".html";
	
	/** Use if you want to receive data from server.*/
	public static final int METHOD_GET = 1;
	/** Use if you want to send data to server to create new entity.*/
	public static final int METHOD_POST = 2;
	/** Use if you want to send data to server to modify existed entity.*/
	public static final int METHOD_PUT = 3;
	/** Use if you want to send data to server to delete entity.*/
	public static final int METHOD_DELETE = 4;
	
	/** Interface that will be called when got response.*/
	public static interface IRequestCallback {
		public abstract void onResponse(Request request, JSONObject response);
		public abstract void onFailed(Request request);
	}
	
	/** Path of request to api part of server.*/
	public String action = null;
	/** Operation you want to do on server.*/
	public int method = METHOD_GET;
	/** Array of arguments of request.*/
	public List<NameValuePair> args = new ArrayList<NameValuePair>();
	
	/** Array of arguments that goes into url (GET request).*/
	public List<NameValuePair> urlArgs = new ArrayList<NameValuePair>();
	
	/** Here will be holded object from api after got request or null if was an error.*/
	public JSONObject responseObject;
	/** Here will be holded string from api after got request or null if was an error.*/
	public String responseString;
	
	/** Status of response.*/
	public int responseStatus = -1;
	/** System message of response.*/
	public String responseSystemMessage = "";
	/** Some special code of answer.*/
	public int responseCode = -1;
	
	/** Callback that will be called after got response.*/
	public IRequestCallback callback;
	
	protected void set(String key, String value) {
		args.add(new BasicNameValuePair(key, value));
	}
	
	protected void setUrlArg(String key, String value) {
		urlArgs.add(new BasicNameValuePair(key, value));
	}
	
	/** Sends request. Work in separate thread. */
	public void send(IRequestCallback callback) {
		this.callback = callback;
		RequestLoader.instance.pushRequest(this);
	}

	/** Sends request. Implementation will work in separate thread.*/
	public void sendImpl() {
		String uri = serverUri + "/api/" + version + "/" + action + postfix; 
		
		HttpRequestBase httpRequest;
		switch (method) {
		case METHOD_GET: httpRequest = new HttpGet(uri); break;
		case METHOD_POST: httpRequest = new HttpPost(uri); break;
		case METHOD_PUT: httpRequest = new HttpPut(uri); break;
		case METHOD_DELETE: httpRequest = new HttpDelete(uri); break;
		default: return;
		}
		
		// args for url
		try {
			StringBuilder urlArgsStringBuilder = new StringBuilder();
			for (NameValuePair pair: urlArgs) {
				urlArgsStringBuilder.append(urlArgsStringBuilder.length() == 0 ? "?" : "&");
				urlArgsStringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				urlArgsStringBuilder.append("=");
				urlArgsStringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}

			// args for request
			if (httpRequest instanceof HttpEntityEnclosingRequestBase)
				((HttpEntityEnclosingRequestBase)httpRequest).setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
			else 
				for (NameValuePair pair: args) {
					urlArgsStringBuilder.append(urlArgsStringBuilder.length() == 0 ? "?" : "&");
					urlArgsStringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
					urlArgsStringBuilder.append("=");
					urlArgsStringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}

			if (urlArgsStringBuilder.length() > 0) {
				httpRequest.setURI(URI.create(httpRequest.getURI() + urlArgsStringBuilder.toString()));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException", e);
		}
        
		// create connection
        HttpClient httpclient = new DefaultHttpClient();

        // send request
        HttpResponse response;
        try {
			response = httpclient.execute(httpRequest); 
        } catch (IOException e) {
			Log.e(TAG, "Can't send request.", e);
			httpclient.getConnectionManager().shutdown();
			notifyAboutFailed();
			return;
		}
        
        // get response string
        try {
			responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
        	Log.e(TAG, "Can't get response.", e);
			notifyAboutFailed();
			return;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
        
        // get response object
        try {
        	responseObject = new JSONObject(responseString);
        	
        	responseStatus = responseObject.optInt("status", -1);
        	responseSystemMessage = responseObject.optString("message_sys", "");
    		responseCode = responseObject.optInt("code", 0);
    		
        } catch (Exception ex) {
        	Log.e(TAG, "Can't parse response.", ex);
        	notifyAboutFailed();
        	return;
		}
        if (responseObject.has("message")) {
        	JSONArray messages = responseObject.optJSONArray("message");
        	if (messages != null) {
        		for (int i=0; i<messages.length(); ++i)
        			showMessage(messages.optString(i, ""));
        	} else
        		showMessage(responseObject.optString("message", ""));
        }
        notifyAboutResponse();
	}
	
	protected void showMessage(String message) {
		if (message != null && !message.isEmpty())
			API.sendMessage(this, message);
	}
	
	protected void notifyAboutResponse() {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					callback.onResponse(Request.this, Request.this.responseObject);
				}
			});
		}
	}
	
	protected void notifyAboutFailed() {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					callback.onFailed(Request.this);
				}
			});
		}
	}
}
