package com.brilezo.app.ui.screens

import androidx.compose.runtime.Composer

/**
 * Captures the screen values and callbacks once; every field is a val, so each call forwards the
 * same snapshot, and changed values need a new instance.
 */
class AuthScreenLambda12(
    val onAction: () -> Unit,
    val firstLabel: String,
    val onFirstChange: (String) -> Unit,
    val secondLabel: String,
    val onSecondChange: (String) -> Unit,
    val thirdLabel: String,
    val onThirdChange: (String) -> Unit,
    val enabled: Boolean,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val onBack: () -> Unit,
    val onSkip: () -> Unit,
    val onDismiss: () -> Unit,
    val loading: Boolean,
    val title: String,
    val subtitle: String,
    val startIndex: Int,
    val endIndex: Int,
    val maxCount: Int,
) : Function2<Composer?, Int, Unit> {

    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Each argument is named because many share the String or () -> Unit type and could be
        // swapped without a compile error. p1 and p2 pass through untouched.
        authScreenLambda12(
            onAction = onAction,
            firstLabel = firstLabel,
            onFirstChange = onFirstChange,
            secondLabel = secondLabel,
            onSecondChange = onSecondChange,
            thirdLabel = thirdLabel,
            onThirdChange = onThirdChange,
            enabled = enabled,
            onCancel = onCancel,
            onRetry = onRetry,
            onBack = onBack,
            onSkip = onSkip,
            onDismiss = onDismiss,
            loading = loading,
            title = title,
            subtitle = subtitle,
            startIndex = startIndex,
            endIndex = endIndex,
            maxCount = maxCount,
            p1 = p1,
            p2 = p2,
        )
    }
}
