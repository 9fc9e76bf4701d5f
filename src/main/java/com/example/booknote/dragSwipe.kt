/*
 * Shifts offsetX by a drag delta with no animation, clamped to the range from -buttonWidthPx to 0.
 */
package com.example.booknote

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun dragSwipe(offsetX: Animatable<Float, AnimationVector1D>, dragAmount: Float, buttonWidthPx: Float) {
    val newValue = (offsetX.value + dragAmount).coerceIn(-buttonWidthPx, 0f)
    offsetX.snapTo(newValue)
}
