/*
 * Robolectric tests for the jobs that write to the archive: importing media from the WhatsApp
 * folders, capturing notifications, deleting from the message list, and the trash cycle for
 * archived files. Each test creates its own ArchiveRepository on the test application and drives
 * the real code. It then checks the outcome through repo.allMessages and repo.trash. The tests
 * assume the store and the external storage start empty.
 */
package br.com.obronix.arquivos

import android.app.Notification
import android.os.Environment
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.ArchiveRepository
import br.com.obronix.arquivos.service.WhatsAppNotificationListener
import br.com.obronix.arquivos.ui.MessageListActivity
import br.com.obronix.arquivos.util.StorageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = ArchiveRepository(context)

    /**
     * Builds a message whose timestamp equals its id, so newest-first order is descending id
     * order. The file name is the last segment of the path, if a path is given.
     */
    private fun msg(id: Long, type: String = "TEXT", group: Boolean = false, path: String? = null) =
        SavedMessage(id = id, senderName = "S$id", messageText = "t$id", timestamp = id, isGroup = group,
            messageType = type, filePath = path, fileName = path?.let { File(it).name })

    @Test
    fun importMediaCopiesFilesOnce() {
        // This is the first import root with the "$app $suffix" folder, so its files are typed
        // IMAGE by folder.
        val dir = File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images")
        dir.mkdirs()
        File(dir, "a.jpg").writeText("a")
        File(dir, "b.jpg").writeText("b")
        // Names that start with "." are filtered out, so only the two jpgs count.
        File(dir, ".nomedia").writeText("")
        val r = repo.importMedia()
        assertEquals(2, r.imported)
        assertEquals(0, r.errors)
        assertEquals(listOf("IMAGE", "IMAGE"), repo.allMessages().map { it.messageType })
        assertEquals(2, repo.allMessages().map { it.id }.toSet().size)
        // The first import set lastMediaScan to its start time, so no file is newer than the new
        // `since`, and nothing is imported again.
        assertEquals(0, repo.importMedia().imported)
    }

    @Test
    fun importSkipsSwitchedOffType() {
        // Uses the legacy "WhatsApp/Media" root. The test expects that turning storeVideos off
        // makes the VIDEO folder's files be skipped.
        val dir = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Video")
        dir.mkdirs()
        File(dir, "v.mp4").writeText("v")
        repo.settings.storeVideos = false
        assertEquals(0, repo.importMedia().imported)
    }

    @Test
    fun messageListFiltersAndDeletes() {
        // The three messages are id 3 (a group IMAGE), id 2 (an individual TEXT) and id 1 (a group
        // TEXT).
        repo.store.replaceAll(listOf(msg(3, "IMAGE", true), msg(2), msg(1, group = true)))
        val a = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        val list = a.findViewById<ListView>(R.id.messageList)
        assertEquals(3, list.adapter.count)
        // Position 2 maps to chatKinds true, so only the group items remain: ids 3 and 1, a count
        // of 2.
        a.findViewById<Spinner>(R.id.chatSpinner).setSelection(2)
        // The selection callback is posted to the main looper, so idling is needed before reload
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter.count)
        // Select-all acts only on the filtered rows. After the confirm, 3 and 1 go to the trash
        // and 2 stays archived.
        a.findViewById<Button>(R.id.selectAllButton).performClick()
        a.findViewById<Button>(R.id.deleteSelectedButton).performClick()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(2L), repo.allMessages().map { it.id })
        assertEquals(setOf(3L, 1L), repo.trash().map { it.id }.toSet())
    }

    /**
     * Builds a notification with a title and text. The last StatusBarNotification argument is the
     * post time, which becomes the message timestamp. The service is created and its callback is
     * called directly.
     */
    private fun post(pkg: String, title: String, text: String, time: Long = 1000L) {
        val n = Notification.Builder(context, "c").setContentTitle(title).setContentText(text).build()
        val sbn = StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, UserHandle.getUserHandleForUid(0), null, time)
        Robolectric.buildService(WhatsAppNotificationListener::class.java).create().get().onNotificationPosted(sbn)
    }

    @Test
    fun notificationIsArchived() {
        post("com.whatsapp", "Ana", "Oi")
        // Same sender and text 1000 ms later falls inside the 5 s dedupe and is dropped. The
        // com.other post is ignored because of its package.
        post("com.whatsapp", "Ana", "Oi", 2000L)
        post("com.other", "Bob", "Oi")
        post("com.whatsapp", "Ana", "📷 Foto", 9000L)
        val all = repo.allMessages()
        // Newest first: the 9000 ms "📷 Foto" typed IMAGE, then the first "Oi".
        assertEquals(listOf("IMAGE", "TEXT"), all.map { it.messageType })
        assertEquals("Ana", all[1].senderName)
        // "Tchau" types as TEXT, so with storeText off the store stays at two items.
        repo.settings.storeText = false
        post("com.whatsapp", "Ana", "Tchau", 20000L)
        assertEquals(2, repo.allMessages().size)
    }

    @Test
    fun deleteThenEmptyTrashRemovesFileAndRestoreBringsItBack() {
        // The second message points at a path with "2" appended, which is written as its own file.
        val f = File(StorageUtil.archiveDir(context), "images/x.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        repo.store.replaceAll(listOf(msg(1, "IMAGE", path = f.absolutePath), msg(2, "IMAGE", path = f.absolutePath + "2")))
        File(f.absolutePath + "2").writeText("y")
        repo.deleteMessages(setOf(1L, 2L))
        // Deleting moves the file out of the archive path. Restoring id 1 puts its file back.
        // Emptying the trash removes id 2's file and leaves the trash directory empty.
        assertFalse(f.exists())
        repo.restoreTrash(setOf(1L))
        assertTrue(f.exists())
        repo.emptyTrash()
        assertFalse(File(f.absolutePath + "2").exists())
        assertEquals(0, StorageUtil.trashDir(context).listFiles()!!.size)
    }
}
