/*
 * Runs one HTTP call with a copy of a client configuration in which every missing setting gets a
 * default, including a process-wide TLS socket factory made on first need. execute may run once:
 * it marks the call executed, registers it with the dispatcher, runs the interceptor chain from
 * index 0 and always deregisters it. cancel can come from another thread and stops whichever
 * stream or socket the active exchange holds.
 */
package unnamed;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpCall {
    public final HttpClientConfig client;
    public final HttpRequest originalRequest;
    public boolean executed;
    /**
     * volatile so the write in cancel is visible to other threads.
     */
    public volatile boolean canceled;

    public HttpCall(HttpClientConfig source, HttpRequest request) {
        HttpClientConfig config = new HttpClientConfig(source);
        // Only null settings are replaced; settings already present are kept.
        if (config.proxySelector == null) {
            config.proxySelector = ProxySelector.getDefault();
        }
        if (config.cookieHandler == null) {
            config.cookieHandler = CookieHandler.getDefault();
        }
        if (config.socketFactory == null) {
            config.socketFactory = SocketFactory.getDefault();
        }
        if (config.sslSocketFactory == null) {
            SSLSocketFactory sslSocketFactory;
            // The default TLS socket factory is created once and shared.
            synchronized (source) {
                sslSocketFactory = HttpClientConfig.defaultSslSocketFactory;
                if (sslSocketFactory == null) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // Null key managers, trust managers and random source make the context use
                        // the platform defaults; an unavailable TLS algorithm becomes an
                        // AssertionError.
                        sslContext.init(null, null, null);
                        sslSocketFactory = sslContext.getSocketFactory();
                        HttpClientConfig.defaultSslSocketFactory = sslSocketFactory;
                    } catch (GeneralSecurityException e) {
                        throw new AssertionError();
                    }
                }
            }
            config.sslSocketFactory = sslSocketFactory;
        }
        if (config.hostnameVerifier == null) {
            config.hostnameVerifier = HostnameVerifiers.DEFAULT;
        }
        if (config.certificatePinner == null) {
            config.certificatePinner = CertificatePinners.DEFAULT;
        }
        if (config.authenticator == null) {
            config.authenticator = FactoryConfig.DEFAULT;
        }
        if (config.connectionPool == null) {
            config.connectionPool = ConnectionPools.DEFAULT;
        }
        if (config.protocols == null) {
            config.protocols = HttpClientConfig.DEFAULT_PROTOCOLS;
        }
        if (config.connectionSpecs == null) {
            config.connectionSpecs = HttpClientConfig.DEFAULT_CONNECTION_SPECS;
        }
        if (config.dns == null) {
            config.dns = Dns.SYSTEM;
        }
        this.client = config;
        this.originalRequest = request;
    }

    public final void cancel() {
        this.canceled = true;
        CallExchange exchange = this.activeExchange;
        if (exchange != null) {
            StreamAllocation connection = exchange.allocation;
            StreamCodec codec;
            PooledConnection pooledConnection;
            // The flag is set and the codec and connection are read under the allocation's lock;
            // the closing calls run after it is released.
            synchronized (connection.lock) {
                connection.canceled = true;
                codec = connection.codec;
                pooledConnection = connection.connection;
            }
            // Without a codec, the pooled connection's raw socket, if there is one, is closed
            // instead.
            if (codec == null) {
                if (pooledConnection != null) {
                    Sockets.closeQuietly(pooledConnection.rawSocket);
                }
            }
            else {
                codec.cancel();
            }
        }
    }

    public final HttpResponse execute() throws IOException {
        // Check and set share this call's lock, so of two racing execute calls exactly one
        // proceeds and the other gets IllegalStateException.
        synchronized (this) {
            if (this.executed) {
                throw new IllegalStateException("Already Executed");
            }
            this.executed = true;
        }
        try {
            CallDispatcher dispatcher = this.client.dispatcher;
            synchronized (dispatcher) {
                ((ArrayDeque)dispatcher.delegate).add(this);
            }
            HttpRequest request = this.originalRequest;
            return new InterceptorChain(this, 0, request).intercept(request);
        }
        finally {
            // removeInFlight is reached whether the chain returns or throws.
            this.client.dispatcher.removeInFlight(this);
        }
    }

    public CallExchange activeExchange;
}
