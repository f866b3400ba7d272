package com.brilezo.app.ui.screens

// Default per-item value for lazy list items: none.
val NoKey: (Any) -> Any? = { null }
