/*
 * Returns a uniform random integer from min to max inclusive, or min itself when min is not below
 * max.
 */
package com.privatro.util;

import java.math.BigInteger;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class AdaptiveRandomUtil {
    public static AdaptiveNumber generateHealth(AdaptiveNumber min, AdaptiveNumber max) {
        if (min.compareTo(max) >= 0) return min;

        BigInteger minBi = min.toBigInteger();
        BigInteger maxBi = max.toBigInteger();
        BigInteger range = maxBi.subtract(minBi);

        int bits = range.bitLength();
        Random random = ThreadLocalRandom.current();

        BigInteger result;
        // This is rejection sampling: for min 1 and max 6 the range 5 has 3 bits, draws of 6 or 7
        // repeat, and draws 0 to 5 shift to 1 to 6.
        do {
            result = new BigInteger(bits, random);
        } while (result.compareTo(range) > 0);

        return AdaptiveNumber.of(result.add(minBi));
    }
}
