package com.privatro.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.math.BigInteger;

/**
 * Static helpers for HugeNumber arithmetic. The *WithGuard methods switch to HyperFloat when the
 * heap is nearly full.
 */
public class HugeMath {

    private static final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
    private static final double SAFE_HEAP_RATIO = 0.15;

    public static boolean ALLOW_FORCED_GC = false;

    public static boolean isMemoryCritical() {
        MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
        // getMax() is negative when the heap has no defined limit, so Runtime.maxMemory() is used
        // instead.
        long max = heapUsage.getMax() > 0 ? heapUsage.getMax() : Runtime.getRuntime().maxMemory();
        long available = max - heapUsage.getUsed();
        // The heap counts as critical below 15% free. For example, with a 1000 MB max the
        // threshold is 150 MB.
        long threshold = (long)(max * SAFE_HEAP_RATIO);
        
        // A forced GC runs only when ALLOW_FORCED_GC is set. Usage is then measured again, but max
        // is not.
        if(available < threshold && ALLOW_FORCED_GC) {
            System.gc();
            heapUsage = memoryBean.getHeapMemoryUsage();
            available = max - heapUsage.getUsed();
            return available < threshold;
        }

        return available < threshold;
    }

    public static HugeNumber addWithGuard(HugeNumber a, HugeNumber b) {
        // Under memory pressure both operands are converted to HyperFloat, unless a already is
        // one. b goes as it is: the HyperFloat path converts it, or takes it when it already is one.
        if(isMemoryCritical() && !(a instanceof HyperFloat)) {
            return HyperFloat.fromBigInteger(a.toBigInteger()).add(b);
        }
        return a.add(b);
    }

    public static HugeNumber subtractWithGuard(HugeNumber a, HugeNumber b) {
        if(isMemoryCritical() && !(a instanceof HyperFloat)) {
            return HyperFloat.fromBigInteger(a.toBigInteger()).subtract(b);
        }
        return a.subtract(b);
    }

    public static HugeNumber multiplyWithGuard(HugeNumber a, HugeNumber b) {
        if(isMemoryCritical() && !(a instanceof HyperFloat)) {
            return HyperFloat.fromBigInteger(a.toBigInteger()).multiply(b);
        }
        return a.multiply(b);
    }

    // A HyperFloat is taken as it is, and any other tier through its exact integer.
    static HyperFloat toHyperFloat(HugeNumber n) {
        return n instanceof HyperFloat h ? h : HyperFloat.fromBigInteger(n.toBigInteger());
    }

    static HugeNumber add(HugeNumber a, HugeNumber b) {
        if(a instanceof PrimitiveValue && b instanceof PrimitiveValue) {
            try {
                // addExact throws on long overflow, which promotes the result to BigIntegerValue.
                // For example, Long.MAX_VALUE + 1 becomes BigIntegerValue.
                return new PrimitiveValue(Math.addExact(((PrimitiveValue) a).getValue(), ((PrimitiveValue) b).getValue()));
            } catch(ArithmeticException e) {
                return new BigIntegerValue(a.toBigInteger().add(b.toBigInteger()));
            }
        }
        // A HyperFloat has no BigInteger form, so a pair with one is added as two HyperFloats: the
        // mantissa with the smaller exponent is scaled to the larger, so 5e3 + 5e2 = 5.5e3, and the
        // sum is normalized back to [1, 10).
        if(a instanceof HyperFloat || b instanceof HyperFloat) {
            HyperFloat ha = toHyperFloat(a);
            HyperFloat hb = toHyperFloat(b);
            if(ha.getExponent().compareTo(hb.getExponent()) < 0) {
                HyperFloat temp = ha;
                ha = hb;
                hb = temp;
            }
            BigInteger e = ha.getExponent();
            double m = ha.getMantissa() + hb.getMantissa() / Math.pow(10.0, e.subtract(hb.getExponent()).doubleValue());
            while(Math.abs(m) >= 10.0) { m /= 10.0; e = e.add(BigInteger.ONE); }
            while(m != 0 && Math.abs(m) < 1.0) { m *= 10.0; e = e.subtract(BigInteger.ONE); }
            return new HyperFloat(m, e);
        }
        return new BigIntegerValue(a.toBigInteger().add(b.toBigInteger()));
    }

    static HugeNumber subtract(HugeNumber a, HugeNumber b) {
        if(a instanceof PrimitiveValue && b instanceof PrimitiveValue) {
            try {
                return new PrimitiveValue(Math.subtractExact(((PrimitiveValue) a).getValue(), ((PrimitiveValue) b).getValue()));
            } catch(ArithmeticException e) {
                return new BigIntegerValue(a.toBigInteger().subtract(b.toBigInteger()));
            }
        }
        // With a HyperFloat operand, b is negated and added on the HyperFloat path.
        if(a instanceof HyperFloat || b instanceof HyperFloat) {
            HyperFloat hb = toHyperFloat(b);
            return add(a, new HyperFloat(-hb.getMantissa(), hb.getExponent()));
        }
        return new BigIntegerValue(a.toBigInteger().subtract(b.toBigInteger()));
    }

    static HugeNumber multiply(HugeNumber a, HugeNumber b) {
        if(a instanceof HyperFloat && b instanceof HyperFloat) {
            HyperFloat ha = (HyperFloat) a;
            HyperFloat hb = (HyperFloat) b;
            double m = ha.getMantissa() * hb.getMantissa();
            BigInteger e = ha.getExponent().add(hb.getExponent());
            // Mantissas in [1, 10) multiply to a value in [1, 100), so one division by 10
            // normalizes it. For example, 5e3 × 4e2 = 20e5, which becomes 2.0e6.
            if(m >= 10.0) {
                m /= 10.0;
                e = e.add(BigInteger.ONE);
            }
            return new HyperFloat(m, e);
        }
        // A mixed pair converts the non-HyperFloat side and uses the HyperFloat path.
        if(a instanceof HyperFloat || b instanceof HyperFloat) {
            HyperFloat ha = toHyperFloat(a);
            HyperFloat hb = toHyperFloat(b);
            return ha.multiply(hb);
        }
        return new BigIntegerValue(a.toBigInteger().multiply(b.toBigInteger()));
    }

}
