package com.pspdfkit.internal.annotations

import androidx.collection.SparseArrayCompat
import com.pspdfkit.internal.utilities.OrderedSet

/**
 * A property map object represents additional properties that can be stored in an annotation.
 * Properties can be any object with a key. Keys are numbers, as used in PDF.
 * Note: This object only manages properties, and will not assign values automatically to the annotation.
 */

public class AnnotationPropertyMap(
    propertiesMap: SparseArrayCompat<Any> = SparseArrayCompat(),
    dirtyFields: OrderedSet<Int> = OrderedSet(DIRTY_FIELDS_INITIAL_SIZE),
    propertyChangeListener: OnPropertyChangeListener? = null,
) {

    /**
     * Called from put and reset while this map's monitor is held. removeKey never calls it.
     */
    public fun interface OnPropertyChangeListener {
        public fun onPropertyChanged(
            key: Int,
            oldValue: Any?,
            newValue: Any?,
        )
    }

    /**
     * The passed-in instances are stored as they are, so a map handed to the primary constructor
     * is changed by put and removeKey.
     */
    public val propertiesMap: SparseArrayCompat<Any> = propertiesMap

    public val dirtyFields: OrderedSet<Int> = dirtyFields

    /**
     * This flag can be used to check if any field of this object was modified, which means that the object needs to be saved.
     * It gets reset by a call to [clearModified].
     */
    private var isModified = false

    /**
     * A flag which is sent to object so it can reset modified flag in some methods.
     */
    public var isUpdatingFromNative: Boolean = false

    public var propertyChangeListener: OnPropertyChangeListener? = propertyChangeListener

    /**
     * This sets a property to the given value.
     *
     * @param key   Key value for the property
     * @param value Property object
     * @param markDirty If `true` this property type will be added to dirty keys
     */
    public fun put(key: Int, value: Any?, markDirty: Boolean = true) {
        putValueOrRemoveIfNull(key, value, markDirty)
    }

    /**
     * Sets the property to the given value, or removes the key if the value is `null`.
     *
     * @param key   Key value for the property
     * @param value Property object
     * @param markDirty If `true` this property type will be added to dirty keys
     */
    @Synchronized
    private fun putValueOrRemoveIfNull(key: Int, value: Any?, markDirty: Boolean) {
        // SparseArrayCompat returns null for a missing key, so a missing key and a null value are
        // the same. Putting null for an absent key does nothing.
        val oldValue: Any? = propertiesMap.get(key)
        // An equal value sets no dirty flag and raises no listener call.
        if (oldValue == value) {
            return
        }
        if (value == null) {
            propertiesMap.remove(key)
        } else {
            propertiesMap.put(key, value)
        }
        // While updating from native, the value is still stored but is neither marked dirty nor
        // reported.
        if (!isUpdatingFromNative && markDirty) {
            dirtyFields.add(key)
            isModified = true
            propertyChangeListener?.onPropertyChanged(key, oldValue, value)
        }
    }

    /**
     * This checks if a property with the given key exists in this map.
     *
     * @param key Key to check for
     * @return `true` if a property was found for the given key.
     */
    @Synchronized
    public fun containsKey(key: Int): Boolean = propertiesMap.get(key) != null

    /**
     * This removes a property with the given key from this map.
     *
     * @param key Key to remove
     */
    public fun removeKey(key: Int) {
        // Clears the key's dirty flag but leaves isModified as it is, so wasModified() can stay
        // true while isDirty() turns false.
        synchronized(this) {
            propertiesMap.remove(key)
            dirtyFields.remove(key)
        }
    }

    /**
     * This replaces all properties of the map with the properties from `properties`.
     *
     * @param properties The map to take values from
     * @param markDirty If `true` values from `properties` will be marked as dirty.
     */
    @Synchronized
    public fun reset(properties: AnnotationPropertyMap, markDirty: Boolean) {
        // Runs before clear() because it reads the old values. Only keys in the new map are
        // reported, so keys that only get dropped raise no call.
        compareMapsForPropertyChanges(this, properties)
        propertiesMap.clear()
        for (i in 0 until properties.propertiesMap.size()) {
            val key = properties.propertiesMap.keyAt(i)
            val value = properties.propertiesMap.valueAt(i)
            propertiesMap.put(key, value)
            // Existing dirty keys are kept. With markDirty false, clearModified below also drops
            // dirty flags set before this reset.
            if (markDirty) {
                dirtyFields.add(key)
                isModified = true
            }
        }
        if (!markDirty) {
            clearModified()
        }
    }

    private fun compareMapsForPropertyChanges(
        oldMap: AnnotationPropertyMap,
        newMap: AnnotationPropertyMap,
    ) {
        // Changes applied while updating from native are not reported.
        if (isUpdatingFromNative) {
            return
        }
        propertyChangeListener?.let { propertyChangeListener ->
            for (i in 0 until newMap.propertiesMap.size()) {
                val newKey = newMap.propertiesMap.keyAt(i)
                val newValue = newMap.propertiesMap.valueAt(i)

                val oldValue: Any? = oldMap.propertiesMap.get(newKey)
                if (oldValue != newValue) {
                    propertyChangeListener.onPropertyChanged(newKey, oldValue, newValue)
                }
            }
        }
    }

    /**
     * This returns the property at the given key or default if a property with the given key could not be found.
     *
     * @param key     Key to search for
     * @param default Default Object to return if a property could not be found.
     * @return The property object for the given key, or `default` if a property was not found.
     */
    public inline fun <reified T> get(key: Int, default: T): T {
        // The reified cast throws ClassCastException when the stored value is not a T.
        val value: Any = propertiesMap.get(key) ?: return default
        return value as T
    }

    /**
     * This returns the property at the given key as an object.
     *
     * @param key Key to search for
     * @return Object stored in the property with the given key
     */
    public inline fun <reified T> get(key: Int): T? {
        val value: Any = propertiesMap.get(key) ?: return null
        return value as T?
    }

    /**
     * Creates a copy of the properties of the provided map, without dirty flags and without a change listener.
     *
     * @param source Map that contains new values.
     */
    public constructor(source: AnnotationPropertyMap) : this(
        source.propertiesMap.clone(),
        OrderedSet(DIRTY_FIELDS_INITIAL_SIZE),
    )

    override fun toString(): String {
        return "AnnotationPropertyMap{" + propertiesToString() + "}"
    }

    private fun propertiesToString(): String {
        return propertiesMap.toString()
    }

    /**
     * Removes all dirty flags
     */
    @Synchronized
    public fun clearModified() {
        dirtyFields.clear()
        isModified = false
    }

    /**
     * Unlike wasModified(), this follows the dirty set, which removeKey can empty.
     */
    @Synchronized
    public fun isDirty(): Boolean = !dirtyFields.isEmpty()

    /**
     * Returns `true` if any property was modified since the last call to [clearModified].
     */
    @Synchronized
    public fun wasModified(): Boolean = isModified

    override fun equals(other: Any?): Boolean = equals(other, null)

    public fun equals(other: Any?, ignoreKeys: Set<Int>?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AnnotationPropertyMap) {
            return false
        }
        // Sizes are compared before ignored keys are skipped, so maps that differ only by having
        // an ignored key are unequal.
        if (propertiesMap.size() != other.propertiesMap.size()) {
            return false
        }
        for (i in 0 until propertiesMap.size()) {
            val selfKey = propertiesMap.keyAt(i)
            val selfValue = propertiesMap.valueAt(i)
            if (ignoreKeys != null && ignoreKeys.contains(selfKey)) {
                // Skip ignored properties.
                continue
            }
            // The two values must be identical or equal.
            if (selfValue !== other.propertiesMap.get(selfKey) &&
                selfValue != other.propertiesMap.get(selfKey)
            ) {
                return false
            }
        }
        return true
    }

    /**
     * SparseArrayCompat keeps keys sorted, so equal maps hash the same no matter the insertion
     * order. Example: one entry with key 2 and value hash 5 gives (0*37+2)*37+5 = 79.
     */
    override fun hashCode(): Int {
        var result = 0
        for (i in 0 until propertiesMap.size()) {
            val key = propertiesMap.keyAt(i)
            val value = propertiesMap.valueAt(i)
            result = (result * 37 + key) * 37 + value.hashCode()
        }
        return result
    }

    @PublishedApi
    internal inline fun <reified T> checkAndReturnValue(key: Int, value: Any): T {
        if (value !is T) {
            throw IllegalArgumentException("Property with key $key is not a ${T::class.simpleName}")
        }
        return value
    }

    public companion object {
        /**
         * Only the starting capacity of each dirty set. It does not limit how many keys can be
         * marked.
         */
        private const val DIRTY_FIELDS_INITIAL_SIZE = 50

        private const val LOG_PROPERTY_NAMES = false
    }
}
