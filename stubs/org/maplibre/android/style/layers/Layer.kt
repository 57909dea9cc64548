// Stand-in for the MapLibre style layers (the real ones live in the native renderer, which cannot run
// under Robolectric): each layer keeps its source id and the properties it was given, by name.
package org.maplibre.android.style.layers

/** One layer property: its style-spec name (e.g. "icon-image") and its value. */
class PropertyValue<T>(val name: String, val value: T)

object Property {
    const val VISIBLE = "visible"
    const val NONE = "none"
}

open class Layer(val id: String) {
    private val values = LinkedHashMap<String, Any?>()

    /** A later value for a style-spec name replaces an earlier one. */
    fun setProperties(vararg properties: PropertyValue<*>) {
        for (property in properties) values[property.name] = property.value
    }

    /** The value given for a style-spec name such as "icon-image", or null if never set. */
    fun getProperty(name: String): Any? = values[name]

    /** Property.VISIBLE or Property.NONE; visible until set otherwise. */
    val visibility: String get() = values["visibility"] as? String ?: Property.VISIBLE
}

class SymbolLayer(id: String, val sourceId: String) : Layer(id) {
    fun withProperties(vararg properties: PropertyValue<*>): SymbolLayer = apply { setProperties(*properties) }
}

class CircleLayer(id: String, val sourceId: String) : Layer(id) {
    fun withProperties(vararg properties: PropertyValue<*>): CircleLayer = apply { setProperties(*properties) }
}

class RasterLayer(id: String, val sourceId: String) : Layer(id)
