package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.brilezo.app.data.StoreSkin

/**
 * Grid item content for the inventory: shows the skin at the given index as an [InventorySkinCard].
 */
class ItemContent(private val items: List<StoreSkin>) {
    /**
     * The receiver scope arrives as the first parameter and is unused here; index must lie within
     * items.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) { InventorySkinCard(items[index]) }
}
