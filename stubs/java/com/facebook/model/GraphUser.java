/* Stand-in for the Facebook SDK's graph user. */
package com.facebook.model;

public interface GraphUser {
    String getId();
}
