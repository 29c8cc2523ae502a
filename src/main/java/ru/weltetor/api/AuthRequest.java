/*
 * Builds a POST request to the auth action with chainable setters. Each setter appends one form
 * field, sent in the request body, and returns this.
 */
package ru.weltetor.api;

public class AuthRequest extends Request {
	/** Authorization via vk.com.*/
	public static final String PROVIDER_VK = "vkontakte";
	/** Authorization via fb.com.*/
	public static final String PROVIDER_FB = "facebook";
	/** Authorization via ok.ru.*/
	public static final String PROVIDER_OK = "odnoklassniki";
	
	public AuthRequest() {
		action = "auth";
		method = METHOD_POST;
	}
	
	/**
	 * Calling a setter twice sends the key twice, because set appends rather than replaces.
	 */
	public AuthRequest setEmail(String email) {set("email", email); return this;}
	public AuthRequest setPassword(String password) {set("password", password); return this;}
	
	public AuthRequest setProvider(String provider) {set("provider", provider); return this;}
	public AuthRequest setUid(String uid) {set("uid", uid); return this;}
	public AuthRequest setToken(String token) {set("token", token); return this;}
}
