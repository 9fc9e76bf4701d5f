/*
 * Draws the whole UI as one Compose tree, driven by a screen string and the shared notes list from
 * MainActivity. BookNoteApp filters that list for each screen and owns every write to it: put
 * upserts a note by id and then saves the full list, so child screens only hand back changed
 * copies. Archive and delete are flags on a note, not removals; only clearing the trash drops
 * notes and their image files. The editor keeps its own undo history and image list and reports a
 * finished note through onSave.
 */
package com.example.booknote

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.booknote.ComposableSingletonsScreensKt.appTitle
import com.example.booknote.ComposableSingletonsScreensKt.archiveTitle
import com.example.booknote.ComposableSingletonsScreensKt.backIcon
import com.example.booknote.ComposableSingletonsScreensKt.backToSettingsLabelFirst
import com.example.booknote.ComposableSingletonsScreensKt.backToSettingsLabelSecond
import com.example.booknote.ComposableSingletonsScreensKt.cancelButtonLabel
import com.example.booknote.ComposableSingletonsScreensKt.clearTrashButtonLabel
import com.example.booknote.ComposableSingletonsScreensKt.deleteButtonLabel
import com.example.booknote.ComposableSingletonsScreensKt.deleteImageConfirmMessage
import com.example.booknote.ComposableSingletonsScreensKt.deleteImageLabel
import com.example.booknote.ComposableSingletonsScreensKt.inputTitleLabel
import com.example.booknote.ComposableSingletonsScreensKt.insertImageIcon
import com.example.booknote.ComposableSingletonsScreensKt.listIcon
import com.example.booknote.ComposableSingletonsScreensKt.parenthesesLabel
import com.example.booknote.ComposableSingletonsScreensKt.redoIcon
import com.example.booknote.ComposableSingletonsScreensKt.saveIcon
import com.example.booknote.ComposableSingletonsScreensKt.startRecordingLabel
import com.example.booknote.ComposableSingletonsScreensKt.trashTitle
import com.example.booknote.ComposableSingletonsScreensKt.undoIcon
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun BookNoteApp(notes: SnapshotStateList<Note>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds list, edit, settings or archive; any other value shows the trash bin.
    var screen by remember { mutableStateOf("list") }
    // Note opened in the editor; null means a new note.
    var editing by remember { mutableStateOf<Note?>(null) }
    // Every save writes the whole list rather than one note, on a coroutine tied to this
    // composition.
    val save: () -> Unit = { scope.launch { saveNotesToDisk(context, notes) } }
    // Upsert by id. A note whose id already sits at index 2 replaces notes[2] in place, while an
    // unknown id is appended at the end.
    val put: (Note) -> Unit = { note ->
        val i = notes.indexOfFirst { it.id == note.id }
        if (i < 0) notes.add(note) else notes[i] = note
        save()
    }
    // Clears both flags, so a note restored from the trash returns to the main list even if it was
    // also archived.
    val restore: (Note) -> Unit = { put(it.copy(archived = false, deleted = false)) }
    val toSettings = { screen = "settings" }
    // Back is intercepted only off the list screen. From a bin it goes up to settings; from edit
    // or settings it goes to the list, and leaving the editor this way saves nothing.
    BackHandler(screen != "list") { screen = if (screen == "archive" || screen == "trash") "settings" else "list" }
    when (screen) {
        "list" -> NoteListScreen(notes.filter { !it.archived && !it.deleted }, { editing = it; screen = "edit" }, toSettings, put)
        "edit" -> NoteEditor(editing, { screen = "list" }) { put(it); screen = "list" }
        "settings" -> SettingsScreen(notes) { screen = it }
        "archive" -> NoteBin(archiveTitle, notes.filter { it.archived && !it.deleted }, restore) {
            Button(toSettings, content = backToSettingsLabelFirst)
        }
        else -> NoteBin(trashTitle, notes.filter { it.deleted }, restore) {
            Button(toSettings, content = backToSettingsLabelSecond)
            Button({
                // Image files are removed before the notes, because after removeAll their names
                // would be gone.
                notes.filter { it.deleted }.forEach { note -> note.images.forEach { imageFile(context, it).delete() } }
                notes.removeAll { it.deleted }
                save()
            }, content = clearTrashButtonLabel)
        }
    }
}

