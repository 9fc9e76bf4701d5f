/*
 * Dips deleteScale to 0.8 for 100 ms as a press pulse, then eases offsetX back to 0 over 300 ms
 * before invoking onDelete.
 */
package com.example.booknote

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun deleteAnimation(offsetX: Animatable<Float, AnimationVector1D>, onDelete: () -> Unit, deleteScale: MutableState<Float>) {
    deleteScale.value = 0.8f
    delay(100)
    deleteScale.value = 1f
    offsetX.animateTo(0f, animationSpec = tween(300, easing = FastOutSlowInEasing))
    // If the coroutine is cancelled during the slide, animateTo throws and this call is skipped.
    onDelete()
}
