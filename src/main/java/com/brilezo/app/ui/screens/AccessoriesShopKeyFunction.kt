/*
 * Maps a list index to the key of the accessory stored at that index.
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.StoreAccessory

private class AccessoriesShopKeyFunction(
    private val key: (StoreAccessory) -> Any,
    private val items: List<StoreAccessory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
