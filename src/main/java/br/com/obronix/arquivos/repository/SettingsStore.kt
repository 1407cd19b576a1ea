/*
 * Typed properties over a private SharedPreferences file hold retention limits, per-type storage
 * switches, a custom folder URI and the last media scan time. Each property reads the prefs on
 * every access and each setter writes with apply, so nothing is cached here. The getters supply
 * defaults for keys that were never written.
 */
package br.com.obronix.arquivos.repository

import android.content.Context
import android.content.SharedPreferences

/** Configurações e políticas de retenção do depósito. */
class SettingsStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("iuji_settings", Context.MODE_PRIVATE)

    companion object {
        /** 0 = ilimitado. Padrão: 1000 itens. */
        const val DEFAULT_COUNT = 1000
        // The count and size limits are clamped to at least 0 on write, and 0 means unlimited to
        // enforceRetention.
        private const val KEY_COUNT = "count_limit"
        private const val KEY_SIZE_BYTES = "size_limit_bytes"
        private const val KEY_SIZE_UNIT = "size_limit_unit"
        private const val KEY_STORE_TEXT = "store_text"
        private const val KEY_STORE_AUDIO = "store_audio"
        private const val KEY_STORE_IMAGES = "store_images"
        private const val KEY_STORE_VIDEOS = "store_videos"
        private const val KEY_STORE_DOCS = "store_documents"
        private const val KEY_STORE_STATUS = "store_status"
        private const val KEY_TREE_URI = "custom_tree_uri"
        // lastMediaScan reads as 0 when no scan has been recorded.
        private const val KEY_LAST_SCAN = "last_media_scan"
    }

    /** Quantidade máxima de itens guardados. 0 = ilimitado. */
    var countLimit: Int
        get() = prefs.getInt(KEY_COUNT, DEFAULT_COUNT)
        set(v) = prefs.edit().putInt(KEY_COUNT, v.coerceAtLeast(0)).apply()

    /** Limite de tamanho total em bytes. 0 = ilimitado. */
    var sizeLimitBytes: Long
        get() = prefs.getLong(KEY_SIZE_BYTES, 0L)
        set(v) = prefs.edit().putLong(KEY_SIZE_BYTES, v.coerceAtLeast(0L)).apply()

    /**
     * The unit is stored apart from sizeLimitBytes and does not change it here; it reads as MB
     * when unset or null.
     */
    var sizeLimitUnit: String
        get() = prefs.getString(KEY_SIZE_UNIT, "MB") ?: "MB"
        set(v) = prefs.edit().putString(KEY_SIZE_UNIT, v).apply()

    // Filtros por tipo
    var storeText: Boolean
        get() = prefs.getBoolean(KEY_STORE_TEXT, true)
        set(v) = prefs.edit().putBoolean(KEY_STORE_TEXT, v).apply()

    var storeAudio: Boolean
        get() = prefs.getBoolean(KEY_STORE_AUDIO, true)
        set(v) = prefs.edit().putBoolean(KEY_STORE_AUDIO, v).apply()

    var storeImages: Boolean
        get() = prefs.getBoolean(KEY_STORE_IMAGES, true)
        set(v) = prefs.edit().putBoolean(KEY_STORE_IMAGES, v).apply()

    var storeVideos: Boolean
        get() = prefs.getBoolean(KEY_STORE_VIDEOS, true)
        set(v) = prefs.edit().putBoolean(KEY_STORE_VIDEOS, v).apply()

    var storeDocuments: Boolean
        get() = prefs.getBoolean(KEY_STORE_DOCS, true)
        set(v) = prefs.edit().putBoolean(KEY_STORE_DOCS, v).apply()

    /**
     * Status is the only type switch that defaults to off; the other five default to on.
     */
    var storeStatus: Boolean
        get() = prefs.getBoolean(KEY_STORE_STATUS, false)
        set(v) = prefs.edit().putBoolean(KEY_STORE_STATUS, v).apply()

    /** URI da pasta personalizada; vazio ou em branco remove o valor. */
    var customTreeUri: String?
        get() = prefs.getString(KEY_TREE_URI, null)
        set(v) {
            val e = prefs.edit()
            // Removing the key makes the getter return null rather than a blank string, and
            // hasCustomFolder turns false.
            if (!v.isNullOrBlank()) e.putString(KEY_TREE_URI, v) else e.remove(KEY_TREE_URI)
            e.apply()
        }

    /** Última varredura de mídia. */
    var lastMediaScan: Long
        get() = prefs.getLong(KEY_LAST_SCAN, 0L)
        set(v) = prefs.edit().putLong(KEY_LAST_SCAN, v).apply()

    /**
     * Computed on each access from customTreeUri; no separate key is stored for it.
     */
    val hasCustomFolder: Boolean
        get() = !customTreeUri.isNullOrBlank()

    /** Se o tipo de item deve ser guardado; figurinhas e GIFs seguem a opção de imagens. */
    fun storesType(type: String): Boolean = when (type) {
        "TEXT" -> storeText
        "AUDIO" -> storeAudio
        "IMAGE", "STICKER", "GIF" -> storeImages
        "VIDEO" -> storeVideos
        "DOCUMENT" -> storeDocuments
        else -> false
    }
}
