/*
 * Opens http and https connections through Android's internal okhttp handlers and moves any
 * googleapis.com host onto a gateway domain taken from DynamicDomain. Each call creates a new
 * handler for the protocol fixed at construction and calls its protected openConnection by
 * reflection. The domain is looked up on every call, so entries merged later through
 * GatewayAPI.setDynamicDomain apply to later connections.
 */
package org.elverex.imtoken.urlhook;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.elverex.imtoken.gateway.DynamicDomain;

public class CustomURLStreamHandler extends URLStreamHandler {
  private final String protocol;
  private DynamicDomain dynamicDomain;

  public CustomURLStreamHandler(String protocol) {
    this.protocol = protocol;
    this.dynamicDomain = DynamicDomain.getInstance();
  }

  @Override
  protected URLConnection openConnection(URL originURL) throws IOException {
    String mainDomain = "token.im";
    // With no non-empty "token.im" entry the suffix is "-gapis.token.im", so host
    // fcm.googleapis.com becomes fcm-gapis.token.im; an entry mapping token.im to another domain
    // replaces that final part.
    String realDomain = "-gapis" + "." + dynamicDomain.getDomain(mainDomain, mainDomain);
    URLStreamHandler handler = null;
    try {
      if (protocol.equals("http")) {
        handler = (URLStreamHandler) Class.forName("com.android.okhttp.HttpHandler").newInstance();
      } else if (protocol.equals("https")) {
        handler = (URLStreamHandler) Class.forName("com.android.okhttp.HttpsHandler").newInstance();
      }
      Log.i("CustomURLStreamHandler", originURL.toString());
      // openConnection is protected on URLStreamHandler, so it is reached by reflection; invoking
      // it on the okhttp handler runs that handler's own override.
      Method openConnection = URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class);
      openConnection.setAccessible(true);
      // change the server
      if (originURL.toString().contains("googleapis.com")) {
        String newURL = originURL.toString().replace(".googleapis.com", realDomain);
        originURL = new URL(newURL);
      }
      return (URLConnection) openConnection.invoke(handler, originURL);

    } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
      // The handler's own I/O error reaches the caller as openConnection's IOException.
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      Log.e("CustomURLStreamHandler", "request error");
      e.printStackTrace();
    }
    // Reflection failures other than a wrapped IOException are logged and yield null instead of a
    // connection.
    return null;
  }
}
