/*
 * Wraps a HugeNumber in one of three tiers. of() picks PrimitiveValue when the value fits a long
 * and BigIntegerValue otherwise, while HyperFloat holds a mantissa times a BigInteger power of
 * ten. Arithmetic passes both wrapped values to HugeMath's guarded methods and wraps the result in
 * a new instance, because the field is final. toFloat and the NBT methods branch on the tier.
 */
package com.privatro.util;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;

public class AdaptiveNumber implements Comparable<AdaptiveNumber> {
    private final HugeNumber internalValue;

    private AdaptiveNumber(HugeNumber value) {
        this.internalValue = value;
    }

    public static AdaptiveNumber of(long value) {
        return new AdaptiveNumber(new PrimitiveValue(value));
    }

    /**
     * A bitLength() below 64 is exactly the long range: 2^63 - 1 and -2^63 stay primitive, while
     * 2^63 becomes a BigIntegerValue.
     */
    public static AdaptiveNumber of(BigInteger value) {
        if (value.bitLength() < 64) {
            return new AdaptiveNumber(new PrimitiveValue(value.longValue()));
        }
        return new AdaptiveNumber(new BigIntegerValue(value));
    }

    public static AdaptiveNumber ofHyperFloat(double mantissa, BigInteger exponent) {
        return new AdaptiveNumber(new HyperFloat(mantissa, exponent));
    }

    /**
     * This goes through BigInteger.intValue, which keeps only the low 32 bits, so 2^32 + 5 gives
     * 5. toLong likewise keeps the low 64 bits.
     */
    public int toInt() {
        return internalValue.toBigInteger().intValue();
    }

    public long toLong() {
        return internalValue.toBigInteger().longValue();
    }

    public BigInteger toBigInteger() {
        return internalValue.toBigInteger();
    }

    /**
     * An existing HyperFloat is returned as the same object, and the other tiers are converted
     * from their BigInteger.
     */
    public HyperFloat toHyperFloat() {
        if (internalValue instanceof HyperFloat h) return h;
        return HyperFloat.fromBigInteger(toBigInteger());
    }

    public AdaptiveNumber add(AdaptiveNumber other) {
        return new AdaptiveNumber(HugeMath.addWithGuard(this.internalValue, other.internalValue));
    }

    public AdaptiveNumber subtract(AdaptiveNumber other) {
        return new AdaptiveNumber(HugeMath.subtractWithGuard(this.internalValue, other.internalValue));
    }

    public AdaptiveNumber multiply(AdaptiveNumber other) {
        return new AdaptiveNumber(HugeMath.multiplyWithGuard(this.internalValue, other.internalValue));
    }

    @Override
    public int compareTo(AdaptiveNumber other) {
        return internalValue.compareTo(other.internalValue);
    }

    public boolean isZero() {
        return internalValue.isZero();
    }

    /**
     * A float tops out near 3.4e38, so HyperFloat exponents above 38 saturate. Otherwise a
     * mantissa of 2.5 with exponent 10 gives 2.5e10.
     */
    public float toFloat() {
        if (internalValue instanceof HyperFloat h) {
            if (h.getExponent().signum() > 0 && h.getExponent().compareTo(BigInteger.valueOf(38)) > 0) {
                return Float.MAX_VALUE;
            }
            return (float) (h.getMantissa() * Math.pow(10.0, h.getExponent().doubleValue()));
        } else if (internalValue instanceof BigIntegerValue b) {
            // Handle big integer to float conversion safely
            BigInteger bi = b.getValue();
            if (bi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
                return Float.MAX_VALUE;
            }
            return bi.floatValue();
        }
        // The long-to-float widening keeps 24 significant bits, so 16777217 becomes 16777216.
        return ((PrimitiveValue) internalValue).getValue();
    }

    /**
     * The tier byte chooses the keys that loadNbt reads back, and BigIntegers are stored as
     * two's-complement byte arrays.
     */
    public CompoundTag saveNbt() {
        CompoundTag tag = new CompoundTag();
        if (internalValue instanceof PrimitiveValue p) {
            tag.m_128344_("tier", (byte) 1);
            tag.m_128356_("val", p.getValue());
        } else if (internalValue instanceof BigIntegerValue b) {
            tag.m_128344_("tier", (byte) 2);
            tag.m_128382_("val", b.getValue().toByteArray());
        } else if (internalValue instanceof HyperFloat h) {
            tag.m_128344_("tier", (byte) 3);
            tag.m_128347_("mantissa", h.getMantissa());
            tag.m_128382_("exponent", h.getExponent().toByteArray());
        }
        return tag;
    }

    /**
     * When the tier check fails or the tier is unknown, the result is 0. Tier 2 is rebuilt through
     * of(BigInteger), so a value that fits a long comes back as tier 1.
     */
    public static AdaptiveNumber loadNbt(CompoundTag tag) {
        if (!tag.m_128425_("tier", 1)) return AdaptiveNumber.of(0L);
        byte tier = tag.m_128445_("tier");
        switch (tier) {
            case 1: return AdaptiveNumber.of(tag.m_128454_("val"));
            case 2: return AdaptiveNumber.of(new BigInteger(tag.m_128463_("val")));
            case 3:
                double mantissa = tag.m_128459_("mantissa");
                BigInteger exponent = new BigInteger(tag.m_128463_("exponent"));
                return ofHyperFloat(mantissa, exponent);
            default: return AdaptiveNumber.of(0L);
        }
    }

    public String toDisplayString() {
        return internalValue.toDisplayString();
    }
}
