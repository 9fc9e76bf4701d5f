/*
 * Persists notes as a JSON array in the app's files directory and, once a folder has been chosen,
 * mirrors the same JSON into a document there. notesToJson and notesFromJson define the one format
 * shared by the local file, the folder copy and the notes.json entry of a backup ZIP. Image bytes
 * live apart from notes in an images directory; notes hold only the file names, which backup and
 * restore carry under an images/ prefix. Disk work runs on Dispatchers.IO.
 */
package com.example.booknote

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A new Note gets a random id unless one is passed. The app matches notes by id, so copy() keeps a
 * note's identity while its fields change.
 */
data class Note(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val content: String,
    val images: List<String> = emptyList(),
    val archived: Boolean = false,
    val deleted: Boolean = false
)

private const val NOTES_FILE = "notes.json"

// Saves are launched from many places; one at a time keeps two writers off the same file.
private val saveLock = Mutex()

/**
 * Creates the images directory on every call, so callers can write to the returned file at once.
 */
fun imageFile(context: Context, name: String) = File(context.filesDir, "images").apply { mkdirs() }.resolve(name)

fun folderPrefs(context: Context) = context.getSharedPreferences("folder", Context.MODE_PRIVATE)

private fun notesToJson(notes: List<Note>) = JSONArray(notes.map {
    JSONObject().put("id", it.id).put("title", it.title).put("content", it.content)
        .put("images", JSONArray(it.images)).put("archived", it.archived).put("deleted", it.deleted)
}).toString()

private fun notesFromJson(json: String) = JSONArray(json).let { a ->
    List(a.length()) { i ->
        a.getJSONObject(i).run {
            val images = getJSONArray("images")
            Note(getString("id"), getString("title"), getString("content"), List(images.length()) { images.getString(it) },
                getBoolean("archived"), getBoolean("deleted"))
        }
    }
}

/**
 * Returns an empty list when the file does not exist yet, as on first launch.
 */
fun loadNotesFromDisk(context: Context) =
    File(context.filesDir, NOTES_FILE).takeIf { it.exists() }?.let { notesFromJson(it.readText()) } ?: emptyList()

suspend fun saveNotesToDisk(context: Context, notes: List<Note>) = withContext(Dispatchers.IO) { saveLock.withLock {
    val json = notesToJson(notes)
    File(context.filesDir, NOTES_FILE).writeText(json)
    val prefs = folderPrefs(context)
    // The local file is always written first. The folder copy follows only when a folder URI is
    // stored, and runCatching swallows any failure there, so the local save still stands.
    val folder = prefs.getString("folder", null)?.let(Uri::parse) ?: return@withLock
    runCatching {
        // The folder document is created once and its URI kept under doc, so later saves overwrite
        // that same document. Mode wt truncates it before each write.
        val doc = prefs.getString("doc", null)?.let(Uri::parse) ?: DocumentsContract.createDocument(
            context.contentResolver,
            DocumentsContract.buildDocumentUriUsingTree(folder, DocumentsContract.getTreeDocumentId(folder)),
            "application/json", NOTES_FILE
        )!!.also { prefs.edit().putString("doc", it.toString()).apply() }
        context.contentResolver.openOutputStream(doc, "wt")!!.use { it.write(json.toByteArray()) }
    }
} }

suspend fun backupDataToZip(context: Context, uri: Uri, notes: List<Note>): Boolean = withContext(Dispatchers.IO) {
    runCatching {
        ZipOutputStream(context.contentResolver.openOutputStream(uri)!!).use { zip ->
            zip.putNextEntry(ZipEntry(NOTES_FILE))
            zip.write(notesToJson(notes).toByteArray())
            // Each image becomes its own entry named images/ plus the file name, which is the form
            // restoreDataFromZip looks for.
            notes.flatMap { it.images }.forEach { name ->
                zip.putNextEntry(ZipEntry("images/$name"))
                imageFile(context, name).inputStream().use { it.copyTo(zip) }
            }
        }
    }.isSuccess
}

/**
 * Images are written as their entries are met, keeping only the last path segment of each name. A
 * ZIP with no notes.json entry returns null, the same as a failed read.
 */
suspend fun restoreDataFromZip(context: Context, uri: Uri): List<Note>? = withContext(Dispatchers.IO) {
    runCatching {
        var notes: List<Note>? = null
        ZipInputStream(context.contentResolver.openInputStream(uri)!!).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                if (entry.name == NOTES_FILE) notes = notesFromJson(zip.readBytes().decodeToString())
                else if (entry.name.startsWith("images/")) imageFile(context, File(entry.name).name).outputStream().use { zip.copyTo(it) }
            }
        }
        notes
    }.getOrNull()
}
