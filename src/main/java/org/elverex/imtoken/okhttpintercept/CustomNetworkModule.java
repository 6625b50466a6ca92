/*
 * Builds the OkHttp client that React Native networking gets from this factory: the default React
 * Native builder plus a CacheDeborkifier interceptor that is handed a 30 MiB cache in the app
 * cache's http-cache folder.
 */
package org.elverex.imtoken.okhttpintercept;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.elverex.imtoken.MainApplication;

public class CustomNetworkModule implements OkHttpClientFactory {


    public CustomNetworkModule() {

    }

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        File customDir = new File(MainApplication.getsInstance().getCacheDir(), "http-cache");

        // 30 MiB
        int cacheSize = 30 * 1024 * 1024;

        Cache cache = new Cache(customDir, cacheSize);

        // The Cache is passed only to the interceptor; the builder's own cache setting is left as
        // the default builder has it.
        OkHttpClient.Builder builder = OkHttpClientProvider.createClientBuilder()
            .addInterceptor(new CacheDeborkifier(cache));
        return builder.build();
    }
}
