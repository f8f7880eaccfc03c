/*
 * Checks that generateHealth rolls every whole value from min to max inclusive, and gives that one
 * value when min equals max.
 */
package com.privatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AdaptiveRandomUtilTest {

    @Test
    void rollsCoverMinToMaxInclusive() {
        Set<Long> seen = new HashSet<>();
        // With 400 rolls over 4 values, missing any one value by chance has probability (3/4)^400.
        for (int i = 0; i < 400; i++) {
            seen.add(AdaptiveRandomUtil.generateHealth(AdaptiveNumber.of(5L), AdaptiveNumber.of(8L)).toLong());
        }
        assertEquals(Set.of(5L, 6L, 7L, 8L), seen);
        assertEquals(7L, AdaptiveRandomUtil.generateHealth(AdaptiveNumber.of(7L), AdaptiveNumber.of(7L)).toLong());
    }
}
