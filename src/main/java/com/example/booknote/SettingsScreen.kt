package com.example.booknote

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

@Composable
private fun SettingsHeading() {
    // textAlign only centres lines inside the Text's own bounds. Since this Text wraps its
    // content, a one-line heading is placed by its parent, not by this setting.
    Text(
        text = "Settings",
        modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun RowScope.ArchiveButtonText() {
    androidx.compose.material3.Text("归档箱")
}

@Composable
private fun RowScope.RecycleBinButtonText() {
    androidx.compose.material3.Text("回收站")
}

@Composable
private fun RowScope.ChooseSystemFolderButtonText() {
    androidx.compose.material3.Text("选择系统公开文件夹")
}

@Composable
private fun PaletteIcon() {
    // contentDescription is null, so accessibility services treat the icon as decorative. Its
    // meaning has to come from nearby text.
    androidx.compose.material3.Icon(
        Icons.Default.Palette,
        null,
        modifier = Modifier.padding(8.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

@Composable
private fun RowScope.SaveAndApplyButtonText() {
    androidx.compose.material3.Text("保存并应用")
}

@Composable
private fun RowScope.RestoreDefaultThemeButtonText() {
    androidx.compose.material3.Text("恢复默认主题 (跟随壁纸)")
}

@Composable
private fun PersonalizedThemeRow() {
    // fillMaxSize with Center arrangement centres the icon and title in whatever space the parent
    // allows.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Also decorative; the Text after the spacer names the section.
        androidx.compose.material3.Icon(Icons.Default.Palette, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.width(12.dp))
        androidx.compose.material3.Text(
            "个性化主题配色",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun CloudSyncIcon() {
    androidx.compose.material3.Icon(
        Icons.Default.CloudSync,
        null,
        modifier = Modifier.padding(8.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

@Composable
private fun RowScope.BackupAllNotesButtonText() {
    // The "1." to "3." prefixes are baked into the labels, so these buttons must be laid out in
    // that order for the numbering to read correctly.
    androidx.compose.material3.Text("1. 备份所有笔记与图片 (ZIP)")
}

@Composable
private fun RowScope.RestoreFullBackupButtonText() {
    androidx.compose.material3.Text("2. 恢复完整备份 (ZIP)")
}

@Composable
private fun RowScope.ImportPlainTextButtonText() {
    androidx.compose.material3.Text("3. 导入纯文本 (txt / md)")
}

@Composable
private fun DataBackupRow() {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        androidx.compose.material3.Icon(Icons.Default.CloudSync, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.width(12.dp))
        androidx.compose.material3.Text(
            "数据备份与恢复",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
