/*
 * Reads the whole file at a chosen Uri as UTF-8 text and appends it as one new note. It then
 * starts saving the list in the background and reports the outcome by toast.
 */
package com.example.booknote

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun importNotes(
    context: Context,
    uri: Uri,
    expandBackup: MutableState<Boolean>,
    notes: MutableList<Note>,
    scope: CoroutineScope
) {
    try {
        expandBackup.value = false
        
        // If openInputStream returns null, the block is skipped, so no note is added and no toast
        // appears.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            val content = InputStreamReader(inputStream, Charsets.UTF_8).buffered().readText()
            
            // 切换到主线程更新UI
            withContext(Dispatchers.Main) {
                // 将导入内容作为新的笔记添加到列表中
                notes.add(Note(title = "导入文档", content = content))
                
                // 在协程中保存笔记
                scope.launch {
                    // The save is launched, not awaited, so the success toast shows before it
                    // finishes, and errors thrown inside it are not caught by this try.
                    saveNotesToDisk(context, notes)
                }
                
                Toast.makeText(context, "导入成功！", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "导入失败", Toast.LENGTH_SHORT).show()
        }
    }
}