@Composable
fun NoteListScreen(notes: List<Note>, open: (Note?) -> Unit, openSettings: () -> Unit, put: (Note) -> Unit) {
    Box(Modifier.fillMaxSize()) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { appTitle() }
                IconButton(openSettings) { Icon(Icons.Default.Settings, "设置") }
            }
            LazyColumn {
                // Keying by id keeps each row's swipe offset with its note when rows above it
                // disappear.
                items(notes, key = { it.id }) { note ->
                    SwipeRow(note.title, { open(note) }, { put(note.copy(archived = true)) }) { put(note.copy(deleted = true)) }
                }
            }
        }
        FloatingActionButton({ open(null) }, Modifier.align(Alignment.BottomEnd).padding(24.dp)) { Icon(Icons.Default.Add, "新建笔记") }
    }
}

@Composable
private fun SwipeRow(title: String, onOpen: () -> Unit, onArchive: () -> Unit, onDelete: () -> Unit) {
    val buttonWidth = 160.dp
    val buttonWidthPx = with(LocalDensity.current) { buttonWidth.toPx() }
    val offsetX = remember { Animatable(0f) }
    val archiveScale = remember { mutableStateOf(1f) }
    val deleteScale = remember { mutableStateOf(1f) }
    val scope = rememberCoroutineScope()
    Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(Modifier.align(Alignment.CenterEnd).width(buttonWidth), Arrangement.SpaceEvenly) {
            IconButton({ scope.launch { archiveAnimation(offsetX, onArchive, archiveScale) } }, Modifier.scale(archiveScale.value)) {
                Icon(Icons.Default.Archive, "归档", tint = MaterialTheme.colorScheme.primary)
            }
            IconButton({ scope.launch { deleteAnimation(offsetX, onDelete, deleteScale) } }, Modifier.scale(deleteScale.value)) {
                Icon(Icons.Default.Delete, "删除", tint = MaterialTheme.colorScheme.error)
            }
        }
        // pointerInput is keyed on Unit, so the gesture handler is set up once and works on the
        // remembered Animatable. Each drag delta launches its own coroutine, and the end of a drag
        // launches one more to settle the card.
        Card(onOpen, Modifier.fillMaxWidth().offset { IntOffset(offsetX.value.roundToInt(), 0) }.pointerInput(Unit) {
            detectHorizontalDragGestures(onDragEnd = { scope.launch { settleSwipe(offsetX, buttonWidthPx) } }) { _, dragAmount ->
                scope.launch { dragSwipe(offsetX, dragAmount, buttonWidthPx) }
            }
        }) { Text(title, Modifier.padding(16.dp)) }
    }
}

/**
 * State is remembered without keys, so it is seeded from note only when the editor enters
 * composition. BookNoteApp leaves the edit screen between notes, so each opening starts fresh.
 */
