/*
 * Runs the app's native modules in JVM tests in place of the React Native host. module() builds
 * modules from MainApplication's own package list. start() and call() invoke a @ReactMethod
 * reflectively, with a Result acting as the JavaScript promise. idleUntil pumps Robolectric's main
 * looper while the test thread waits, so work that modules post to the UI thread gets to run.
 * EVENTS is only ever added to here, so tests that read it must clear it themselves.
 */
package org.elverex.imtoken;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.shell.MainReactPackage;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.elverex.imtoken.walletapi.TokenBaseJavaModule;
import org.robolectric.RuntimeEnvironment;

/**
 * The test side's stand-in for the React Native host, which cannot run on the JVM: it takes the
 * modules from MainApplication's packages, calls their @ReactMethods as JavaScript would and
 * records the events they emit.
 */
public final class TestHost {
    /** Events emitted through RCTDeviceEventEmitter: {name, params}. */
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private TestHost() {
    }

    /** A context whose JS event emitter records into EVENTS. */
    public static ReactApplicationContext context() {
        // Each call makes a new context; only getJSModule differs, and it returns a proxy for any
        // JavaScript module type asked for.
        return new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                        (proxy, method, args) -> {
                            // Only emit calls are recorded, as their raw argument array of event
                            // name then payload; every proxied method returns null.
                            if (method.getName().equals("emit")) {
                                EVENTS.add(args);
                            }
                            return null;
                        }));
            }
        };
    }

    /** The module of the given type, from the app's own packages, as the RN host creates it. */
    public static <T extends NativeModule> T module(Class<T> type) {
        // Reset on every lookup, so a mapper that an earlier test swapped into
        // TokenBaseJavaModule's static field does not carry over into this one.
        TokenBaseJavaModule.sArgumentMapper = new org.elverex.imtoken.walletapi.RNArgumentMapper();
        ReactApplicationContext context = context();
        try {
            // Requires the Robolectric application to be MainApplication; any other class fails
            // this cast.
            ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
            // getPackages is protected in ReactNativeHost, hence the reflective lookup and
            // setAccessible.
            Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
            getPackages.setAccessible(true);
            for (Object p : (List<?>) getPackages.invoke(host)) {
                // Only the app's own packages are searched, so asking for a type that only the
                // stock package provides ends in the "no module" error.
                if (p instanceof MainReactPackage) {
                    continue;
                }
                // Each package is asked for its whole list on the fresh context and the first
                // instance of the type wins, so every module() call returns a new instance.
                for (NativeModule m : ((ReactPackage) p).createNativeModules(context)) {
                    if (type.isInstance(m)) {
                        return type.cast(m);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no module " + type);
    }

    public static JavaOnlyMap map(Object... keysAndValues) {
        return JavaOnlyMap.of(keysAndValues);
    }

    /** An array as RN's bridge hands it in: like its native array, toArrayList gives maps as HashMaps. */
    public static JavaOnlyArray array(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray() {
            @Override
            public ArrayList<Object> toArrayList() {
                ArrayList<Object> list = super.toArrayList();
                // Maps nested in the array come back as HashMaps, as from the native array the
                // bridge passes in.
                list.replaceAll(v -> v instanceof ReadableMap ? ((ReadableMap) v).toHashMap() : v);
                return list;
            }
        };
        for (Object v : values) {
            if (v instanceof ReadableMap) {
                array.pushMap((ReadableMap) v);
            } else if (v instanceof ReadableArray) {
                array.pushArray((ReadableArray) v);
            } else {
                // Anything that is neither a map nor an array must be a String; a number or a
                // boolean throws ClassCastException here.
                array.pushString((String) v);
            }
        }
        return array;
    }

    /** Calls a @ReactMethod with the given arguments and its promise; returns what it resolves. */
    public static Object call(NativeModule module, String name, Object... args) {
        // Blocks, while pumping the UI thread, until the promise settles or 20 s pass; a rejection
        // is rethrown as Rejected with the rejection's message.
        Result result = start(module, name, args);
        result.await();
        if (result.error != null) {
            throw new Rejected(result.error);
        }
        return result.value;
    }

    /** The message a call rejects with; fails if it resolves. */
    public static String reject(NativeModule module, String name, Object... args) {
        try {
            Object value = call(module, name, args);
            // AssertionError is not caught below, so a resolve fails the caller, and a resolve
            // with null fails too.
            throw new AssertionError(name + " resolved with " + value);
        } catch (Rejected e) {
            return e.getMessage();
        }
    }

    /** Calls a @ReactMethod without waiting for its promise. */
    public static Result start(NativeModule module, String name, Object... args) {
        Result result = new Result();
        // The first public method with this name and @ReactMethod is used; overloads are not told
        // apart.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) {
                // Example: for a method taking (ReadableMap, Promise) called with one argument,
                // all has length 2, the map goes in slot 0 and the Result in slot 1. If more
                // arguments are passed than there are parameters, arraycopy throws. If two or more
                // parameters are left out, only the first of them gets the Result and the rest
                // stay null.
                Object[] all = new Object[m.getParameterCount()];
                System.arraycopy(args, 0, all, 0, args.length);
                if (args.length < all.length) {
                    all[args.length] = result;
                }
                try {
                    m.invoke(module, all);
                    if (args.length == all.length) {
                        result.resolve(null); // a method without a promise is done when it returns
                    }
                } catch (ReflectiveOperationException e) {
                    // An exception thrown inside the method fails the test as an AssertionError
                    // wrapping the real cause, not as a rejected promise.
                    throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                }
                return result;
            }
        }
        throw new AssertionError("no @ReactMethod " + name);
    }

    /** Runs the main looper (the UI thread) until the condition holds, for at most 20 s. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        // Wall-clock limit of 20,000 ms. The condition is tested before each round, so one that
        // already holds returns without idling.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs whatever is queued on the main looper, then sleeps 5 ms so background threads
            // can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A rejected promise, carrying the rejection's message. */
    public static class Rejected extends RuntimeException {
        Rejected(Throwable cause) {
            // The message is copied from the cause, so reject() returns exactly the text the
            // module passed to the promise.
            super(cause.getMessage(), cause);
        }
    }

    /** The Promise that JavaScript would hold. */
    public static class Result implements Promise {
        /**
         * Count 1: the first resolve or reject opens it. A later settle still overwrites value or
         * error, and since call checks error first, a rejection wins over any resolve.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile Object value;
        public volatile Throwable error;

        public boolean isDone() {
            return done.getCount() == 0;
        }

        public void await() {
            idleUntil(this::isDone);
        }

        @Override public void resolve(Object v) { value = v; done.countDown(); }
        @Override public void reject(String code, String message) { fail(new Exception(message)); }
        @Override public void reject(String code, Throwable t) { fail(t); }
        @Override public void reject(String code, String message, Throwable t) { fail(new Exception(message, t)); }
        @Override public void reject(Throwable t) { fail(t); }
        @Override public void reject(Throwable t, WritableMap userInfo) { fail(t); }
        /**
         * Only a code is given, so it serves as the message.
         */
        @Override public void reject(String code, WritableMap userInfo) { fail(new Exception(code)); }
        @Override public void reject(String code, Throwable t, WritableMap userInfo) { fail(t); }
        @Override public void reject(String code, String message, WritableMap userInfo) { fail(new Exception(message)); }
        @Override public void reject(String code, String message, Throwable t, WritableMap userInfo) { fail(new Exception(message, t)); }
        @Override public void reject(String message) { fail(new Exception(message)); }

        private void fail(Throwable t) {
            error = t;
            done.countDown();
        }
    }
}
