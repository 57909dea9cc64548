// Stand-in for MapLibre style expressions (evaluated by the native renderer, which cannot run under
// Robolectric): an expression only keeps its operator and arguments.
package org.maplibre.android.style.expressions

// An object, not a class with a companion, because Kotlin imports members only from objects and
// the app imports `Expression.get`. The expressions themselves are Expression.Value.
object Expression {
    /** One expression: its operator and arguments. */
    class Value(val operator: String, vararg arguments: Any) {
        val arguments: List<Any> = arguments.toList()
    }

    /** One input/output pair of an interpolate expression. */
    class Stop(val input: Any, val output: Any)

    @JvmStatic fun get(key: String): Value = Value("get", key)

    @JvmStatic fun linear(): Value = Value("linear")

    @JvmStatic fun stop(input: Number, output: Number): Stop = Stop(input, output)

    @JvmStatic fun interpolate(interpolation: Value, number: Value, vararg stops: Stop): Value =
        Value("interpolate", interpolation, number, *stops)
}
