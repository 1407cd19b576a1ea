/*
 * Copies recent WhatsApp and WhatsApp Business media from external storage into the archive
 * destination chosen in SettingsStore and records each copy as a SavedMessage. Only files newer
 * than both the day window and the last scan are taken, so a second import adds nothing.
 */
package br.com.obronix.arquivos.media

import android.content.Context
import android.os.Environment
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.MessageStore
import br.com.obronix.arquivos.repository.SettingsStore
import br.com.obronix.arquivos.util.LargeFileNotifier
import br.com.obronix.arquivos.util.StorageUtil
import java.io.File
import java.io.FileInputStream

/** Importa as mídias recentes das pastas do WhatsApp para o acervo do app. */
object MediaImporter {

    data class Result(val imported: Int, val errors: Int)

    /** Pasta de mídia (relativa ao armazenamento externo), nome do app e pacote de origem. */
    private val ROOTS = listOf(
        Triple("Android/media/com.whatsapp/WhatsApp/Media", "WhatsApp", "com.whatsapp"),
        Triple("WhatsApp/Media", "WhatsApp", "com.whatsapp"),
        Triple("Android/media/com.whatsapp.w4b/WhatsApp Business/Media", "WhatsApp Business", "com.whatsapp.w4b"),
        Triple("WhatsApp Business/Media", "WhatsApp Business", "com.whatsapp.w4b")
    )

    /** Subpasta (após o nome do app) e tipo; null = status, tipo pelo conteúdo. */
    private val FOLDERS = listOf(
        "Images" to "IMAGE",
        "Video" to "VIDEO",
        "Audio" to "AUDIO",
        "Voice Notes" to "AUDIO",
        "Documents" to "DOCUMENT",
        "Stickers" to "STICKER",
        "Animated Gifs" to "GIF",
        null to null
    )

    private const val DAY_MS = 24L * 60L * 60L * 1000L

    fun importRecent(context: Context, settings: SettingsStore, days: Int): Result {
        val now = System.currentTimeMillis()
        val since = maxOf(now - days * DAY_MS, settings.lastMediaScan)
        val external = Environment.getExternalStorageDirectory()
        val added = mutableListOf<SavedMessage>()
        var errors = 0

        for ((path, app, pkg) in ROOTS) {
            val media = File(external, path)
            for ((suffix, folderType) in FOLDERS) {
                val dir = File(media, if (suffix == null) ".Statuses" else "$app $suffix")
                if (!dir.isDirectory) continue
                if (folderType == null && !settings.storeStatus) continue
                val files = dir.walkTopDown()
                    .onEnter { it == dir || !it.name.startsWith(".") }
                    .filter { it.isFile && !it.name.startsWith(".") && it.lastModified() > since }
                for (file in files) {
                    val mime = StorageUtil.mimeOf(file.name)
                    val type = folderType ?: statusType(mime) ?: continue
                    if (folderType != null && !settings.storesType(type)) continue
                    val saved = copy(context, settings, file, type, mime)
                    if (saved == null) {
                        errors++
                        continue
                    }
                    val sender = if (folderType == null) "$app · Status" else dir.name
                    added.add(
                        SavedMessage(
                            id = MessageStore.nextId(),
                            senderName = sender,
                            timestamp = file.lastModified(),
                            messageType = type,
                            filePath = saved,
                            fileName = file.name,
                            fileSize = file.length(),
                            mimeType = mime,
                            sourcePackage = pkg
                        )
                    )
                }
            }
        }

        if (added.isNotEmpty()) {
            // Sem o dedupe de MessageStore.add: mídias diferentes têm remetente e texto iguais.
            val store = MessageStore(context)
            store.replaceAll((store.getAll() + added).sortedByDescending { it.timestamp })
            added.forEach { LargeFileNotifier.notifyIfLarge(context, it) }
        }
        settings.lastMediaScan = now
        return Result(added.size, errors)
    }

    private fun statusType(mime: String): String? = when {
        mime.startsWith("image/") -> "IMAGE"
        mime.startsWith("video/") -> "VIDEO"
        else -> null
    }

    /** Copia o arquivo para o destino e devolve o caminho/URI final, ou null em caso de falha. */
    private fun copy(context: Context, settings: SettingsStore, file: File, type: String, mime: String): String? {
        val (dest, out) = StorageUtil.createDestination(context, settings, type, file.name, mime)
            ?: return null
        return try {
            out.use { o -> FileInputStream(file).use { it.copyTo(o) } }
            dest
        } catch (e: Throwable) {
            StorageUtil.delete(context, dest)
            null
        }
    }
}
