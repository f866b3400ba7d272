/*
 * Maps a list index to the key of the bundle stored at that index.
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.StoreBundle

private class BundlesKeyFunction(
    private val key: (StoreBundle) -> Any,
    private val items: List<StoreBundle>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
