/*
 * Holds two composable lambdas, a shop heading drawn in a box and a locked-rank row for a lazy
 * list, each built once in a singleton so every use shares one instance.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brilezo.app.R
import com.brilezo.app.ui.C
import com.brilezo.app.ui.MonoText

// Shared composable lambdas used by the shop screen.
@Suppress("UNCHECKED_CAST")
internal object ShopScreenLabels {
  /**
   * Typed as Function3 because a composable lambda with one receiver parameter also takes the
   * Composer and an Int of change flags; the cast is unchecked, hence the suppression.
   */
  internal val shopTitle: Function3<BoxScope, Composer, Int, Unit> = composableLambdaInstance(
      -68403753, false, @Composable { _: BoxScope ->
    Text(
      text = stringResource(R.string.shop),
      style = MaterialTheme.typography.headlineMedium
    )
  }) as Function3<BoxScope, Composer, Int, Unit>

  /**
   * Pairs the rank caption with the locked text as its value.
   */
  internal val lockedRankRow: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      930983073, false, @Composable { _: LazyItemScope ->
    LabelValue(
      label = stringResource(R.string.rank),
      value = stringResource(R.string.rank_locked)
    )
  }) as Function3<LazyItemScope, Composer, Int, Unit>
}

/** A caption and its value on one line, the caption on the left. */
@Composable
private fun LabelValue(label: String, value: String) {
  // Full width with SpaceBetween pushes the caption to the left edge and the value to the right.
  Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
    MonoText(label)
    Text(value, color = C.paper)
  }
}
