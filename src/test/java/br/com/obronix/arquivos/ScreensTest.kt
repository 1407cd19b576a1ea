/*
 * Robolectric tests for the dashboard, preview, trash and settings screens. Each one drives the
 * screen by clicking its buttons and confirming the latest AlertDialog. It idles the main looper
 * so that posted work runs. Intents the screen starts are read back and, where a result is
 * expected, answered with receiveResult. The assertions check the repository state and the intents
 * or toasts each action produces.
 */
package br.com.obronix.arquivos

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.ArchiveRepository
import br.com.obronix.arquivos.ui.MainActivity
import br.com.obronix.arquivos.ui.PreviewActivity
import br.com.obronix.arquivos.ui.SettingsActivity
import br.com.obronix.arquivos.ui.TrashActivity
import br.com.obronix.arquivos.util.StorageUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = ArchiveRepository(context)

    /**
     * The mime type is derived from the path with StorageUtil.mimeOf, as the importer does.
     */
    private fun msg(id: Long, type: String = "TEXT", path: String? = null, size: Long = 0) =
        SavedMessage(id = id, senderName = "S$id", messageText = "t$id", timestamp = id, messageType = type,
            filePath = path, fileName = path?.let { File(it).name }, fileSize = size, mimeType = path?.let { StorageUtil.mimeOf(it) })

    /**
     * Installs a user environment that reports the external storage directory as its only volume.
     * This runs before each test so the dashboard's file-access check has a volume list to read.
     */
    @Before
    fun externalStorage() {
        ReflectionHelpers.setStaticField(Environment::class.java, "sCurrentUser",
            object : Environment.UserEnvironment(0) {
                override fun getExternalDirs() = arrayOf(Environment.getExternalStorageDirectory())
            })
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Idles after the click so handlers and posted reloads finish before the asserts.
     */
    private fun Activity.click(id: Int) {
        findViewById<Button>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the next intent the activity started.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    /**
     * Writes a file inside the archive directory, where the preview's provider URI expects it.
     */
    private fun file(name: String, bytes: ByteArray) =
        File(StorageUtil.archiveDir(context), name).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    @Test
    fun dashboardButtons() {
        repo.store.replaceAll(listOf(msg(2), msg(1)))
        repo.store.addAllToTrash(listOf(msg(3)))
        val a = start(MainActivity::class.java)
        val stats = a.findViewById<TextView>(R.id.statsText)
        // Two archived messages plus one already in the trash give these counts.
        assertTrue(stats.text.contains("Mensagens arquivadas: 2\nItens na lixeira: 1"))
        a.click(R.id.enableAccessButton)
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", a.next().action)
        a.click(R.id.storagePermissionButton)
        val files = a.next()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, files.action)
        // The all-files permission screen is opened for this package through a "package:" URI.
        assertEquals("package:${a.packageName}", files.dataString)
        a.click(R.id.clearAllButton)
        confirm()
        assertEquals(0, repo.store.count())
        // Clear-all moves the 2 archived items into the trash, which brings it from 1 to 3.
        assertTrue(a.findViewById<TextView>(R.id.statsText).text.contains("Itens na lixeira: 3"))
    }

    private fun preview(m: SavedMessage): PreviewActivity {
        repo.store.replaceAll(listOf(m))
        return start(PreviewActivity::class.java,
            Intent(context, PreviewActivity::class.java).putExtra(PreviewActivity.EXTRA_MESSAGE_ID, m.id))
    }

    /**
     * The preview puts its content view as the first child of this container.
     */
    private fun PreviewActivity.content() = findViewById<FrameLayout>(R.id.previewContainer).getChildAt(0)

    @Test
    fun previewShowsTextAndImage() {
        val text = preview(msg(1)).content() as ScrollView
        assertEquals("t1", (text.getChildAt(0) as TextView).text.toString())
        // Encodes a real 4x4 PNG so the image preview has something it can decode.
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val image = file("images/p.png", png)
        assertTrue(preview(msg(2, "IMAGE", image.absolutePath)).content() is ImageView)
    }

    @Test
    fun previewOpensSavesAndDeletes() {
        val doc = file("documents/d.pdf", byteArrayOf(1, 2, 3))
        val a = preview(msg(5, "DOCUMENT", doc.absolutePath, 3))
        a.click(R.id.openExternalButton)
        val view = a.next()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared as a content URI under the "<package>.provider" authority. Reading it
        // back through the content resolver must return the original bytes.
        assertEquals("content://${a.packageName}.provider/files/archive/documents/d.pdf", view.dataString)
        context.contentResolver.openInputStream(view.data!!)!!.use { assertArrayEquals(byteArrayOf(1, 2, 3), it.readBytes()) }

        // Saving asks for a target with ACTION_CREATE_DOCUMENT. Answering with a file URI makes
        // the activity copy the bytes there.
        a.click(R.id.saveButton)
        val pick = a.next()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.action)
        val out = File(context.cacheDir, "copy.pdf")
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        assertArrayEquals(byteArrayOf(1, 2, 3), out.readBytes())
        // With the source deleted, the same save flow must show the failure toast.
        doc.delete()
        a.click(R.id.saveButton)
        shadowOf(a).receiveResult(a.next(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        assertEquals("Falha ao salvar o arquivo", ShadowToast.getTextOfLatestToast())

        a.click(R.id.deleteButton)
        confirm()
        assertEquals(listOf(5L), repo.trash().map { it.id })
        // After the confirm, the message is in the trash and the preview finishes.
        assertTrue(a.isFinishing)
    }

    @Test
    fun trashRestoresDeletesAndEmpties() {
        // Nothing is checked yet, so restore only shows the toast.
        repo.store.addAllToTrash(listOf(msg(3), msg(2), msg(1)))
        val a = start(TrashActivity::class.java)
        a.click(R.id.restoreButton)
        assertEquals("Selecione ao menos um item", ShadowToast.getTextOfLatestToast())
        val list = a.findViewById<ListView>(R.id.trashList)
        // Checks the row checkbox of a freshly built row view. The test relies on that checkbox
        // updating the adapter's selection.
        fun check(position: Int) {
            list.adapter.getView(position, null, list).findViewById<CheckBox>(R.id.rowCheck).isChecked = true
        }
        check(0)
        a.click(R.id.restoreButton)
        // After restoring 3, position 0 holds 2, which is then deleted forever, leaving only 1 in
        // the trash.
        assertEquals(listOf(3L), repo.allMessages().map { it.id })
        check(0)
        a.click(R.id.deleteForeverButton)
        confirm()
        assertEquals(listOf(1L), repo.trash().map { it.id })
        a.click(R.id.emptyTrashButton)
        confirm()
        assertEquals(0, repo.store.trashCount())
    }

    @Test
    fun settingsSaveLimitsAndFolder() {
        repo.store.replaceAll(listOf(msg(3), msg(2), msg(1)))
        var a = start(SettingsActivity::class.java)
        // At save, a count limit of 2 trims the three messages to the two newest. Unit position 2
        // is GB, so 5 becomes 5 shl 30 = 5,368,709,120 bytes.
        a.findViewById<EditText>(R.id.countEdit).setText("2")
        a.findViewById<CheckBox>(R.id.noSizeLimitCheck).isChecked = false
        a.findViewById<EditText>(R.id.sizeEdit).setText("5")
        a.findViewById<Spinner>(R.id.unitSpinner).setSelection(2)
        a.click(R.id.saveButton)
        assertEquals(listOf(3L, 2L), repo.allMessages().map { it.id })
        assertEquals(5L shl 30, repo.settings.sizeLimitBytes)
        assertEquals("GB", repo.settings.sizeLimitUnit)

        // A fresh screen reads back the saved values. Checking "no size limit" makes the next save
        // store 0.
        a = start(SettingsActivity::class.java)
        a.findViewById<CheckBox>(R.id.noSizeLimitCheck).isChecked = true
        a.click(R.id.chooseFolderButton)
        val tree = "content://com.android.externalstorage.documents/tree/primary%3AIUJI"
        shadowOf(a).receiveResult(a.next(), Activity.RESULT_OK, Intent().setData(Uri.parse(tree)))
        // The picked tree URI is stored as soon as the result arrives, before any save.
        assertEquals(tree, repo.settings.customTreeUri)
        a.click(R.id.defaultFolderButton)
        assertFalse(repo.settings.hasCustomFolder)
        a.click(R.id.saveButton)
        assertEquals(0L, repo.settings.sizeLimitBytes)
    }
}
