package com.brilezo.app.ui.screens

/**
 * Declaration order fixes each ordinal, from LOGIN at 0 to NEW_PASSWORD at 4.
 */
enum class AuthStep {
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD,
    VERIFY_OTP,
    NEW_PASSWORD
}
