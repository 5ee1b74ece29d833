// Stand-in for the library's ad servers (an ad service that can't be had here): the routing step that
// sends every http(s) URL opened in this JVM to the local AdServer.
package stubs.adserver;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class Routing {

    /** Port of the current AdServer; read by the installed factory on every open. */
    static final String PORT_PROPERTY = "adserver.stub.port";
    /** Set once our factory is installed (the factory outlives Robolectric's sandbox class loaders). */
    static final String INSTALLED_PROPERTY = "adserver.stub.routing";

    private Routing() {
    }

    /** Routes every http:// and https:// URL to http://127.0.0.1:port/host/path?query. */
    public static synchronized void install(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        if ("installed".equals(System.getProperty(INSTALLED_PROPERTY))) {
            return;
        }
        final URL httpProbe;
        final URL httpsProbe;
        try {
            // built before the factory is set: they carry the JDK's own handlers
            httpProbe = new URL("http://127.0.0.1/");
            httpsProbe = new URL("https://127.0.0.1/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            URL.setURLStreamHandlerFactory(new Factory(httpProbe, httpsProbe));
        } catch (Error e) {
            if (!"installed".equals(System.getProperty(INSTALLED_PROPERTY))) {
                throw e;
            }
        }
        System.setProperty(INSTALLED_PROPERTY, "installed");
    }

    private static final class Factory implements URLStreamHandlerFactory {
        private final URL httpProbe;
        private final URL httpsProbe;

        Factory(URL httpProbe, URL httpsProbe) {
            this.httpProbe = httpProbe;
            this.httpsProbe = httpsProbe;
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("http".equals(protocol) || "https".equals(protocol)) {
                return new Handler(httpProbe, httpsProbe);
            }
            return null;
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL httpProbe;
        private final URL httpsProbe;

        Handler(URL httpProbe, URL httpsProbe) {
            this.httpProbe = httpProbe;
            this.httpsProbe = httpsProbe;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            String host = u.getHost();
            if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                URL probe = "https".equals(u.getProtocol()) ? httpsProbe : httpProbe;
                return new URL(probe, u.toExternalForm()).openConnection(proxy);
            }
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) {
                throw new IOException("no ad server stand-in running for " + u);
            }
            String spec = "http://127.0.0.1:" + port + "/" + host + u.getPath()
                    + (u.getQuery() != null ? "?" + u.getQuery() : "");
            return new URL(httpProbe, spec).openConnection(Proxy.NO_PROXY);
        }
    }
}
