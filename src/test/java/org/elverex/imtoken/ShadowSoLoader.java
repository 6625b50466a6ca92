package org.elverex.imtoken;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** RN host side: no native libraries load on the JVM (Robolectric's app has no nativeLibraryDir). */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation public static void init(Context context, boolean nativeExopackage) { }
}
