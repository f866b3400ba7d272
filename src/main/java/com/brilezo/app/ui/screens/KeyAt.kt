/*
 * Turns a per-item key function into a non-null key lookup by index.
 */
package com.brilezo.app.ui.screens

class KeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) {
    operator fun invoke(index: Int): Any = key(items[index])
}
