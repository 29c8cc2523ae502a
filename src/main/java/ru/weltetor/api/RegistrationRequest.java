/*
 * Builds a POST request to the users action. Each setter appends one form field and returns this
 * for chaining.
 */
package ru.weltetor.api;

/** Request to register a new user.*/
public class RegistrationRequest extends Request {
	public RegistrationRequest() {
		action = "users";
		method = METHOD_POST;
	}
	
	public RegistrationRequest setName(String name) {set("name", name); return this;}
	public RegistrationRequest setEmail(String email) {set("email", email); return this;}
	public RegistrationRequest setPassword(String password) {set("password", password); return this;}
}
