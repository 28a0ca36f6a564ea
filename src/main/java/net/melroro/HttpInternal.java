package net.melroro;

import http.Address;
import http.Chain;
import http.ConnectionSpec;
import http.Headers;
import http.Response;

import transport.Connection;
import transport.HttpCodec;

import javax.net.ssl.SSLSocket;

public abstract class HttpInternal {

    /**
     * This mutable static starts null and has to be assigned before any call goes through it, or
     * callers get a NullPointerException.
     */
    public static HttpInternal instance;
    abstract public void addLenientLine(Headers.Builder builder, String input);
    abstract public void addLenientPair(Headers.Builder builder, String name, String value);
    abstract public boolean isEqualRoute(Address a, Address b);
    abstract public Connection getRealConnection(Response response);
    abstract public HttpCodec getCodec(Chain chain);
    abstract public void attachConnection(Response.Builder builder, Connection connection);

    public abstract void applyConnectionSpec(ConnectionSpec spec, SSLSocket sslSocketFactory, boolean tls);
    public abstract int code(Response.Builder response);
}
