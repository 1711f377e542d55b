package com.pspdfkit.internal.contentediting.configuration

/**
 * Type-safe map of properties used by content editor UI. The [ContentEditingConfigurationKey] companion object defines all available options.
 */
internal class ContentEditingConfigurationMap {
    private val properties: HashMap<ContentEditingConfigurationKey<*>, Any> = HashMap<ContentEditingConfigurationKey<*>, Any>()

    /**
     * Returns defaultValue only when the key was never put, since stored values cannot be null.
     */
    operator fun <T : Any> get(key: ContentEditingConfigurationKey<T>, defaultValue: T): T {
        val value = properties[key] ?: return defaultValue
        return key.cast(value)
    }

    /**
     * Binding the value's type to the key's T is what lets get cast without checks. Returns this
     * so puts can be chained.
     */
    fun <T : Any> put(key: ContentEditingConfigurationKey<T>, value: T): ContentEditingConfigurationMap {
        properties[key] = value
        return this
    }

    operator fun <T : Any> get(key: ContentEditingConfigurationKey<T>): T? {
        val value = properties[key] ?: return null
        return key.cast(value)
    }
}
