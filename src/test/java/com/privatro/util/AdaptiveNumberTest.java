/*
 * Checks AdaptiveNumber's tiers: long values, BigInteger values and hyper floats. The tier is read
 * back through the "tier" byte of saveNbt, where 1 means long range and 2 means beyond it. The
 * tests cover arithmetic and comparison across tiers, toFloat saturation, and saveNbt/loadNbt
 * round trips.
 */
package com.privatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class AdaptiveNumberTest {

    @Test
    void longOverflowPromotesAndSmallBigIntegersComeBackToLong() {
        AdaptiveNumber sum = AdaptiveNumber.of(Long.MAX_VALUE).add(AdaptiveNumber.of(1L));
        assertEquals(BigInteger.TWO.pow(63), sum.toBigInteger());
        // Long.MAX_VALUE + 1 = 2^63 no longer fits a long, so the sum must be saved as tier 2.
        assertEquals(2, sum.saveNbt().m_128445_("tier"));
        AdaptiveNumber difference = AdaptiveNumber.of(Long.MIN_VALUE).subtract(AdaptiveNumber.of(1L));
        assertEquals(BigInteger.TWO.pow(63).negate().subtract(BigInteger.ONE), difference.toBigInteger());
        // Long.MIN_VALUE still fits a long, so a BigInteger holding it drops back to tier 1, while
        // 2^63 stays at tier 2.
        assertEquals(1, AdaptiveNumber.of(BigInteger.valueOf(Long.MIN_VALUE)).saveNbt().m_128445_("tier"));
        assertEquals(2, AdaptiveNumber.of(BigInteger.TWO.pow(63)).saveNbt().m_128445_("tier"));
    }

    @Test
    void hyperFloatsCompareAddAndSubtractWithTheOtherTiers() {
        AdaptiveNumber hyper = AdaptiveNumber.ofHyperFloat(5.0, BigInteger.valueOf(3));
        // Mantissa 5.0 with exponent 3 reads as 5000, which is above 50 from either side of
        // compareTo.
        assertTrue(hyper.compareTo(AdaptiveNumber.of(50L)) > 0);
        assertTrue(AdaptiveNumber.of(50L).compareTo(hyper) < 0);
        // 5000 + 500 = 5500, shown as 5.50e3, so the sum keeps the hyper-float form.
        assertEquals("5.50e3", hyper.add(AdaptiveNumber.of(500L)).toDisplayString());
        assertEquals("4.50e3", hyper.subtract(AdaptiveNumber.of(500L)).toDisplayString());
    }

    @Test
    void toFloatSaturatesAtFloatMax() {
        assertEquals(5.0f, AdaptiveNumber.of(5L).toFloat());
        assertEquals(Float.MAX_VALUE, AdaptiveNumber.of(BigInteger.TWO.pow(64)).toFloat());
        // 3.98e6020 is far beyond Float.MAX_VALUE, which is about 3.4e38.
        assertEquals(Float.MAX_VALUE, AdaptiveNumber.ofHyperFloat(3.98, BigInteger.valueOf(6020)).toFloat());
    }

    @Test
    void nbtRoundTripsEachTierAndMissingTierLoadsAsZero() {
        for (AdaptiveNumber number : new AdaptiveNumber[] {AdaptiveNumber.of(-42L),
                AdaptiveNumber.of(BigInteger.TWO.pow(100).negate()),
                AdaptiveNumber.ofHyperFloat(3.98, BigInteger.valueOf(6020))}) {
            // Round trips are compared by display string, so a hyper float only has to match to
            // its three shown digits.
            assertEquals(number.toDisplayString(), AdaptiveNumber.loadNbt(number.saveNbt()).toDisplayString());
        }
        // An empty compound has no tier byte, and it must load as zero.
        assertEquals("0", AdaptiveNumber.loadNbt(new CompoundTag()).toDisplayString());
    }
}
