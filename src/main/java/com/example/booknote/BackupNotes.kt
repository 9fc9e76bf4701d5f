/*
 * Marks the backup as in progress and collapses the backup panel, calls backupDataToZip, then
 * clears the progress flag and shows a success or failure toast.
 */
package com.example.booknote

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun backupNotes(
    context: Context,
    uri: Uri,
    notes: List<Note>,
    isProcessing: MutableState<Boolean>,
    expandBackup: MutableState<Boolean>
) {
    isProcessing.value = true
    expandBackup.value = false
    
    val success = backupDataToZip(context, uri, notes)
    
    // The flag reset and the Toast run on Dispatchers.Main, so they land on the main thread even
    // when the caller runs off it.
    withContext(Dispatchers.Main) {
        isProcessing.value = false
        Toast.makeText(context, if (success) "备份成功" else "备份失败", Toast.LENGTH_SHORT).show()
    }
}
