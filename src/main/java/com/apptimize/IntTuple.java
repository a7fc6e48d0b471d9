/*
 * Immutable record of four ints plus an index. UNSET and unset(index) fill the four values with
 * -1. fromReflection finds four fields on a class by names from the string table, then calls the
 * given method on each Field to fill the four values.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class IntTuple {
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final int index;

    public static final IntTuple UNSET = new IntTuple(-1, -1, -1, -1, -1);

    public IntTuple(int first, int second, int third, int fourth, int index) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.index = index;
    }

    /**
     * Each Field is the receiver of a no-argument invoke, so method must be a no-arg method
     * applicable to Field whose result unboxes to int. A null result or a missing field throws.
     * When DebugCounters.counter is non-zero, NamedRunnable.debugFlag is flipped after the tuple
     * is built.
     */
    public static IntTuple fromReflection(Class<?> cls, Method method, int index) {
        try {
            int flowValue = DebugCounters.counter;
            Field fieldA = MethodLookup.findField(cls, strings[1]);
            Field fieldB = MethodLookup.findField(cls, strings[0]);
            Field fieldC = MethodLookup.findField(cls, strings[3]);
            Field fieldD = MethodLookup.findField(cls, strings[2]);
            int first = (Integer) method.invoke(fieldA);
            int second = (Integer) method.invoke(fieldB);
            int third = (Integer) method.invoke(fieldC);
            int fourth = (Integer) method.invoke(fieldD);
            IntTuple tuple = new IntTuple(first, second, third, fourth, index );
            if (flowValue != 0) {
                NamedRunnable.debugFlag = !NamedRunnable.debugFlag;
            }
            return tuple;
        } catch (Throwable t) {
            // Any throwable, including checked reflection exceptions, propagates unchanged and
            // unwrapped, even though no throws clause declares it.
            throw IntTuple.<RuntimeException>sneakyThrow(t);
        }
    }

    public static IntTuple unset(int index) {
        return new IntTuple(-1, -1, -1, -1, index);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] encoded = { "", "", "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n) {
            char[] charArray = encoded[n].toCharArray();
            // Each character is XORed with a key that cycles on its position mod 5 (98, 48, 81,
            // 69, 63), and each result is interned.
            for (int i = 0; i < charArray.length; ++i) {
                char c = charArray[i];
                int targetModifier;
                switch (i % 5) {
                    case 0: targetModifier = 98; break;
                    case 1: targetModifier = 48; break;
                    case 2: targetModifier = 81; break;
                    case 3: targetModifier = 69; break;
                    default: targetModifier = 63; break;
                }
                charArray[i] = (char)(c ^ targetModifier);
            }
            strings[n] = (new String(charArray)).intern();
        }
    }
}
