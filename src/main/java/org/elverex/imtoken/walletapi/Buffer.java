package org.elverex.imtoken.walletapi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mapping of a native struct holding a data pointer followed by an int length; ByValue passes
 * or returns it by value.
 */
public class Buffer extends Structure {
    public Pointer data;
    public int len;

    public static class ByValue extends Buffer implements Structure.ByValue {
    }

    @Override
    protected List getFieldOrder() {
        return Arrays.asList("data", "len");
    }
}
