/*
 * Result of one request; statusCode stays 0 when an exception ended it.
 */
package com.bramenex.network;

import java.io.InputStream;

public class HttpResponse {
    public InputStream inputStream;
    public InputStream errorStream;
    public int statusCode;
    public Exception exception;

}
