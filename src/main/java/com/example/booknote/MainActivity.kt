/*
 * Loads the saved notes once per activity creation into a snapshot state list and hands that same
 * list to BookNoteApp, which both renders and changes it. Recreating the activity rereads the
 * notes from disk.
 */
package com.example.booknote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import com.example.booknote.ui.theme.BookNoteTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val notes = mutableStateListOf<Note>().apply { addAll(loadNotesFromDisk(this@MainActivity)) }
        setContent { BookNoteTheme { Surface(Modifier.fillMaxSize()) { BookNoteApp(notes) } } }
    }
}