@Composable
fun NoteEditor(note: Note?, onBack: () -> Unit, onSave: (Note) -> Unit) {
    val context = LocalContext.current
    var title by remember { mutableStateOf(note?.title ?: "") }
    // Holds one TextFieldValue per text change, and step points at the one shown. Index 0 is the
    // starting content.
    val history = remember { mutableStateListOf(TextFieldValue(note?.content ?: "")) }
    var step by remember { mutableIntStateOf(0) }
    val content = history[step]
    // A value with unchanged text is only a cursor or selection move, so it overwrites the current
    // entry and undo steps stay for real edits. Changed text first cuts off redo entries past
    // step. With ["", "a", "ab"] at step 1, typing c leaves ["", "a", "ac"] at step 2.
    val edit: (TextFieldValue) -> Unit = {
        if (it.text == content.text) history[step] = it else {
            history.subList(step + 1, history.size).clear()
            history.add(it)
            step++
        }
    }
    // Replaces the selection, or inserts at the cursor, and sets the cursor back from the end of
    // the inserted text. Inserting "()" with back 1 at cursor 6 leaves the cursor at 7, between
    // the brackets.
    val insert: (String, Int) -> Unit = { text, back ->
        val sel = content.selection
        edit(TextFieldValue(content.text.replaceRange(sel.min, sel.max, text), TextRange(sel.min + text.length - back)))
    }
    // Names of the image files attached to this note. They are edited here and written into the
    // note only on save.
    val images = remember { note?.images.orEmpty().toMutableStateList() }
    var toDelete by remember { mutableStateOf<String?>(null) }
    // GetContent gives null when the pick is cancelled. The picked bytes are copied at once into
    // the images directory under a fresh random name, so the note never depends on the source URI.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val name = "${UUID.randomUUID()}.img"
            context.contentResolver.openInputStream(uri)!!.use { input -> imageFile(context, name).outputStream().use { input.copyTo(it) } }
            images.add(name)
        }
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row {
            IconButton(onBack, content = backIcon)
            Spacer(Modifier.weight(1f))
            IconButton({
                // An existing note keeps its id and its archive and delete flags through copy. A
                // new note gets a fresh random id from Note's default.
                onSave((note ?: Note(title = title, content = "")).copy(title = title, content = content.text, images = images.toList()))
            }, content = saveIcon)
        }
        TextField(title, { title = it }, Modifier.fillMaxWidth(), textStyle = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold), placeholder = inputTitleLabel)
        TextField(content, edit, Modifier.fillMaxWidth().weight(1f), placeholder = startRecordingLabel)
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            images.forEach { name ->
                key(name) { remember { BitmapFactory.decodeFile(imageFile(context, name).path) } }?.let {
                    Image(it.asImageBitmap(), "图片", Modifier.height(120.dp).padding(4.dp).clickable { toDelete = name })
                }
            }
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
            IconButton({
                // A list marker starts a new line unless the cursor is already at a line start. At
                // 0 or after a newline it inserts "- "; otherwise it inserts a newline and then "-
                // ".
                val at = content.selection.min
                insert(if (at == 0 || content.text[at - 1] == '\n') "- " else "\n- ", 0)
            }, content = listIcon)
            // Undo and redo only move step. Entries stay in history until the next text change
            // truncates them.
            IconButton({ if (step > 0) step-- }, content = undoIcon)
            IconButton({ if (step < history.lastIndex) step++ }, content = redoIcon)
            IconButton({ insert("()", 1) }, content = parenthesesLabel)
            IconButton({ picker.launch("image/*") }, content = insertImageIcon)
        }
    }
    // Confirming only removes the name from images; the note changes once the editor saves.
    toDelete?.let { name ->
        AlertDialog(
            { toDelete = null },
            text = deleteImageConfirmMessage,
            title = deleteImageLabel,
            confirmButton = { TextButton({ images.remove(name); toDelete = null }, content = deleteButtonLabel) },
            dismissButton = { TextButton({ toDelete = null }, content = cancelButtonLabel) }
        )
    }
}

@Composable
private fun NoteBin(title: @Composable () -> Unit, notes: List<Note>, restore: (Note) -> Unit, buttons: @Composable RowScope.() -> Unit) {
    Column(Modifier.fillMaxSize()) {
        title()
        LazyColumn(Modifier.weight(1f)) {
            items(notes, key = { it.id }) { note ->
                Card({ restore(note) }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) { Text(note.title, Modifier.padding(16.dp)) }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), Arrangement.SpaceEvenly, content = buttons)
    }
}
