package com.example.booknote

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.example.booknote.ui.theme.Purple40
import com.example.booknote.ui.theme.PurpleGrey40

/**
 * Keeps the theme choice in shared preferences and makes it observable by Compose. Every getter
 * reads a counter state and every write bumps it, so composables that read colours recompose after
 * a save or a reset.
 */
object ThemeStore {
    // Read by every getter, so BookNoteTheme recomposes as soon as the colours are saved or reset.
    private val changes = mutableIntStateOf(0)

    private fun prefs(context: Context) = context.getSharedPreferences("theme", Context.MODE_PRIVATE).also { changes.intValue }

    private fun edit(context: Context, block: SharedPreferences.Editor.() -> Unit) {
        prefs(context).edit().apply(block).apply()
        changes.intValue++
    }

    /**
     * Dynamic colour stays on until saveColors turns it off.
     */
    fun isUseDynamicColor(context: Context) = prefs(context).getBoolean("dynamic", true)

    fun getPrimaryColor(context: Context) = Color(prefs(context).getInt("primary", Purple40.toArgb()))

    fun getSecondaryColor(context: Context) = Color(prefs(context).getInt("secondary", PurpleGrey40.toArgb()))

    fun saveColors(context: Context, primary: Color, secondary: Color) = edit(context) {
        putBoolean("dynamic", false).putInt("primary", primary.toArgb()).putInt("secondary", secondary.toArgb())
    }

    /**
     * Only flips the flag back. The saved colours stay stored, and the getters keep returning
     * them.
     */
    fun resetToDynamicColor(context: Context) = edit(context) { putBoolean("dynamic", true) }
}
