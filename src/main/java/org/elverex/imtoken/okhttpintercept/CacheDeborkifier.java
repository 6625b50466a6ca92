package org.elverex.imtoken.okhttpintercept;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheInterceptor;

/**
 * Serves requests from the given disk cache where OkHttp's cache rules allow, and stores cacheable
 * responses, from the position of an application interceptor: OkHttp's own cache interceptor over
 * the given Cache does the work.
 */
public class CacheDeborkifier implements Interceptor {
    private final CacheInterceptor cacheInterceptor;

    public CacheDeborkifier(Cache cache) {
        this.cacheInterceptor = new CacheInterceptor(cache);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return cacheInterceptor.intercept(new NetworkChain(chain));
    }

    /**
     * The rest of the chain, seen as the network. Its responses already carry the network, cache
     * and redirect responses that OkHttp attached; the cache interceptor wants a bare network
     * response (it rejects one that has them), so they are dropped.
     */
    private static final class NetworkChain implements Chain {
        private final Chain chain;

        NetworkChain(Chain chain) {
            this.chain = chain;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            return chain.proceed(request).newBuilder()
                    .networkResponse(null).cacheResponse(null).priorResponse(null).build();
        }

        @Override public Request request() { return chain.request(); }
        @Override public Connection connection() { return chain.connection(); }
        @Override public Call call() { return chain.call(); }
        @Override public int connectTimeoutMillis() { return chain.connectTimeoutMillis(); }
        @Override public Chain withConnectTimeout(int timeout, TimeUnit unit) { return new NetworkChain(chain.withConnectTimeout(timeout, unit)); }
        @Override public int readTimeoutMillis() { return chain.readTimeoutMillis(); }
        @Override public Chain withReadTimeout(int timeout, TimeUnit unit) { return new NetworkChain(chain.withReadTimeout(timeout, unit)); }
        @Override public int writeTimeoutMillis() { return chain.writeTimeoutMillis(); }
        @Override public Chain withWriteTimeout(int timeout, TimeUnit unit) { return new NetworkChain(chain.withWriteTimeout(timeout, unit)); }
    }
}
