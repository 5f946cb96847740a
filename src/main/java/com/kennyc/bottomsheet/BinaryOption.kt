package com.kennyc.bottomsheet

/**
 * Two-option bottom sheet data: a title and two labels.
 */
data class BinaryOption(
    val title: String,
    val firstLabel: String,
    val secondLabel: String
)
