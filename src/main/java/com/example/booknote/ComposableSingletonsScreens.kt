/*
 * Holds fixed composable lambdas (texts and icons) as properties of one object, so each lambda is
 * built once and the same instance can be passed wherever a slot wants content, such as a screen
 * title, an icon button or a dialog label. The properties share no state and need no call order.
 * Lambdas with a RowScope receiver match slots typed RowScope.() -> Unit, such as Material3 Button
 * content, while the rest take no receiver. Colors come from MaterialTheme when the lambda runs,
 * so they follow whatever theme encloses the call site.
 */
package com.example.booknote

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Internal, so the lambdas are visible only inside this module.
 */
internal object ComposableSingletonsScreensKt {
    /**
     * Title text with 32dp horizontal and 12dp vertical padding in the primary color; the archive
     * and trash titles reuse this layout with other colors.
     */
    val appTitle: @Composable () -> Unit = {
        Text(
            text = "BookNote",
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
    val inputTitleLabel: @Composable () -> Unit = {
        Text(
            text = "输入标题",
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
    }
    val startRecordingLabel: @Composable () -> Unit = {
        Text(
            text = "开始记录...",
            fontSize = 16.sp
        )
    }
    /**
     * Modifier.scale(1.3f) draws the icon 30% larger but leaves its measured layout size
     * unchanged, so it may draw past its bounds. The save icon below does the same.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            modifier = Modifier.scale(1.3f)
        )
    }
    val saveIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "保存",
            modifier = Modifier.scale(1.3f)
        )
    }
    /**
     * The contentDescription strings on these icons are what accessibility services read out,
     * since the icons carry no visible text.
     */
    val listIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.List,
            contentDescription = "列表排列",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    val undoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Undo,
            contentDescription = "撤销上一步",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    val redoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Redo,
            contentDescription = "重做下一步",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * A text label of literal parentheses in the heaviest font weight, used where an icon would
     * otherwise go.
     */
    val parenthesesLabel: @Composable () -> Unit = {
        Text(
            text = "()",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black
        )
    }
    val insertImageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Image,
            contentDescription = "插入图片",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    val deleteImageConfirmMessage: @Composable () -> Unit = {
        Text("确定要从笔记中删除这张图片吗？")
    }
    val deleteImageLabel: @Composable () -> Unit = {
        Text("删除图片")
    }
    /**
     * The RowScope receiver lets this lambda fill a RowScope slot directly. The same holds for the
     * cancel label.
     */
    val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("删除")
    }
    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
    val archiveTitle: @Composable () -> Unit = {
        Text(
            text = "归档箱",
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * This has the same content as the next property, but the two are separate lambda instances.
     */
    val backToSettingsLabelFirst: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回设置",
            fontWeight = FontWeight.Bold
        )
    }
    val backToSettingsLabelSecond: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回设置",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Uses the theme's error color, which sets this title apart from the primary-colored app
     * title.
     */
    val trashTitle: @Composable () -> Unit = {
        Text(
            text = "回收站",
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.error,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * A RowScope lambda, so it can fill a button's content slot.
     */
    val clearTrashButtonLabel: @Composable RowScope.() -> Unit = {
        Text("清空回收站")
    }
}
