package com.brilezo.app.ui.screens

import androidx.compose.runtime.Composer

/**
 * Holds one fixed set of values and callbacks. Changed text or flags require building a new
 * instance, since nothing here can be reassigned.
 */
class AuthScreenLambda18(
    val title: String,
    val onTitleChange: (String) -> Unit,
    val hint: String,
    val onHintChange: (String) -> Unit,
    val enabled: Boolean,
    val onNext: () -> Unit,
    val onPrevious: () -> Unit,
    val onSubmit: () -> Unit,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val onDismiss: () -> Unit,
    val loading: Boolean,
    val message: String,
    val detail: String,
    val startIndex: Int,
    val endIndex: Int,
) : Function2<Composer?, Int, Unit> {

    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Named arguments keep each label paired with its own change callback, because positional
        // passing of same-typed parameters could swap them silently.
        authScreenLambda18(
            title = title,
            onTitleChange = onTitleChange,
            hint = hint,
            onHintChange = onHintChange,
            enabled = enabled,
            onNext = onNext,
            onPrevious = onPrevious,
            onSubmit = onSubmit,
            onCancel = onCancel,
            onRetry = onRetry,
            onDismiss = onDismiss,
            loading = loading,
            message = message,
            detail = detail,
            startIndex = startIndex,
            endIndex = endIndex,
            p1 = p1,
            p2 = p2,
        )
    }
}
