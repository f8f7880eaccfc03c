/*
 * Defines the two health-bound expressions of the server config and caches their evaluated
 * AdaptiveNumbers. bake() re-evaluates both strings together. The getters call it lazily when they
 * are read before any config event arrives, and text that cannot be parsed is cached as 0.
 */
package com.privatro.config;

import com.privatro.util.AdaptiveNumber;
import com.privatro.util.ExpressionEvaluator;

import net.minecraftforge.common.ForgeConfigSpec;

public class PrivaTroConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> MIN_HEALTH_EXPR;
    public static final ForgeConfigSpec.ConfigValue<String> MAX_HEALTH_EXPR;

    private static AdaptiveNumber cachedMin;
    private static AdaptiveNumber cachedMax;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("Random Mob Health Configuration").push("general");

        builder.comment("Minimum health expression (e.g., '1', '2^10', '10^5')");
        MIN_HEALTH_EXPR = builder.define("minHealthExpr", "1");

        builder.comment("Maximum health expression (e.g., '2^16', '10^100')");
        // The default 2^^5 evaluates exactly to 2^65536, a number of 19,729 digits.
        MAX_HEALTH_EXPR = builder.define("maxHealthExpr", "2^^5");

        builder.pop();
        SPEC = builder.build();
    }

    public static void bake() {
        cachedMin = ExpressionEvaluator.evaluate(MIN_HEALTH_EXPR.get());
        cachedMax = ExpressionEvaluator.evaluate(MAX_HEALTH_EXPR.get());
    }

    public static AdaptiveNumber getMinHealth() {
        // A null cache means bake() has not run yet, and one call fills both fields.
        if (cachedMin == null) bake();
        return cachedMin;
    }

    public static AdaptiveNumber getMaxHealth() {
        if (cachedMax == null) bake();
        return cachedMax;
    }
}
