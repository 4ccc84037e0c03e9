// Stand-in for com.facebook.HttpMethod (Facebook Android SDK 3.x): how a Graph request is sent.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
