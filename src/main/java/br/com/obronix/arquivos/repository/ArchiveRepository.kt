/*
 * Facade that moves messages between the MessageStore main list and the trash, relocating their
 * files through StorageUtil, trims the main list to the SettingsStore limits and delegates media
 * import. Each change reads a whole list, filters it in memory and writes it back. Items keep
 * their ids across moves, which is how restore and permanent deletion find them again.
 */
package br.com.obronix.arquivos.repository

import android.content.Context
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.media.MediaImporter
import br.com.obronix.arquivos.util.StorageUtil

/**
 * Fachada única sobre armazenamento (SharedPreferences + filesystem),
 * lixeira, aplicação de retenção e importação de mídia.
 */
class ArchiveRepository(context: Context) {

    /**
     * The application context is held, so the repository keeps no Activity alive.
     */
    private val appContext = context.applicationContext
    val store = MessageStore(appContext)
    val settings = SettingsStore(appContext)

    // --- Leitura ---
    fun allMessages(): List<SavedMessage> = store.getAll()

    fun messages(type: String?, chatKind: Boolean?): List<SavedMessage> =
        store.query(type, chatKind)

    fun getById(id: Long): SavedMessage? = store.getById(id)

    // --- Lixeira ---
    fun trash(): List<SavedMessage> = store.getTrash()

    /** Move os itens para a lixeira. */
    fun deleteMessages(ids: Set<Long>) {
        if (ids.isEmpty()) return
        val all = store.getAll()
        val selected = all.filter { it.id in ids }
        if (selected.isEmpty()) return
        // When StorageUtil returns null, the item keeps its old path but is still marked archived
        // and moved to the trash.
        val moved = selected.map { msg ->
            val newPath = StorageUtil.moveToTrash(appContext, msg) ?: msg.filePath
            msg.copy(filePath = newPath, isArchived = true)
        }
        store.replaceAll(all.filter { it.id !in ids })
        store.addAllToTrash(moved)
    }

    fun deleteAllMessages() {
        val all = store.getAll()
        deleteMessages(all.map { it.id }.toSet())
    }

    /**
     * Restored items get their files moved back and isArchived cleared. The main list is then
     * re-sorted newest first, so each item returns to its timestamp position instead of staying at
     * the top.
     */
    fun restoreTrash(ids: Set<Long>) {
        if (ids.isEmpty()) return
        val trash = store.getTrash()
        val selected = trash.filter { it.id in ids }
        if (selected.isEmpty()) return
        val restored = selected.map { msg ->
            val newPath = StorageUtil.restoreFromTrash(appContext, msg) ?: msg.filePath
            msg.copy(filePath = newPath, isArchived = false)
        }
        store.replaceTrash(trash.filter { it.id !in ids })
        val all = store.getAll().toMutableList()
        all.addAll(0, restored)
        store.replaceAll(all.sortedByDescending { it.timestamp })
    }

    fun deleteTrashForever(ids: Set<Long>) {
        if (ids.isEmpty()) return
        val trash = store.getTrash()
        // Files are deleted first, then the trash list is rewritten; ids not found in the trash
        // are ignored.
        trash.filter { it.id in ids }.forEach { StorageUtil.delete(appContext, it.filePath) }
        store.replaceTrash(trash.filter { it.id !in ids })
    }

    fun emptyTrash() {
        val trash = store.getTrash()
        deleteTrashForever(trash.map { it.id }.toSet())
    }

    // --- Retenção ---
    /**
     * Aplica os limites (quantidade e tamanho). Conteúdo acima dos limites é
     * apagado definitivamente (não vai para a lixeira). "Ilimitado" = 0.
     */
    fun enforceRetention() {
        val all = store.getAll()
        if (all.isEmpty()) return

        val sorted = all.sortedByDescending { it.timestamp }
        var kept: List<SavedMessage> = sorted

        // Limite por quantidade
        val countLimit = settings.countLimit
        // 0 means unlimited, and a limit at or above the list size changes nothing; for example, a
        // limit of 3 with 5 messages keeps the 3 newest.
        if (countLimit in 1..<sorted.size) {
            kept = kept.take(countLimit)
        }

        // Limite por tamanho (mais recentes primeiro)
        val sizeLimit = settings.sizeLimitBytes
        if (sizeLimit > 0) {
            val withinSize = mutableListOf<SavedMessage>()
            var total = 0L
            for (msg in kept) {
                // The stored fileSize is used when it is positive; otherwise the file is measured
                // on disk.
                val sz = if (msg.fileSize > 0) msg.fileSize
                         else StorageUtil.sizeOf(appContext, msg.filePath)
                // The newest item is always kept, even if it alone exceeds the limit, and the scan
                // stops at the first overflow. With a 10 MB limit and sizes 4, 5 and 3 MB, the 4
                // and 5 MB items are kept (9 MB), and the 3 MB item and everything older are
                // dropped.
                if (withinSize.isEmpty() || total + sz <= sizeLimit) {
                    withinSize.add(msg)
                    total += sz
                } else {
                    break
                }
            }
            kept = withinSize
        }

        // Trimmed items are deleted from disk directly, without passing through the trash; nothing
        // is written when all items fit.
        if (kept.size < sorted.size) {
            val keptIds = kept.map { it.id }.toSet()
            val removed = sorted.filter { it.id !in keptIds }
            removed.forEach { StorageUtil.delete(appContext, it.filePath) }
            store.replaceAll(kept)
        }
    }

    // --- Importação de mídia ---
    fun importMedia(days: Int = 7): MediaImporter.Result =
        MediaImporter.importRecent(appContext, settings, days)
}
