/* Plain stand-in, written for this project, for the loader of the app's code protector: see README. */
package com.nmtoken.token;

/**
 * The protector binds the hidden native bodies of the phobos classes when their class
 * initialisers call classes4Init0; those bodies are hidden on purpose and are not part of this
 * project, so this stand-in binds nothing.
 */
public class NativeUtil {

    public static void classes4Init0(int index) {
    }
}
