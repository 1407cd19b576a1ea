/*
 * Archives WhatsApp and WhatsApp Business messages as their notifications are posted. Each message
 * becomes a SavedMessage typed from its text (media placeholders or plain text), is kept only when
 * its SettingsStore switch is on, goes through MessageStore.add for the 5 s dedupe, and then the
 * retention limits are applied.
 */
package br.com.obronix.arquivos.service

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.ArchiveRepository
import br.com.obronix.arquivos.repository.MessageStore

/** Recebe as notificações do WhatsApp e arquiva as mensagens. */
class WhatsAppNotificationListener : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (sbn.packageName !in PACKAGES) return
        val notification = sbn.notification
        // O resumo do grupo de notificações não traz mensagem própria.
        if (notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) return
        val extras = notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        if (title.isNullOrBlank() || text.isNullOrBlank()) return
        val conversation = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)?.toString()
        val isGroup = extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION) || conversation != null
        val sender = if (conversation != null && !title.startsWith(conversation)) "$conversation: $title" else title

        val type = typeOf(text)
        val repo = ArchiveRepository(this)
        if (!repo.settings.storesType(type)) return
        repo.store.add(
            SavedMessage(
                id = MessageStore.nextId(),
                senderName = sender,
                messageText = text,
                timestamp = sbn.postTime,
                isGroup = isGroup,
                messageType = type,
                sourcePackage = sbn.packageName
            )
        )
        repo.enforceRetention()
    }

    companion object {
        private val PACKAGES = setOf("com.whatsapp", "com.whatsapp.w4b")

        /** Emojis e palavras com que o WhatsApp indica mídia no lugar do texto. */
        private val MEDIA = listOf(
            "IMAGE" to listOf("📷", "foto", "photo"),
            "VIDEO" to listOf("🎥", "📹", "vídeo", "video"),
            "AUDIO" to listOf("🎤", "🎵", "áudio", "audio", "mensagem de voz", "voice message"),
            "DOCUMENT" to listOf("📄", "documento", "document"),
            "STICKER" to listOf("figurinha", "sticker"),
            "GIF" to listOf("gif")
        )

        /** Tipo do item a partir do texto: emoji de mídia no início ou só a palavra da mídia. */
        fun typeOf(text: String): String {
            val t = text.trim().lowercase()
            val word = t.dropWhile { !it.isLetter() }.trim()
            return MEDIA.firstOrNull { (_, keys) ->
                keys.any { if (it[0].isLetter()) word == it else t.startsWith(it) }
            }?.first ?: "TEXT"
        }
    }
}
