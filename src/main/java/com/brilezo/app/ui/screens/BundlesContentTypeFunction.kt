/*
 * Turns a per-bundle content-type function into an index-based one by reading the bundle at
 * items[index].
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.StoreBundle

private class BundlesContentTypeFunction(
    private val contentType: (StoreBundle) -> Any?,
    private val items: List<StoreBundle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
