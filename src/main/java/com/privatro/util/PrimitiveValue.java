package com.privatro.util;

import java.math.BigInteger;

/**
 * Wraps a long. HugeMath promotes to BigIntegerValue when add or subtract overflows.
 */
public class PrimitiveValue implements HugeNumber {
    
    private final long value;

    public PrimitiveValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override public HugeNumber add(HugeNumber o) { return HugeMath.add(this, o); }
    @Override public HugeNumber subtract(HugeNumber o) { return HugeMath.subtract(this, o); }
    @Override public HugeNumber multiply(HugeNumber o) { return HugeMath.multiply(this, o); }

    @Override
    public int compareTo(HugeNumber o) {
        // Compares through BigInteger, so comparison against any operand with a BigInteger form is
        // exact. A HyperFloat has none and compares from its side.
        if (o instanceof HyperFloat) return -o.compareTo(this);
        return BigInteger.valueOf(this.value).compareTo(o.toBigInteger());
    }

    @Override
    public boolean isZero() {
        return this.value == 0;
    }

    @Override
    public String toDisplayString() {
        return String.valueOf(this.value);
    }

    @Override
    public BigInteger toBigInteger() {
        return BigInteger.valueOf(this.value);
    }
    
}
