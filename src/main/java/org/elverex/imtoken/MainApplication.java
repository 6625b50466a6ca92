/*
 * Sets up the process before any activity starts. It stores the instance, initialises SoLoader,
 * makes React Native's OkHttp client factory build clients through CustomNetworkModule, and
 * installs a process-wide URL stream handler factory that sends http and https through
 * CustomURLStreamHandler. The ReactNativeHost supplies three packages in a fixed order and turns
 * developer support off.
 */
package org.elverex.imtoken;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.elverex.imtoken.gateway.GatewayPackage;
import org.elverex.imtoken.okhttpintercept.CustomNetworkModule;
import org.elverex.imtoken.urlhook.CustomURLStreamHandler;

/**
 * The app's Application: hands React Native its packages, and joins the network hooks (RN's
 * OkHttp client factory and the URL handler of http and https) that nothing else starts.
 */
public class MainApplication extends Application implements ReactApplication {
    private static MainApplication sInstance;
    // The JVM takes one URLStreamHandlerFactory per process.
    private static boolean sUrlHandlerInstalled;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // false keeps the host from using the packager connection and developer menu.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new GatewayPackage(), new MainPackage());
        }
    };

    public static MainApplication getsInstance() {
        return sInstance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SoLoader.init(this, false);
        // Set before any React Native network module builds its client, so clients made through
        // OkHttpClientProvider.createClient come from this factory; AppTest and CacheTest depend
        // on it.
        OkHttpClientProvider.setOkHttpClientFactory(new CustomNetworkModule());
        installURLStreamHandler();
    }

    private static synchronized void installURLStreamHandler() {
        if (sUrlHandlerInstalled) {
            return;
        }
        // Returning null for any other protocol lets the JVM fall back to its built-in handler. A
        // second setURLStreamHandlerFactory call throws an Error, and the flag prevents that when
        // onCreate runs again in the same JVM, as when a test runner creates an Application per
        // test.
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) || "https".equals(protocol)
                ? new CustomURLStreamHandler(protocol) : null);
        sUrlHandlerInstalled = true;
    }
}
