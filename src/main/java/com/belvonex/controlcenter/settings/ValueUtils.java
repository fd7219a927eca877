/*
 * Static helpers: equality that treats two nulls as equal and a null as unequal to anything else,
 * and the minimum of one or more longs, which rejects an empty argument list.
 */
package com.belvonex.controlcenter.settings;

public abstract class ValueUtils {
    public static boolean objectsEqualNullSafe(Object a, Object b) {
        return a != null ? b != null && a.equals(b) : b == null;
    }

    public static long minOf(long... values) {
        if (values.length < 1) {
            throw new IllegalArgumentException("values must have at least 1 item");
        }
        long minimum = values[0];
        for (int i = 1; i < values.length; i++) {
            minimum = Math.min(minimum, values[i]);
        }
        return minimum;
    }
}
