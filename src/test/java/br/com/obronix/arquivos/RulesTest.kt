/*
 * Tests for the archive's rules: count and size retention, the store's dedupe and persistence, how
 * notification text is typed, and the import's time window. Each rule is checked with small worked
 * inputs, so the expected lists show the exact cut points.
 */
package br.com.obronix.arquivos

import android.os.Environment
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.ArchiveRepository
import br.com.obronix.arquivos.repository.MessageStore
import br.com.obronix.arquivos.service.WhatsAppNotificationListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = ArchiveRepository(context)

    /**
     * timestamp equals id, so retention and ordering act on ids.
     */
    private fun msg(id: Long, size: Long = 0, text: String? = "t") =
        SavedMessage(id = id, senderName = "S", messageText = text, timestamp = id, fileSize = size)

    @Test
    fun retentionByCountAndSize() {
        // The list is given out of order. A countLimit of 3 keeps the three newest, 5, 4 and 3,
        // sorted newest first.
        repo.store.replaceAll(listOf(msg(1), msg(5), msg(3), msg(4), msg(2)))
        repo.settings.countLimit = 3
        repo.enforceRetention()
        assertEquals(listOf(5L, 4L, 3L), repo.allMessages().map { it.id })

        // The test expects a countLimit of 0 to trim nothing. The sizes run 4, 5, 3 and 1, newest
        // first: 4+5=9 fits in 10, then 9+3=12 overflows. So 2 is dropped, and so is 1, even
        // though 9+1 would fit. The cut falls at the first overflow.
        repo.settings.countLimit = 0
        repo.settings.sizeLimitBytes = 10
        repo.store.replaceAll(listOf(msg(4, 4), msg(3, 5), msg(2, 3), msg(1, 1)))
        repo.enforceRetention()
        assertEquals(listOf(4L, 3L), repo.allMessages().map { it.id })
        // The newest item stays even though its size of 50 alone exceeds the limit, and the older
        // item is dropped.
        repo.store.replaceAll(listOf(msg(9, 50), msg(8, 1)))
        repo.enforceRetention()
        assertEquals(listOf(9L), repo.allMessages().map { it.id })
    }

    @Test
    fun storeDedupeAndJsonRoundTrip() {
        val store = MessageStore(context)
        // 4000 comes 3 s after 1000 with the same sender and text, so it is dropped. 6000 has new
        // text, and 12000 comes 6 s after 6000, so both are kept.
        store.add(msg(1000))
        store.add(msg(4000))
        store.add(msg(6000, text = "other"))
        store.add(msg(12000, text = "other"))
        assertEquals(listOf(12000L, 6000L, 1000L), store.getAll().map { it.id })

        // This positional constructor fills every field. A fresh MessageStore reads it back from
        // storage, so equality proves the round trip.
        val full = SavedMessage(7, "Ana", "+55", null, 8, true, "IMAGE", "/p", "p.jpg", 9, "image/jpeg", true, "com.whatsapp.w4b")
        store.replaceAll(listOf(full))
        assertEquals(listOf(full), MessageStore(context).getAll())
    }

    @Test
    fun notificationTypes() {
        // "Foto da praia?" becomes TEXT because the letter word must equal a key exactly. "📄
        // nota.pdf" matches on its emoji prefix instead.
        val cases = mapOf("📷 Foto" to "IMAGE", "🎥 Vídeo" to "VIDEO", "🎤 Mensagem de voz (0:05)" to "AUDIO",
            "📄 nota.pdf" to "DOCUMENT", "Figurinha" to "STICKER", "GIF" to "GIF", "Foto da praia?" to "TEXT")
        cases.forEach { (text, type) -> assertEquals(text, type, WhatsAppNotificationListener.typeOf(text)) }
    }

    private fun media(folder: String, name: String, modified: Long) =
        File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/$folder/$name").apply {
            parentFile!!.mkdirs(); writeText(name); setLastModified(modified)
        }

    @Test
    fun importTimeWindowStatusAndCloseFiles() {
        val now = System.currentTimeMillis()
        // old.jpg is 8 days old, outside the 7-day window. a.jpg and Sent/b.jpg are imported,
        // because subfolders are walked. The status is skipped while storeStatus is off, so the
        // count is 2.
        media("WhatsApp Images", "old.jpg", now - 8L * 86_400_000L)
        media("WhatsApp Images", "a.jpg", now - 60_000)
        media("WhatsApp Images/Sent", "b.jpg", now - 58_000)
        media(".Statuses", "s.mp4", now - 30_000)
        assertEquals(2, repo.importMedia(7).imported)

        // Now `since` is the last scan, later than now minus 60 s. So before.pdf, at now minus 120
        // s, is skipped. s2.mp4 has a future mtime and is imported as a status VIDEO.
        repo.settings.storeStatus = true
        media("WhatsApp Documents", "before.pdf", now - 120_000)
        media(".Statuses", "s2.mp4", System.currentTimeMillis() + 1000)
        assertEquals(1, repo.importMedia(7).imported)
        assertEquals(listOf("VIDEO", "IMAGE", "IMAGE"), repo.allMessages().map { it.messageType })
    }
}
