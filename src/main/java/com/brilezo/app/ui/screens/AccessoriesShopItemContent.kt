/*
 * Draws one AccessoryCard for the accessory at a given list index, for use as lazy list item
 * content.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brilezo.app.data.StoreAccessory

private class AccessoriesShopItemContent(
    private val items: List<StoreAccessory>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        AccessoryCard(items[index])
    }
}
