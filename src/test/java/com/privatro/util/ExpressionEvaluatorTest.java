/*
 * Pins down ExpressionEvaluator through display strings: precedence from | down to ^,
 * right-associative powers, tetration written ^^ or ↑↑, chained arrows written -> or →, and 0 for
 * input it cannot evaluate. Results past the exact bound come back as hyper floats, shown as a
 * three-digit mantissa with a decimal exponent. The timeouts stop those huge cases from hanging
 * the run.
 */
package com.privatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ExpressionEvaluatorTest {

    private static String eval(String expression) {
        return ExpressionEvaluator.evaluate(expression).toDisplayString();
    }

    @Test
    void precedenceFromOrDownToPower() {
        // | binds loosest: 1&2 = 0, then 4|0 = 4.
        assertEquals("4", eval("4|1&2"));
        // << binds tighter than &: 1<<2 = 4, and 6&4 = 4.
        assertEquals("4", eval("6&1<<2"));
        // + binds tighter than <<, so this is 1<<3 = 8.
        assertEquals("8", eval("1<<1+2"));
        assertEquals("3", eval("10-4-3"));
        assertEquals("14", eval("2+3*4"));
        assertEquals("18", eval("2*3^2"));
        // Division truncates toward zero (-3.5 gives -3), yet -7%3 below gives 2, not -1.
        assertEquals("-3", eval("-7/2"));
        assertEquals("2", eval("-7%3"));
        assertEquals("20", eval("(2+3)*4"));
    }

    @Test
    void powersAreRightAssociativeAndUnaryMinusBindsTighter() {
        // Right-associative: 2^(3^2) = 2^9 = 512, not (2^3)^2 = 64.
        assertEquals("512", eval("2^3^2"));
        // 2^^2 = 4, so this is 2^^4 = 2^2^2^2 = 65536.
        assertEquals("65536", eval("2^^2^^2"));
        assertEquals("16", eval("2↑↑3"));
        // Unary minus applies before ^, so this is (-2)^2.
        assertEquals("4", eval("-2^2"));
        BigInteger tower = ExpressionEvaluator.evaluate("2^^5").toBigInteger();
        // 2^^5 = 2^65536, which has 65537 bits and is still held exactly.
        assertEquals(65537, tower.bitLength());
        assertEquals(BigInteger.TWO.pow(65536), tower);
        // a->b->2 is a^^b, so this is 3^^3 = 3^27 = 7625597484987.
        assertEquals("7625597484987", eval("3->3->2"));
        assertEquals("7625597484987", eval("3→3→2"));
    }

    @Test
    void chainsStopAtALinkOfOneAndTwoTwosGiveFour() {
        // A trailing ->1 link is dropped, so this is 2->3 = 2^3 = 8.
        assertEquals("8", eval("2->3->1"));
        assertEquals("4", eval("2->2->3"));
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void towersPastTheExactBoundGetTheirDecimalExponent() {
        // 10^^3 = 10^(10^10), so its decimal exponent is exactly 10^10.
        assertEquals("1.00e10000000000", eval("10^^3"));
        assertEquals("4.28e369693099", eval("9^^3"));
        // This tower is expected to show Long.MAX_VALUE as its exponent.
        assertEquals("1.00e9223372036854775807", eval("2^^100000"));
    }

    @Test
    void failingInputGivesZero() {
        assertEquals("0", eval("2+"));
        assertEquals("0", eval("(2"));
        // A decimal literal is not accepted, and like division by zero or blank input, it gives 0.
        assertEquals("0", eval("1.5"));
        assertEquals("0", eval("1/0"));
        assertEquals("0", eval(" "));
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void largeExponentsGiveHyperFloatsWithTheirDecimalExponent() {
        assertEquals("1.00e20000", eval("10^20000"));
        // log10(2^20000) = 20000·0.30103 ≈ 6020.6, so the mantissa is 10^0.6 ≈ 3.98.
        assertEquals("3.98e6020", eval("2^20000"));
        // A negative base keeps its sign under an odd exponent.
        assertEquals("-1.00e0", eval("(-1)^20001"));
        assertEquals("0", eval("0^20001"));
        // log10(2)·10^400 begins 3010299956639811..., so only the leading digits of the exponent
        // are checked.
        assertTrue(eval("2^(10^400)").startsWith("1.00e3010299956639811"));
        // fromBigInteger uses the same form even for small values: 8 becomes 8.00e0.
        assertEquals("8.00e0", HyperFloat.fromBigInteger(BigInteger.valueOf(8)).toDisplayString());
        assertEquals("1.00e1", HyperFloat.fromBigInteger(BigInteger.TEN).toDisplayString());
        // 12345 is shown to three significant digits, as 1.23e4.
        assertEquals("1.23e4", HyperFloat.fromBigInteger(BigInteger.valueOf(12345)).toDisplayString());
        // 2^65536, the value of 2^^5, has a decimal exponent of 19728.
        assertEquals("2.00e19728", HyperFloat.fromBigInteger(BigInteger.TWO.pow(65536)).toDisplayString());
    }
}
