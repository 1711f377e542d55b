package com.pspdfkit.internal.contentediting.configuration

/**
 * A type-safe definition of supported content editor UI configuration keys.
 */
internal class ContentEditingConfigurationKey<T> private constructor() {
    /**
     * Unchecked cast. It holds because values only enter the map through a put whose value type
     * matches the key's T.
     */
    fun cast(value: Any): T = value as T

    /**
     * Keys compare by identity, and the private constructor means these instances are the only
     * keys.
     */
    companion object {
        val CUSTOM_COLOR_PICKER_ENABLED = ContentEditingConfigurationKey<Boolean>()
        val DEFAULT_FILL_COLOR = ContentEditingConfigurationKey<Int>()
        val AVAILABLE_FILL_COLORS = ContentEditingConfigurationKey<List<Int>>()
    }
}
