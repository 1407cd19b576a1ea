/*
 * Persists the main message list and the trash as two JSON arrays, kept newest first, in one
 * private SharedPreferences file. Every read parses a whole array and every write serializes a
 * whole list. toJson and parse are the two halves of that format and must agree on key names. Each
 * method locks this instance only for its own call, so a sequence of calls made by a caller is not
 * one locked step.
 */
package br.com.obronix.arquivos.repository

import android.content.Context
import android.content.SharedPreferences
import br.com.obronix.arquivos.data.SavedMessage
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repositório central de mensagens em SharedPreferences (JSON, offline).
 * Aplica deduplicação (nome + texto + janela de 5s) ao adicionar.
 */
class MessageStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("iuji_messages", Context.MODE_PRIVATE)

    /** Adiciona uma mensagem (com dedupe). */
    @Synchronized
    fun add(message: SavedMessage) {
        val list = getAll().toMutableList()
        // Dedupe compares only with the newest stored item: same sender, same text and timestamps
        // under 5000 ms apart. For example, a repeat 3 s later is dropped and one 6 s later is
        // kept. A repeat that arrives after some other message is stored again.
        val last = list.firstOrNull()
        if (last != null &&
            last.senderName == message.senderName &&
            last.messageText == message.messageText &&
            abs(last.timestamp - message.timestamp) < 5000L
        ) {
            return // dedupe
        }
        // New messages go to the front, which keeps the list newest first.
        list.add(0, message)
        persist(KEY_MESSAGES, list)
    }

    @Synchronized
    fun getAll(): List<SavedMessage> = parse(prefs.getString(KEY_MESSAGES, null))

    @Synchronized
    fun getById(id: Long): SavedMessage? = getAll().firstOrNull { it.id == id }

    @Synchronized
    fun count(): Int = getAll().size

    /**
     * Writes the list exactly as given, with no dedupe or sorting.
     */
    @Synchronized
    fun replaceAll(list: List<SavedMessage>) = persist(KEY_MESSAGES, list)

    /** Filtra por tipo (ou null = todos) e grupo (true/false/null=todos). */
    @Synchronized
    fun query(type: String?, chatKind: Boolean?): List<SavedMessage> =
        getAll().filter {
            (type == null || it.messageType == type) &&
                (chatKind == null || it.isGroup == chatKind)
        }

    // ---- Lixeira ----
    @Synchronized
    fun getTrash(): List<SavedMessage> = parse(prefs.getString(KEY_TRASH, null))

    @Synchronized
    fun trashCount(): Int = getTrash().size

    @Synchronized
    fun replaceTrash(list: List<SavedMessage>) = persist(KEY_TRASH, list)

    @Synchronized
    fun addAllToTrash(items: List<SavedMessage>) {
        if (items.isEmpty()) return
        val list = getTrash().toMutableList()
        // Trashed items are prepended, so the most recently deleted batch comes first.
        list.addAll(0, items)
        persist(KEY_TRASH, list)
    }

    private fun persist(key: String, list: List<SavedMessage>) {
        val arr = JSONArray()
        list.forEach { arr.put(it.toJson()) }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getAll already sees the new list.
        prefs.edit().putString(key, arr.toString()).apply()
    }

    private fun SavedMessage.toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("senderName", senderName)
        // Nullable fields are written as JSON null, so parse can turn them back into Kotlin null
        // instead of a string.
        put("senderPhone", senderPhone ?: JSONObject.NULL)
        put("messageText", messageText ?: JSONObject.NULL)
        put("timestamp", timestamp)
        put("isGroup", isGroup)
        put("messageType", messageType)
        put("filePath", filePath ?: JSONObject.NULL)
        put("fileName", fileName ?: JSONObject.NULL)
        put("fileSize", fileSize)
        put("mimeType", mimeType ?: JSONObject.NULL)
        put("isArchived", isArchived)
        put("sourcePackage", sourcePackage)
    }

    private fun parse(raw: String?): List<SavedMessage> {
        // A missing key and an empty string both read as an empty list.
        if (raw.isNullOrEmpty()) return emptyList()
        return try {
            val arr = JSONArray(raw)
            val out = ArrayList<SavedMessage>(arr.length())
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped. Missing fields fall back to defaults,
                // with id and timestamp taking the current time.
                val o = arr.optJSONObject(i) ?: continue
                out.add(
                    SavedMessage(
                        id = o.optLong("id", System.currentTimeMillis()),
                        senderName = o.optString("senderName", "Desconhecido"),
                        senderPhone = o.run { if (isNull("senderPhone")) null else optString("senderPhone") },
                        messageText = o.run { if (isNull("messageText")) null else optString("messageText") },
                        timestamp = o.optLong("timestamp", System.currentTimeMillis()),
                        isGroup = o.optBoolean("isGroup", false),
                        messageType = o.optString("messageType", "TEXT"),
                        filePath = o.run { if (isNull("filePath")) null else optString("filePath") },
                        fileName = o.run { if (isNull("fileName")) null else optString("fileName") },
                        fileSize = o.optLong("fileSize", 0L),
                        mimeType = o.run { if (isNull("mimeType")) null else optString("mimeType") },
                        isArchived = o.optBoolean("isArchived", false),
                        sourcePackage = o.optString("sourcePackage", "com.whatsapp")
                    )
                )
            }
            out
        } catch (e: Throwable) {
            // Any parse failure, such as malformed JSON, returns an empty list instead of
            // throwing.
            emptyList()
        }
    }

    companion object {
        private const val KEY_MESSAGES = "messages_json"
        private const val KEY_TRASH = "trash_json"
        private val lastId = AtomicLong()

        /** Id a partir do relógio, nunca repetido neste processo (mesmo no mesmo milissegundo). */
        fun nextId(): Long = lastId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
    }
}
