/*
 * Builds a GET for the "data" action carrying the key and app code. setTimestamp adds the client's
 * data timestamp and returns this for chaining.
 */
package ru.weltetor.pdd.network;

import ru.weltetor.api.Request;

public class DataRequest extends Request {

    public DataRequest() {
        method = METHOD_GET;
        action = "data";

        set("key", "YOUR_API_KEY");

        set("app_code", "pdd_teacher");
    }

    public DataRequest setTimestamp(int timestamp) {
        set("timestamp", String.valueOf(timestamp));
        return this;
    }
}
