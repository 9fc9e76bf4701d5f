/*
 * Builds a scrollable settings screen with buttons for archive and trash, a folder picker, a
 * collapsible theme colour picker and a collapsible backup section. Each file action starts a
 * system document picker; a non-null result URI is handed to a coroutine on the screen's scope, so
 * a cancelled picker does nothing. isProcessing and expandBackup are passed to the backup, restore
 * and import functions as MutableState holders rather than plain values. Those holders also drive
 * the progress bar and whether the backup buttons are shown.
 */
package com.example.booknote

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.example.booknote.ui.theme.Pink40
import com.example.booknote.ui.theme.Pink80
import com.example.booknote.ui.theme.Purple40
import com.example.booknote.ui.theme.Purple80
import com.example.booknote.ui.theme.PurpleGrey40
import com.example.booknote.ui.theme.PurpleGrey80
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Title text drawn at the top of the settings column, using the theme's onPrimaryContainer colour.
 */
@Composable
private fun SettingsHeading() {
    Text(
        text = "Settings",
        modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

/**
 * The RowScope receiver means this can only be called inside row-scoped content, such as a
 * Button's content lambda; the same holds for the other button-text helpers.
 */
@Composable
private fun RowScope.ArchiveButtonText() {
    Text("归档箱")
}

@Composable
private fun RowScope.RecycleBinButtonText() {
    Text("回收站")
}

@Composable
private fun RowScope.ChooseSystemFolderButtonText() {
    Text("选择系统公开文件夹")
}

/**
 * Palette icon with 8dp padding, tinted with the primary colour, shown at the start of the theme
 * toggle row.
 */
@Composable
private fun PaletteIcon() {
    Icon(
        Icons.Default.Palette,
        null,
        modifier = Modifier.padding(8.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

@Composable
private fun RowScope.SaveAndApplyButtonText() {
    Text("保存并应用")
}

@Composable
private fun RowScope.RestoreDefaultThemeButtonText() {
    Text("恢复默认主题 (跟随壁纸)")
}

/**
 * Centred header for the theme section: an icon, a 12dp gap and bold 16sp text. The whole row is
 * the click target that expands or collapses the colour picker.
 */
@Composable
private fun PersonalizedThemeRow() {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Palette, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            "个性化主题配色",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Cloud-sync icon shown at the start of the backup toggle row, styled like PaletteIcon.
 */
@Composable
private fun CloudSyncIcon() {
    Icon(
        Icons.Default.CloudSync,
        null,
        modifier = Modifier.padding(8.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

@Composable
private fun RowScope.BackupAllNotesButtonText() {
    Text("1. 备份所有笔记与图片 (ZIP)")
}

@Composable
private fun RowScope.RestoreFullBackupButtonText() {
    Text("2. 恢复完整备份 (ZIP)")
}

@Composable
private fun RowScope.ImportPlainTextButtonText() {
    Text("3. 导入纯文本 (txt / md)")
}

/**
 * Centred header for the backup section, laid out the same way as PersonalizedThemeRow.
 */
@Composable
private fun DataBackupRow() {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.CloudSync, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            "数据备份与恢复",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * notes is the shared note list that the backup, restore and import functions receive. open is
 * called with the route strings "archive" or "trash".
 */
@Composable
fun SettingsScreen(notes: SnapshotStateList<Note>, open: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Kept as a MutableState object rather than a delegated var so the holder itself can be passed
    // to the backup and restore functions.
    val isProcessing = remember { mutableStateOf(false) }
    val expandBackup = remember { mutableStateOf(false) }
    // Delegated because only this composable reads and writes it.
    var expandTheme by remember { mutableStateOf(false) }
    // Index 0 holds the primary colour and index 1 the secondary colour. Both are read from
    // ThemeStore once when first remembered; tapping a swatch only changes this list until Save is
    // pressed.
    val picked = remember { mutableStateListOf(ThemeStore.getPrimaryColor(context), ThemeStore.getSecondaryColor(context)) }
    // The picker is given the "application/zip" MIME type, and the user picks where the new file
    // is written.
    val backup = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { scope.launch { backupNotes(context, it, notes, isProcessing, expandBackup) } }
    }
    // restoreNotesFromZip also receives the scope itself, along with the notes list and both state
    // holders.
    val restore = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { restoreNotesFromZip(context, it, isProcessing, expandBackup, notes, scope) } }
    }
    val importText = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { importNotes(context, it, expandBackup, notes, scope) } }
    }
    val folder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let {
            // Taking the persistable permission keeps read and write access to the tree after the
            // app restarts, not only for this session.
            context.contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The tree URI is stored as a string under "folder" and the "doc" entry is removed in
            // the same edit; apply() writes in the background.
            folderPrefs(context).edit().putString("folder", it.toString()).remove("doc").apply()
        }
    }
    // verticalScroll comes before padding so the 16dp padding scrolls with the content; children
    // are spaced 8dp apart and centred.
    Column(
        Modifier.fillMaxSize().verticalScroll(scrollState).padding(16.dp),
        Arrangement.spacedBy(8.dp),
        Alignment.CenterHorizontally
    ) {
        SettingsHeading()
        Button({ open("archive") }) { ArchiveButtonText() }
        Button({ open("trash") }) { RecycleBinButtonText() }
        // Passing null gives the picker no starting location.
        Button({ folder.launch(null) }) { ChooseSystemFolderButtonText() }
        Row(Modifier.fillMaxWidth().clickable {
            expandTheme = !expandTheme
            // Scrolling happens only when the section opens, and runs on the coroutine scope.
            if (expandTheme) scope.launch { scrollTo1000(scrollState) }
        }, verticalAlignment = Alignment.CenterVertically) { PaletteIcon(); PersonalizedThemeRow() }
        if (expandTheme) {
            // The index i picks the slot in picked. For example, tapping the third swatch in the
            // second row sets picked[1] to Pink80.
            listOf("主色", "辅色").forEachIndexed { i, label ->
                Text(label)
                Row {
                    // A swatch is bordered when it equals the current pick. Its content
                    // description is the label plus a 1-based position, so the first swatch in the
                    // "主色" row is "主色1".
                    listOf(Purple80, PurpleGrey80, Pink80, Purple40, PurpleGrey40, Pink40).forEachIndexed { j, color ->
                        Box(Modifier.padding(4.dp).size(36.dp).background(color, CircleShape)
                            .then(if (picked[i] == color) Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier)
                            .clickable { picked[i] = color }.semantics { contentDescription = "$label${j + 1}" })
                    }
                }
            }
            // Saves the two picked colours in order, primary then secondary.
            Button({ ThemeStore.saveColors(context, picked[0], picked[1]) }) { SaveAndApplyButtonText() }
            OutlinedButton({ ThemeStore.resetToDynamicColor(context) }) { RestoreDefaultThemeButtonText() }
        }
        Row(Modifier.fillMaxWidth().clickable {
            expandBackup.value = !expandBackup.value
            // Works like the theme toggle, except the expansion flag is the shared holder that is
            // also passed to the file functions.
            if (expandBackup.value) scope.launch { scrollTo2000(scrollState) }
        }, verticalAlignment = Alignment.CenterVertically) { CloudSyncIcon(); DataBackupRow() }
        // Shown whenever isProcessing is true, whether or not the backup section is expanded.
        if (isProcessing.value) LinearProgressIndicator()
        if (expandBackup.value) {
            // "booknote.zip" is only the suggested file name; the user can change it in the
            // picker.
            Button({ backup.launch("booknote.zip") }) { BackupAllNotesButtonText() }
            Button({ restore.launch(arrayOf("application/zip")) }) { RestoreFullBackupButtonText() }
            // Both plain text and markdown files can be chosen; the chosen URI goes to
            // importNotes.
            Button({ importText.launch(arrayOf("text/plain", "text/markdown")) }) { ImportPlainTextButtonText() }
        }
    }
}
