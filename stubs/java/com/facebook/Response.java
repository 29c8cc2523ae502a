/* Stand-in for the Facebook SDK's graph response. */
package com.facebook;

public class Response {
}
