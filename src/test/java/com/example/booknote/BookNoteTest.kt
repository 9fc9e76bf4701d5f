/*
 * Runs MainActivity under Robolectric and drives the UI through the Compose test rule, finding
 * nodes by text and content description. Notes are seeded by writing them with saveNotesToDisk and
 * then recreating the activity, whose onCreate rereads the file; recreating later in a test also
 * proves that changes were persisted. System pickers are answered by feeding a result URI to the
 * last activity started for a result. FolderProvider answers for the docs authority, so saves to a
 * chosen folder land in a temp file.
 */
package com.example.booknote

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.booknote.ui.theme.Pink40
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Receives every document written through FolderProvider, whatever URI is asked for.
 */
val folderFile: File = File.createTempFile("folder", ".json")

class FolderProvider : ContentProvider() {
    override fun onCreate() = true
    // DocumentsContract.createDocument reaches the provider through call and reads the new
    // document's URI from EXTRA_URI. This answer is therefore what saveNotesToDisk stores under
    // doc.
    override fun call(method: String, arg: String?, extras: Bundle?) =
        Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, Uri.parse("content://docs/notes.json")) }
    // Opens the temp file in the requested mode, so the wt write from saveNotesToDisk truncates it
    // and fills it again.
    override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(folderFile, ParcelFileDescriptor.parseMode(mode))
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(AndroidJUnit4::class)
class BookNoteTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Writing first and then recreating makes onCreate load exactly these notes; start() with no
     * notes empties the list.
     */
    private fun start(vararg notes: Note) {
        runBlocking { saveNotesToDisk(rule.activity, notes.toList()) }
        rule.activityRule.scenario.recreate()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()

    /**
     * Answers the most recent startActivityForResult with RESULT_OK and the given URI, as the
     * document picker would, then waits for Compose to settle.
     */
    private fun pick(uri: Uri) {
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    /**
     * Toasts are posted to the main looper, so each poll idles it before checking the newest toast
     * text.
     */
    private fun waitForToast(text: String) = rule.waitUntil(10000) {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.getTextOfLatestToast() == text
    }

    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    private fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()

    /**
     * Index 1 is the content field, because the title field is the first node that accepts text.
     */
    private fun contentField() = rule.onAllNodes(hasSetTextAction())[1]

    @Test
    fun startShowsTitleAndSavedNotes() {
        start(Note(title = "旧笔记", content = "x"))
        rule.onNodeWithText("BookNote").assertExists()
        rule.onNodeWithText("旧笔记").assertExists()
    }

    @Test
    fun editorSavesNoteAndBackDiscards() {
        clickIcon("新建笔记")
        type("输入标题", "草稿")
        // The back icon leaves without saving, so the draft title must not reach the list.
        clickIcon("返回")
        rule.onNodeWithText("草稿").assertDoesNotExist()
        clickIcon("新建笔记")
        type("输入标题", "购物")
        type("开始记录...", "牛奶")
        clickIcon("保存")
        // Recreating reloads from disk, so finding the content afterwards shows that the save
        // reached the file.
        rule.activityRule.scenario.recreate()
        click("购物")
        rule.onNodeWithText("牛奶").assertExists()
    }

    @Test
    fun toolsEditContentWithUndoAndRedo() {
        clickIcon("新建笔记")
        // On empty text the list button gives "- ", and typing gives "- a". The cursor then
        // follows a, so the next list press adds a newline first. The "()" button leaves the
        // cursor inside the brackets, so x lands between them. Each undo steps back one text
        // change, and two redos return to the last one.
        clickIcon("列表排列")
        contentField().performTextInput("a")
        clickIcon("列表排列")
        click("()")
        contentField().performTextInput("x")
        contentField().assertTextEquals("- a\n- (x)")
        clickIcon("撤销上一步")
        contentField().assertTextEquals("- a\n- ()")
        clickIcon("撤销上一步")
        contentField().assertTextEquals("- a\n- ")
        clickIcon("重做下一步")
        clickIcon("重做下一步")
        contentField().assertTextEquals("- a\n- (x)")
    }

    @Test
    fun imageIsInsertedKeptOnCancelAndDeleted() {
        val png = File(rule.activity.cacheDir, "p.png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        clickIcon("新建笔记")
        clickIcon("插入图片")
        pick(Uri.fromFile(png))
        clickIcon("图片")
        rule.onNodeWithText("确定要从笔记中删除这张图片吗？").assertExists()
        click("取消")
        clickIcon("图片")
        click("删除")
        rule.onNodeWithContentDescription("图片").assertDoesNotExist()
    }

    @Test
    fun swipeArchivesDeletesAndBinsRestoreAndClear() {
        start(Note(title = "甲", content = ""), Note(title = "乙", content = ""), Note(title = "丙", content = ""))
        // Bounds are in pixels but compared as dp, which matches at a density of 1. A 50 px drag
        // leaves the card at its start, while a 120 px drag leaves it shifted left by the 160 dp
        // button width.
        val left = rule.onNodeWithText("丙").fetchSemanticsNode().boundsInRoot.left
        rule.onNodeWithText("丙").performTouchInput { swipeLeft(centerX, centerX - 50) }
        rule.onNodeWithText("丙").assertLeftPositionInRootIsEqualTo(left.dp)
        rule.onNodeWithText("甲").performTouchInput { swipeLeft(centerX, centerX - 120) }
        rule.onNodeWithText("甲").assertLeftPositionInRootIsEqualTo((left - 160).dp)
        // Index 0 is the archive button of the first row, 甲. Advancing the clock lets the archive
        // finish before the next swipe.
        rule.onAllNodesWithContentDescription("归档")[0].performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("乙").performTouchInput { swipeLeft(centerX, centerX - 120) }
        // With 甲 gone, the first delete button now belongs to 乙.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("甲").assertDoesNotExist()
        rule.onNodeWithText("乙").assertDoesNotExist()
        clickIcon("设置")
        click("归档箱")
        click("甲")
        click("返回设置")
        click("回收站")
        click("清空回收站")
        rule.onNodeWithText("乙").assertDoesNotExist()
        // After recreation the list must show the restored 甲 and the untouched 丙 but not 乙, which
        // shows that clearing the trash was saved.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("甲").assertExists()
        rule.onNodeWithText("丙").assertExists()
        rule.onNodeWithText("乙").assertDoesNotExist()
    }

    /**
     * Draws the decor view into a bitmap and counts the pixels exactly equal to the given ARGB
     * value.
     */
    private fun countPixels(argb: Int): Int {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.count { it == argb }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeColoursApplyAtOnceAndResetToDynamic() {
        clickIcon("设置")
        click("个性化主题配色")
        rule.onNodeWithText("恢复默认主题 (跟随壁纸)").assertIsDisplayed()
        clickIcon("主色6")
        // The count taken after picking but before saving is the baseline, so colours must change
        // only on save. With the sixth swatch expected to draw as Pink40, saving must add over
        // 1000 such pixels and the reset must remove over 1000.
        val before = countPixels(Pink40.toArgb())
        click("保存并应用")
        rule.waitForIdle()
        val saved = countPixels(Pink40.toArgb())
        assertTrue(saved > before + 1000)
        click("恢复默认主题 (跟随壁纸)")
        rule.waitForIdle()
        assertTrue(countPixels(Pink40.toArgb()) < saved - 1000)
    }

    private fun openBackup() {
        clickIcon("设置")
        click("数据备份与恢复")
    }

    @Test
    fun backupRestoresNotesAndImages() {
        // The image exists before the notes are saved, so the backup can copy it into the ZIP
        // under images/.
        val image = imageFile(rule.activity, "p.img").apply { writeText("png") }
        start(Note(title = "一", content = "1", images = listOf("p.img")), Note(title = "二", content = "2"))
        val zip = File(rule.activity.cacheDir, "b.zip")
        openBackup()
        rule.onNodeWithText("3. 导入纯文本 (txt / md)").assertIsDisplayed()
        click("1. 备份所有笔记与图片 (ZIP)")
        pick(Uri.fromFile(zip))
        waitForToast("备份成功")
        // Deleting the image and starting with no notes leaves the restore as the only source of
        // both notes and the file.
        image.delete()
        start()
        openBackup()
        click("2. 恢复完整备份 (ZIP)")
        pick(Uri.fromFile(zip))
        waitForToast("成功恢复！")
        back()
        rule.onNodeWithText("一").assertExists()
        rule.onNodeWithText("二").assertExists()
        // The restored image must hold the bytes it was backed up with.
        assertEquals("png", image.readText())
    }

    @Test
    fun importAddsNoteAndRestoreRejectsOtherFiles() {
        // The two-line text file serves both as an import source and as a file that is not a ZIP.
        val text = File(rule.activity.cacheDir, "a.txt").apply { writeText("第一行\n第二行") }
        openBackup()
        click("3. 导入纯文本 (txt / md)")
        pick(Uri.fromFile(text))
        waitForToast("导入成功！")
        click("数据备份与恢复")
        click("2. 恢复完整备份 (ZIP)")
        // Reading a text file as a ZIP either fails or finds no notes.json entry. Either way
        // restoreDataFromZip returns null, so the failure toast is expected.
        pick(Uri.fromFile(text))
        waitForToast("恢复失败")
        back()
        click("导入文档")
        rule.onNodeWithText("第一行\n第二行").assertExists()
    }

    @Test
    fun chosenFolderIsKeptAndReceivesSaves() {
        Robolectric.setupContentProvider(FolderProvider::class.java, "docs")
        clickIcon("设置")
        click("选择系统公开文件夹")
        pick(DocumentsContract.buildTreeDocumentUri("docs", "root"))
        // Choosing the folder must take a persistable permission on the tree URI.
        assertFalse(rule.activity.contentResolver.persistedUriPermissions.isEmpty())
        back()
        clickIcon("新建笔记")
        type("输入标题", "公开")
        clickIcon("保存")
        // The saved title showing up in the temp file proves that the save created the document
        // through call and wrote it through openFile.
        rule.waitUntil(5000) { folderFile.readText().contains("公开") }
    }
}
