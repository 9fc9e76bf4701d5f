/*
 * Suspends while animating the given scroll state to pixel offset 1000.
 */
package com.example.booknote

import androidx.compose.foundation.ScrollState

suspend fun scrollTo1000(scrollState: ScrollState) {
    scrollState.animateScrollTo(1000)
}
