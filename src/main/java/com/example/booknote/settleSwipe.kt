package com.example.booknote

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun settleSwipe(offsetX: Animatable<Float, AnimationVector1D>, buttonWidthPx: Float) {
    // Open fully once dragged past half the button width, otherwise snap back closed
    val shouldOpen = offsetX.value < -buttonWidthPx / 2f
    // With buttonWidthPx 120, an offset of -70 opens to -120 and -50 closes to 0. Exactly -60 also
    // closes.
    if (shouldOpen) {
        offsetX.animateTo(targetValue = -buttonWidthPx, animationSpec = spring(dampingRatio = 0.65f, stiffness = 300f))
    } else {
        offsetX.animateTo(targetValue = 0f, animationSpec = spring(dampingRatio = 0.65f, stiffness = 300f))
    }
}
