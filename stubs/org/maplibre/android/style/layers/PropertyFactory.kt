// Stand-in for the MapLibre layer property factory (the real renderer cannot run under Robolectric):
// each function names its value as the MapLibre style spec does. Only the properties the app sets.
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression

object PropertyFactory {
    @JvmStatic fun visibility(value: String): PropertyValue<String> = PropertyValue("visibility", value)

    /**
     * circleColor and circleStrokeColor keep the given int, so getProperty returns an Int.
     * MapLibre's factory stores colours as rgba strings instead.
     */
    @JvmStatic fun circleColor(value: Int): PropertyValue<Int> = PropertyValue("circle-color", value)
    @JvmStatic fun circleOpacity(value: Float): PropertyValue<Float> = PropertyValue("circle-opacity", value)
    @JvmStatic fun circleStrokeWidth(value: Float): PropertyValue<Float> = PropertyValue("circle-stroke-width", value)
    @JvmStatic fun circleStrokeColor(value: Int): PropertyValue<Int> = PropertyValue("circle-stroke-color", value)

    @JvmStatic fun iconImage(value: String): PropertyValue<String> = PropertyValue("icon-image", value)
    @JvmStatic fun iconAllowOverlap(value: Boolean): PropertyValue<Boolean> = PropertyValue("icon-allow-overlap", value)
    @JvmStatic fun iconIgnorePlacement(value: Boolean): PropertyValue<Boolean> = PropertyValue("icon-ignore-placement", value)
    @JvmStatic fun iconRotationAlignment(value: String): PropertyValue<String> = PropertyValue("icon-rotation-alignment", value)
    @JvmStatic fun iconRotate(value: Expression.Value): PropertyValue<Expression.Value> = PropertyValue("icon-rotate", value)
    @JvmStatic fun iconSize(value: Expression.Value): PropertyValue<Expression.Value> = PropertyValue("icon-size", value)
    @JvmStatic fun iconColor(value: Expression.Value): PropertyValue<Expression.Value> = PropertyValue("icon-color", value)
}
