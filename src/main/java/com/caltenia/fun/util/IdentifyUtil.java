/*
 * Hands out process-wide increasing ints starting at 1; the atomic counter gives concurrent
 * callers distinct values.
 */
package com.caltenia.fun.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifyUtil {
    private static final AtomicInteger identifier = new AtomicInteger(1);

    public static int getIdentifier() {
        return identifier.getAndIncrement();
    }
}
