// Stand-in for com.spoledge.aacdecoder.IcyURLStreamHandler (aacdecoder-android, not served).
// Opens icy:// (SHOUTcast/Icecast) URLs as plain HTTP connections to the same host, port and path.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return toHttp(url).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return toHttp(url).openConnection(proxy);
    }

    private static URL toHttp(URL url) throws IOException {
        return new URL("http", url.getHost(), url.getPort(), url.getFile());
    }
}
