package com.privatro.util;

import java.math.BigInteger;

/**
 * Holds integers of any size. AdaptiveNumber.of(BigInteger) only picks this type for values of 64
 * or more bits.
 */
public class BigIntegerValue implements HugeNumber {
    private final BigInteger value;

    public BigIntegerValue(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    /**
     * Arithmetic is delegated to HugeMath, which chooses the result representation.
     */
    @Override
    public HugeNumber add(HugeNumber o) {
        return HugeMath.add(this, o);
    }

    @Override
    public HugeNumber subtract(HugeNumber o) {
        return HugeMath.subtract(this, o);
    }

    @Override
    public HugeNumber multiply(HugeNumber o) {
        return HugeMath.multiply(this, o);
    }

    @Override
    public int compareTo(HugeNumber o) {
        // Comparison goes through the other operand's toBigInteger, so any HugeNumber but a
        // HyperFloat, which has none and compares from its side, is compared as an exact integer.
        if (o instanceof HyperFloat) return -o.compareTo(this);
        return value.compareTo(o.toBigInteger());
    }

    @Override
    public boolean isZero() {
        return value.signum() == 0;
    }

    @Override
    public String toDisplayString() {
        return value.toString();
    }

    @Override
    public BigInteger toBigInteger() {
        return value;
    }
}
