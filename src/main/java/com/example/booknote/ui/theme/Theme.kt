/*
 * Builds a Material 3 color scheme from values read through ThemeStore, then wraps the content in
 * MaterialTheme with the shared Typography. When the dynamic-color flag is set, the platform's
 * dynamic light or dark scheme is used and the stored colors play no part. Otherwise a light or
 * dark scheme is assembled from the stored primary and secondary colors, plus containers and
 * surfaces derived from the primary by fixed linear blends of each channel.
 */
package com.example.booknote.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.example.booknote.ThemeStore

/**
 * darkTheme defaults to the system setting, and a caller can pass a value to force light or dark.
 */
@Composable
fun BookNoteTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // ThemeStore is read with the current Context each time this function composes.
    val useDynamicColor = ThemeStore.isUseDynamicColor(context)
    val primaryColor = ThemeStore.getPrimaryColor(context)
    val secondaryColor = ThemeStore.getSecondaryColor(context)

    // 派生颜色处理
    val lightContainer = Color(
        red = primaryColor.red * 0.25f + 0.75f,
        green = primaryColor.green * 0.25f + 0.75f,
        blue = primaryColor.blue * 0.25f + 0.75f
    )
    // Each derived color blends every primary channel toward a fixed value and ignores its alpha,
    // so results stay within 0..1; for red 0.4, lightContainer gives 0.85 and this gives 0.29.
    val darkContainer = Color(
        red = primaryColor.red * 0.35f + 0.15f,
        green = primaryColor.green * 0.35f + 0.15f,
        blue = primaryColor.blue * 0.35f + 0.15f
    )
    // Light surfaces stay near white: for red 0.4 the surface gets 0.4*0.08+0.92 = 0.952 and the
    // variant gets 0.4*0.15+0.85 = 0.91.
    val lightSurface = Color(
        red = primaryColor.red * 0.08f + 0.92f,
        green = primaryColor.green * 0.08f + 0.92f,
        blue = primaryColor.blue * 0.08f + 0.92f
    )
    val lightSurfaceVariant = Color(
        red = primaryColor.red * 0.15f + 0.85f,
        green = primaryColor.green * 0.15f + 0.85f,
        blue = primaryColor.blue * 0.15f + 0.85f
    )
    // Dark surfaces stay near black: for red 0.4 the surface gets 0.4*0.12+0.08 = 0.128 and the
    // variant gets 0.4*0.25+0.1 = 0.2.
    val darkSurface = Color(
        red = primaryColor.red * 0.12f + 0.08f,
        green = primaryColor.green * 0.12f + 0.08f,
        blue = primaryColor.blue * 0.12f + 0.08f
    )
    val darkSurfaceVariant = Color(
        red = primaryColor.red * 0.25f + 0.1f,
        green = primaryColor.green * 0.25f + 0.1f,
        blue = primaryColor.blue * 0.25f + 0.1f
    )

    // Branches are checked in order, so the dynamic-color flag takes precedence over darkTheme
    // when picking between the custom schemes.
    val colorScheme = when {
        useDynamicColor -> {
            // In this branch the scheme comes from the platform through the Context, and the
            // colors derived above are computed but not applied.
            if (darkTheme) dynamicDarkColorScheme(context)
            else dynamicLightColorScheme(context)
        }
        // The dark scheme uses darkContainer for both containers with white text, the light
        // scheme lightContainer with black text.
        darkTheme -> darkColorScheme(
            primary = primaryColor,
            onPrimary = Color.Black,
            primaryContainer = darkContainer,
            onPrimaryContainer = Color.White,
            secondary = secondaryColor,
            secondaryContainer = darkContainer,
            onSecondaryContainer = Color.White,
            background = darkSurface,
            surface = darkSurface,
            surfaceVariant = darkSurfaceVariant,
        )
        else -> lightColorScheme(
            primary = primaryColor,
            onPrimary = Color.White,
            primaryContainer = lightContainer,
            onPrimaryContainer = Color.Black,
            secondary = secondaryColor,
            secondaryContainer = lightContainer,
            onSecondaryContainer = Color.Black,
            background = lightSurface,
            surface = lightSurface,
            surfaceVariant = lightSurfaceVariant,
        )
    }

    // Only the color scheme and typography are supplied here, so shapes keep the MaterialTheme
    // defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
