/*
 * Gives null for every bundle, so it fits any (StoreBundle) -> Any? slot.
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.StoreBundle

private object BundlesNullKey : (StoreBundle) -> Nothing? {
    override fun invoke(item: StoreBundle): Nothing? = null
}
