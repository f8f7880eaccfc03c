/*
 * Turns a health expression into an AdaptiveNumber. tokenize splits the text into numbers,
 * parentheses and operator strings, and Parser walks them by recursive descent over a shared
 * cursor. Precedence rises from | through &, shifts, + and -, and *, / and %, to ^ and ^^ (both
 * right-associative), then unary signs, and finally numbers, arrow chains and parenthesised
 * groups. Powers and towers beyond exact BigIntegers move to the HyperFloat tier or to a fixed
 * huge value.
 */
package com.privatro.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ExpressionEvaluator {

    /**
     * Every operator shares the OP type and is told apart by its text, which match() compares.
     */
    private enum TokenType {
        NUMBER, OP, LPAREN, RPAREN
    }

    private record Token(TokenType type, String value) {
    }

    /**
     * Blank or null input gives 0 without any log. Syntax errors, a zero divisor and input that
     * ends early are all caught and give 0 after a stack trace; "2^", for example, reads past the
     * token list.
     */
    public static AdaptiveNumber evaluate(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            return AdaptiveNumber.of(0L);
        }
        try {
            List<Token> tokens = tokenize(expression);
            Parser parser = new Parser(tokens);
            return parser.parse();
        } catch (Exception e) {
            System.err.println("[PrivaTro] 数式の評価に失敗しました: " + expression);
            e.printStackTrace();
            return AdaptiveNumber.of(0L);
        }
    }

    /**
     * Tokenizing never fails: digit runs become NUMBER tokens, and any other non-space character
     * becomes an OP for the parser to reject. With no decimal point, "1.5" yields 1, "." and 5,
     * and parsing fails on the ".".
     */
    private static List<Token> tokenize(String expr) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < expr.length()) {
            char c = expr.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (Character.isDigit(c)) {
                StringBuilder sb = new StringBuilder();
                while (i < expr.length() && Character.isDigit(expr.charAt(i))) {
                    sb.append(expr.charAt(i++));
                }
                tokens.add(new Token(TokenType.NUMBER, sb.toString()));
                continue;
            }
            if (c == '(' || c == ')') {
                tokens.add(new Token(c == '(' ? TokenType.LPAREN : TokenType.RPAREN, String.valueOf(c)));
                i++;
                continue;
            }
            
            // This check comes before the generic two-character operators and the one-character
            // fallback, so "5->3" is an arrow while "5-3" is still a minus.
            if (c == '-' && i + 1 < expr.length() && expr.charAt(i+1) == '>') {
                tokens.add(new Token(TokenType.OP, "->"));
                i += 2;
                continue;
            }
            if (c == '→') {
                tokens.add(new Token(TokenType.OP, "→"));
                i++;
                continue;
            }
            if (i + 1 < expr.length()) {
                String twoChar = expr.substring(i, i + 2);
                if (twoChar.equals("<<") || twoChar.equals(">>") || twoChar.equals("^^") || twoChar.equals("↑↑")) {
                    tokens.add(new Token(TokenType.OP, twoChar));
                    i += 2;
                    continue;
                }
            }
            tokens.add(new Token(TokenType.OP, String.valueOf(c)));
            i++;
        }
        return tokens;
    }

    /**
     * pos indexes the next unread token. Each level consumes what it matches and leaves pos on the
     * first token it cannot use, for the level above to try.
     */
    private static class Parser {
        private final List<Token> tokens;
        private int pos = 0;

        Parser(List<Token> tokens) {
            this.tokens = tokens;
        }

        /**
         * Leftover tokens fail, so "2 3" is an error rather than 2.
         */
        AdaptiveNumber parse() {
            AdaptiveNumber result = parseBitwiseOr();
            if (pos < tokens.size()) {
                throw new RuntimeException("予期せぬトークン: " + tokens.get(pos).value);
            }
            return result;
        }

        /**
         * Operands become BigIntegers, and the loop makes | and & left-associative: "12 & 10 | 1"
         * is 8 | 1 = 9.
         */
        private AdaptiveNumber parseBitwiseOr() {
            AdaptiveNumber left = parseBitwiseAnd();
            while (match("|")) {
                left = AdaptiveNumber.of(left.toBigInteger().or(parseBitwiseAnd().toBigInteger()));
            }
            return left;
        }

        private AdaptiveNumber parseBitwiseAnd() {
            AdaptiveNumber left = parseShift();
            while (match("&")) {
                left = AdaptiveNumber.of(left.toBigInteger().and(parseShift().toBigInteger()));
            }
            return left;
        }

        /**
         * The shift count comes from toInt(), and shifts bind looser than + and -, so "1<<2+3" is
         * 1<<5 = 32.
         */
        private AdaptiveNumber parseShift() {
            AdaptiveNumber left = parseAddSub();
            while (true) {
                if (match("<<")) {
                    left = AdaptiveNumber.of(left.toBigInteger().shiftLeft(parseAddSub().toInt()));
                } else if (match(">>")) {
                    left = AdaptiveNumber.of(left.toBigInteger().shiftRight(parseAddSub().toInt()));
                } else break;
            }
            return left;
        }

        /**
         * The loop is left-associative: "10-3-2" is 5.
         */
        private AdaptiveNumber parseAddSub() {
            AdaptiveNumber left = parseMulDiv();
            while (true) {
                if (match("+")) {
                    left = left.add(parseMulDiv());
                } else if (match("-")) {
                    left = left.subtract(parseMulDiv());
                } else break;
            }
            return left;
        }

        /**
         * BigInteger.divide truncates toward zero and mod never returns a negative, so "7/2" is 3
         * and "-7%3" is 2. A modulus of zero or less throws, and so does a zero divisor.
         */
        private AdaptiveNumber parseMulDiv() {
            AdaptiveNumber left = parsePow();
            while (true) {
                if (match("*")) {
                    left = left.multiply(parsePow());
                } else if (match("/")) {
                    left = AdaptiveNumber.of(left.toBigInteger().divide(parsePow().toBigInteger()));
                } else if (match("%")) {
                    left = AdaptiveNumber.of(left.toBigInteger().mod(parsePow().toBigInteger()));
                } else break;
            }
            return left;
        }

        /**
         * Recursion makes both operators right-associative: "2^3^2" is 2^9 = 512, and "2^^2^2" is
         * 2^^4 = 65536. Unary minus binds tighter, so "-2^2" is 4.
         */
        private AdaptiveNumber parsePow() {
            AdaptiveNumber base = parseUnary();
            if (match("^^") || match("↑↑")) {
                AdaptiveNumber height = parsePow();
                return evaluateTetration(base, height);
            }
            if (match("^")) {
                AdaptiveNumber exp = parsePow();
                return evaluatePow(base, exp);
            }
            return base;
        }

        /**
         * Signs recurse, so "--5" is 5.
         */
        private AdaptiveNumber parseUnary() {
            if (match("-")) {
                return AdaptiveNumber.of(parseUnary().toBigInteger().negate());
            }
            if (match("+")) {
                return parseUnary();
            }
            return parsePrimary();
        }

        /**
         * A number followed by an arrow opens a Conway chain made of plain numbers. The whole
         * chain is a single primary, so "2->3->2+1" is 2^^3 + 1 = 17.
         */
        private AdaptiveNumber parsePrimary() {
            Token t = tokens.get(pos);
            if (t.type == TokenType.NUMBER) {
                pos++;
                AdaptiveNumber first = AdaptiveNumber.of(new BigInteger(t.value));
                if (match("->") || match("→")) {
                    List<AdaptiveNumber> chain = new ArrayList<>();
                    chain.add(first);
                    while (true) {
                        Token next = tokens.get(pos);
                        if (next.type == TokenType.NUMBER) {
                            pos++;
                            chain.add(AdaptiveNumber.of(new BigInteger(next.value)));
                            if (match("->") || match("→")) continue;
                        }
                        break;
                    }
                    return evaluateConwayChain(chain);
                }
                return first;
            }
            if (t.type == TokenType.LPAREN) {
                pos++;
                AdaptiveNumber val = parseBitwiseOr();
                // The pos++ inside the check consumes the ')', and "(2+3" throws here.
                if (pos >= tokens.size() || tokens.get(pos++).type != TokenType.RPAREN) throw new RuntimeException("')' がありません");
                return val;
            }
            throw new RuntimeException("不正な数式: " + t.value);
        }

        private boolean match(String op) {
            if (pos < tokens.size() && tokens.get(pos).type == TokenType.OP && tokens.get(pos).value.equals(op)) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Exponents above 10000 switch to HyperFloat, so "10^100000" is approximate while
         * "2^10000" is exact. A negative exponent makes BigInteger.pow throw, so "2^-1" evaluates
         * to 0.
         */
        private AdaptiveNumber evaluatePow(AdaptiveNumber base, AdaptiveNumber exp) {
            if (exp.compareTo(AdaptiveNumber.of(10000L)) > 0) {
                return base.toHyperFloat().pow(exp.toBigInteger());
            }
            return AdaptiveNumber.of(base.toBigInteger().pow(exp.toInt()));
        }

        /**
         * The height is read through toInt(). Heights of 0 or less give 1, and base 0 alternates:
         * 0^^2 = 0^0 = 1 and 0^^3 = 0^1 = 0.
         */
        private AdaptiveNumber evaluateTetration(AdaptiveNumber base, AdaptiveNumber height) {
            int h = height.toInt();
            if (h <= 0) return AdaptiveNumber.of(1L);
            if (h == 1) return base;
            if (base.compareTo(AdaptiveNumber.of(1)) == 0) {
                return AdaptiveNumber.of(1L);
            }
            if (base.isZero()) {
                return (h % 2 == 0) ? AdaptiveNumber.of(1L) : AdaptiveNumber.of(0L);
            }
            
            try {
                // Exact computation while each power stays under 2^24 bits
                return computeTetrationRecursive(base, h);
            } catch (Exception e) {
                // Overflow to approximate HyperFloat
                return computeTetrationApprox(base, h);
            }
        }

        /**
         * Builds the tower top-down, e.g. 3^^3 = 3^(3^3) = 3^27. Throws once a power would need
         * 2^24 bits or more: 7^^3 (2.3 million bits) is exact, while 9^^3 = 9^387420489 would not
         * finish.
         */
        private AdaptiveNumber computeTetrationRecursive(AdaptiveNumber base, int h) {
            if (h == 1) return base;
            // Every tower of six or more levels passes that bound (2^^6 = 2^65536), so it throws
            // here rather than recursing as deep as the height and overflowing the stack.
            if (h > 5) throw new ArithmeticException("Intermediate value too large");
            AdaptiveNumber sub = computeTetrationRecursive(base, h - 1);
            // sub times the base's bit length bounds the bit length of base^sub, and a product
            // over 24 bits throws. For 2^^5, sub is 65536 and 65536 x 2 = 131072 needs 18 bits, so
            // 2^65536 is built exactly.
            if (sub.toBigInteger().multiply(BigInteger.valueOf(base.toBigInteger().bitLength())).bitLength() > 24) {
                throw new ArithmeticException("Intermediate value too large");
            }
            return AdaptiveNumber.of(base.toBigInteger().pow(sub.toInt()));
        }

        private AdaptiveNumber computeTetrationApprox(AdaptiveNumber base, int h) {
            // b^^h = b^(b^^(h-1)): the tower below is built exactly and the top power is taken as
            // a HyperFloat, e.g. 10^^3 = 1.00e10000000000. A taller tower has an exponent no
            // BigInteger holds and gets the fixed huge value of an uncomputable chain.
            try {
                return base.toHyperFloat().pow(computeTetrationRecursive(base, h - 1).toBigInteger());
            } catch (ArithmeticException e) {
                return AdaptiveNumber.ofHyperFloat(1.0, BigInteger.valueOf(Long.MAX_VALUE));
            }
        }

        /**
         * Short forms are evaluated directly: "3->4" is 3^4 = 81 and "3->3->2" is 3^^3. A second
         * link of 1 gives the first number, so 5->1->7 is 5.
         */
        private AdaptiveNumber evaluateConwayChain(List<AdaptiveNumber> chain) {
            if (chain.size() == 1) return chain.get(0);
            if (chain.size() == 2) return evaluatePow(chain.get(0), chain.get(1));
            if (chain.size() == 3 && chain.get(2).compareTo(AdaptiveNumber.of(2)) == 0) {
                return evaluateTetration(chain.get(0), chain.get(1));
            }
            if (chain.get(1).compareTo(AdaptiveNumber.of(1)) == 0) {
                return chain.get(0); // Chain identity property
            }
            
            // Chains that computeConwaySafe cannot cut short end in the catch, giving mantissa 1.0
            // with exponent Long.MAX_VALUE.
            try {
                return computeConwaySafe(chain);
            } catch (Exception e) {
                // Fall back to a fixed huge value
                return AdaptiveNumber.ofHyperFloat(1.0, BigInteger.valueOf(Long.MAX_VALUE));
            }
        }

        /**
         * After trimming, "3->3->2->1" becomes 3->3->2 and re-enters evaluateConwayChain as 3^^3.
         */
        private AdaptiveNumber computeConwaySafe(List<AdaptiveNumber> chain) {
            // A link of 1 ends the chain, so 2->3->1 = 2->3 = 8, and any chain 2->2->... is 4.
            for (int i = 2; i < chain.size(); i++) {
                if (chain.get(i).compareTo(AdaptiveNumber.of(1)) == 0) return evaluateConwayChain(chain.subList(0, i));
            }
            if (chain.get(0).compareTo(AdaptiveNumber.of(2)) == 0 && chain.get(1).compareTo(AdaptiveNumber.of(2)) == 0) {
                return AdaptiveNumber.of(4);
            }
            // Longer chains are not computed exactly
            if (chain.size() >= 3 && chain.get(2).compareTo(AdaptiveNumber.of(2)) > 0) {
                throw new ArithmeticException("Conway chain value transcends exact computation");
            }
            // This is reached when the third link is 2 or less but not 1 and the first two are not
            // both 2, as in 3->3->2->5 or 3->3->0.
            throw new ArithmeticException("Unsupported chain structure");
        }
    }
}
