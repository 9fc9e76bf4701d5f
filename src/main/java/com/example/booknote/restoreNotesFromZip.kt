/*
 * Replaces the in-memory notes with those read from a zip at uri and saves them, setting
 * isProcessing during the work and collapsing the backup panel first.
 */
package com.example.booknote

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun restoreNotesFromZip(context: Context, uri: Uri, isProcessing: MutableState<Boolean>, expandBackup: MutableState<Boolean>, notes: MutableList<Note>, scope: CoroutineScope) {
    isProcessing.value = true
    expandBackup.value = false

    val restored = restoreDataFromZip(context, uri)

    // Notes and Toasts are touched on the main thread; a null result leaves notes unchanged.
    withContext(Dispatchers.Main) {
        if (restored != null) {
            notes.clear()
            notes.addAll(restored)
            // Launched separately, so the toast and flag reset do not wait for the save.
            scope.launch { saveNotesToDisk(context, notes) }
            Toast.makeText(context, "成功恢复！", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "恢复失败", Toast.LENGTH_SHORT).show()
        }
        isProcessing.value = false
    }
}
