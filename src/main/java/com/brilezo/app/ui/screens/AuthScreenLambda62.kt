package com.brilezo.app.ui.screens

import androidx.compose.runtime.Composer

/**
 * Has the (Composer?, Int) composable-lambda shape. Values are fixed at construction, so it must
 * be rebuilt when the text or the flags change.
 */
class AuthScreenLambda62(
    val onBack: () -> Unit,
    val title: String,
    val onTitleChange: (String) -> Unit,
    val hint: String,
    val onHintChange: (String) -> Unit,
    val enabled: Boolean,
    val onNext: () -> Unit,
    val loading: Boolean,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val visible: Boolean,
    val message: String,
    val startIndex: Int,
    val endIndex: Int,
) : Function2<Composer?, Int, Unit> {

    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // p1 and p2 are forwarded unchanged after the captured fields.
        authScreenLambda62(
            onBack = onBack,
            title = title,
            onTitleChange = onTitleChange,
            hint = hint,
            onHintChange = onHintChange,
            enabled = enabled,
            onNext = onNext,
            loading = loading,
            onCancel = onCancel,
            onRetry = onRetry,
            visible = visible,
            message = message,
            startIndex = startIndex,
            endIndex = endIndex,
            p1 = p1,
            p2 = p2,
        )
    }
}
