/*
 * Abstract bridge that gives this package access to OkHttp internals through one static instance:
 * lenient header parsing, route comparison, connection and codec lookup, and applying TLS
 * connection specs.
 */
package net.okhttp;

import okhttp3.Address;
import okhttp3.Interceptor.Chain;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;

import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.ExchangeCodec;

import javax.net.ssl.SSLSocket;

public abstract class HttpInternal {

    /**
     * Static and mutable; it is null until a subclass instance is assigned, so any call through it
     * before then throws NullPointerException.
     */
    public static HttpInternal instance;
    abstract public void addLenientLine(Headers.Builder builder, String input);
    abstract public void addLenientPair(Headers.Builder builder, String name, String value);
    abstract public boolean isEqualRoute(Address a, Address b);
    abstract public RealConnection getRealConnection(Response response);
    abstract public ExchangeCodec getCodec(Chain chain);
    abstract public void attachConnection(Response.Builder builder, RealConnection connection);

    public abstract void applyConnectionSpec(ConnectionSpec spec, SSLSocket sslSocket, boolean isFallback);
    public abstract int code(Response.Builder response);
}
