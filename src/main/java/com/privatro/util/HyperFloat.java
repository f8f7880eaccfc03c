package com.privatro.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Value is mantissa × 10^exponent, and the exponent is unbounded. The constructor does not
 * normalize the mantissa.
 */
public class HyperFloat implements HugeNumber {

    private final double mantissa;
    private final BigInteger exponent;

    public HyperFloat(double mantissa, BigInteger exponent) {
        this.mantissa = mantissa;
        this.exponent = exponent;
    }

    public double getMantissa() {
        return mantissa;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    @Override public HugeNumber add(HugeNumber o) { return HugeMath.add(this, o); }
    @Override public HugeNumber subtract(HugeNumber o) { return HugeMath.subtract(this, o); }
    @Override public HugeNumber multiply(HugeNumber o) { return HugeMath.multiply(this, o); }

    @Override
    public int compareTo(HugeNumber o) {
        // Another tier is taken in this form first, so exponents are compared with exponents.
        HyperFloat other = HugeMath.toHyperFloat(o);
        int expCmp = this.exponent.compareTo(other.exponent);
        // Exponent decides the order. The mantissa only breaks ties.
        if (expCmp != 0) return expCmp;
        return Double.compare(this.mantissa, other.mantissa);
    }

    @Override
    public boolean isZero() {
        // Any value with a mantissa of 0.0 counts as zero, whatever its exponent.
        return this.mantissa == 0.0;
    }

    @Override
    public String toDisplayString() {
        if (this.mantissa == 0.0) return "0";
        // Locale.US keeps "." as the decimal separator. For example, mantissa 1.2345 with exponent
        // 12 prints "1.23e12".
        return String.format(Locale.US, "%.2fe%d", this.mantissa, this.exponent);
    }

    @Override
    public BigInteger toBigInteger() {
        throw new UnsupportedOperationException("HyperFloat cannot be accurately converted to BigInteger.");
    }

    public AdaptiveNumber pow(BigInteger exp) {
        // (m × 10^e)^k = m^k × 10^(e·k). m^k leaves double range (2^20000), so it is taken as
        // 10^(k·log10|m|), negative for a negative m and odd k: the whole part of that logarithm
        // joins the exponent and the fraction stays in the mantissa, so 5e2 squared gives 2.5e5.
        // The product is taken in BigDecimal, as it leaves double range once k passes about 1e308.
        // A zero mantissa has no logarithm and stays 0. The loops below mend rounding at the edges.
        if (this.mantissa == 0) return AdaptiveNumber.ofHyperFloat(this.mantissa, this.exponent.multiply(exp));
        BigDecimal log = new BigDecimal(exp).multiply(new BigDecimal(Math.log10(Math.abs(this.mantissa))));
        BigInteger whole = log.setScale(0, RoundingMode.FLOOR).toBigInteger();
        double newMantissa = Math.copySign(Math.pow(10.0, log.subtract(new BigDecimal(whole)).doubleValue()), exp.testBit(0) ? this.mantissa : 1.0);
        BigInteger newExponent = this.exponent.multiply(exp).add(whole);
        int expAdj = 0;
        while (newMantissa >= 10.0) { newMantissa /= 10.0; expAdj++; }
        // The > 0 check leaves a zero mantissa unchanged.
        while (newMantissa < 1.0 && newMantissa > 0) { newMantissa *= 10.0; expAdj--; }
        return AdaptiveNumber.ofHyperFloat(newMantissa, newExponent.add(BigInteger.valueOf(expAdj)));
    }

    public static HyperFloat fromBigInteger(BigInteger value) {
        if (value.signum() == 0) return new HyperFloat(0, BigInteger.ZERO);
        // Rounded to 16 significant decimal digits: value = unscaled × 10^-scale, and the
        // exponent is that of its leading digit.
        BigDecimal decimal = new BigDecimal(value, MathContext.DECIMAL64);
        int exponent = decimal.precision() - decimal.scale() - 1;
        return new HyperFloat(decimal.scaleByPowerOfTen(-exponent).doubleValue(), BigInteger.valueOf(exponent));
    }
    
}
