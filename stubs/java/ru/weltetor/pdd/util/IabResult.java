/* Stand-in for the in-app billing helper's result. */
package ru.weltetor.pdd.util;

/**
 * Keeps the code only; no message.
 */
public class IabResult {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    protected final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }
}
