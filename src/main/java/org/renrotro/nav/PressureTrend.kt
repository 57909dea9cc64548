/*
 * Defines five barometric pressure trend levels, ordered from fastest rise to fastest fall, each
 * with a readable label.
 */
package org.renrotro.nav

/**
 * Represents the barometric pressure trend.
 */
enum class PressureTrend {
    RISING_FAST,
    RISING,
    STEADY,
    FALLING,
    FALLING_FAST;

    /**
     * Gives spaced, title-case labels instead of constant names; the exhaustive when means any new
     * constant needs its own branch.
     */
    override fun toString(): String {
        return when (this) {
            RISING_FAST -> "Rising Fast"
            RISING -> "Rising"
            STEADY -> "Steady"
            FALLING -> "Falling"
            FALLING_FAST -> "Falling Fast"
        }
    }
}
