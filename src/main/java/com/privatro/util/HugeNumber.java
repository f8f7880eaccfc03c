/*
 * Shared contract for number tiers, whose shown implementations pass arithmetic to HugeMath, which
 * chooses the result's tier.
 */
package com.privatro.util;

import java.math.BigInteger;

public interface HugeNumber {

    HugeNumber add(HugeNumber other);
    
    HugeNumber subtract(HugeNumber other);

    HugeNumber multiply(HugeNumber other);

    int compareTo(HugeNumber other);

    boolean isZero();

    String toDisplayString();

    /**
     * HyperFloat throws UnsupportedOperationException here, so HugeMath checks for a HyperFloat
     * before calling this.
     */
    BigInteger toBigInteger();

}
