/*
 * Turns a per-accessory content-type function into an index-based one by looking up items[index]
 * first.
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.StoreAccessory

private class AccessoriesShopContentTypeFunction(
    private val contentType: (StoreAccessory) -> Any?,
    private val items: List<StoreAccessory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
