package br.com.obronix.arquivos.util

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.SettingsStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Operações de arquivos: pastas, cópias, remoção, tamanhos. */
object StorageUtil {

    /**
     * Negative byte counts are clamped to 0, so an unknown length of -1 shows as zero.
     */
    fun formatSize(context: Context, bytes: Long): String =
        Formatter.formatShortFileSize(context, if (bytes < 0) 0L else bytes)

    fun formatDateTime(timestamp: Long): String {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads; it uses the device's default time zone.
        val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("pt", "BR"))
        return fmt.format(Date(timestamp))
    }

    /**
     * The folder is created on demand and the result of mkdirs is ignored, as it is for trashDir.
     */
    fun archiveDir(context: Context): File = File(context.filesDir, "archive").apply { mkdirs() }

    fun trashDir(context: Context): File = File(context.filesDir, "trash").apply { mkdirs() }

    /** Subpasta lógica por tipo de mídia. */
    fun folderForType(type: String): String = when (type) {
        "STICKER", "GIF", "IMAGE" -> "images"
        "VIDEO" -> "videos"
        "AUDIO" -> "audio"
        "DOCUMENT" -> "documents"
        else -> "others"
    }

    /**
     * For example, "Foto.JPG" gives "jpg", "a.tar.gz" gives "gz", and "README" gives an empty
     * string.
     */
    fun extensionOf(name: String): String =
        name.substringAfterLast('.', "").lowercase()

    /**
     * An empty or unknown extension falls back to the generic binary type.
     */
    fun mimeOf(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(name))
            ?: "application/octet-stream"

    /**
     * Cria o destino de uma cópia. Usa a árvore SAF definida pelo usuário quando
     * disponível; caso contrário grava no armazenamento interno do app.
     * Retorna o caminho/URI final e o stream de saída, ou null em caso de falha.
     */
    fun createDestination(
        context: Context,
        settings: SettingsStore,
        type: String,
        displayName: String,
        mime: String
    ): Pair<String, OutputStream>? {
        val safeName = sanitize(displayName)
        val treeUriString = settings.customTreeUri
        // Any failure on the tree path falls through to internal storage: a bad URI, a refused
        // permission, a null document or a null stream.
        if (treeUriString != null) {
            try {
                val tree = Uri.parse(treeUriString)
                val treeDocId = DocumentsContract.getTreeDocumentId(tree)
                val parentDoc = DocumentsContract.buildDocumentUriUsingTree(tree, treeDocId)
                // The new document is created directly under the tree's root document, and the
                // provider decides its final display name.
                val created = DocumentsContract.createDocument(
                    context.contentResolver, parentDoc, mime, safeName
                )
                if (created != null) {
                    val stream = context.contentResolver.openOutputStream(created, "w")
                    if (stream != null) return created.toString() to stream
                }
            } catch (e: Throwable) {
                // continua para o fallback interno
            }
        }
        // Fallback: armazenamento interno organizado por subpasta.
        val dir = File(archiveDir(context), folderForType(type))
        dir.mkdirs()
        // On a name clash the file gets a millisecond prefix, so "nota.pdf" becomes "123_nota.pdf"
        // when the clock reads 123. The prefixed name is not checked again.
        var target = File(dir, safeName)
        if (target.exists()) {
            target = File(dir, "${System.currentTimeMillis()}_$safeName")
        }
        // FileOutputStream creates or truncates the target, and the caller must close the returned
        // stream.
        return try {
            target.absolutePath to FileOutputStream(target)
        } catch (e: Throwable) {
            null
        }
    }

    /** Abre um InputStream a partir de um caminho absoluto ou URI SAF. */
    fun openInput(context: Context, pathOrUri: String?): InputStream? {
        if (pathOrUri.isNullOrBlank()) return null
        return try {
            if (pathOrUri.startsWith("content://")) {
                context.contentResolver.openInputStream(Uri.parse(pathOrUri))
            } else {
                val f = File(pathOrUri)
                if (f.exists()) FileInputStream(f) else null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /** Remove um arquivo físico (caminho absoluto ou URI SAF). */
    fun delete(context: Context, pathOrUri: String?) {
        if (pathOrUri.isNullOrBlank()) return
        try {
            if (pathOrUri.startsWith("content://")) {
                // The boolean result of deleteDocument is ignored.
                DocumentsContract.deleteDocument(context.contentResolver, Uri.parse(pathOrUri))
            } else {
                File(pathOrUri).delete()
            }
        } catch (e: Throwable) {
            // ignora falhas de IO
        }
    }

    /** Tamanho do arquivo em bytes (0 se não encontrado). */
    fun sizeOf(context: Context, pathOrUri: String?): Long {
        if (pathOrUri.isNullOrBlank()) return 0L
        return try {
            if (pathOrUri.startsWith("content://")) {
                // AssetFileDescriptor.length can be -1 when the provider does not know the size,
                // so callers may get a negative value here.
                context.contentResolver.openAssetFileDescriptor(Uri.parse(pathOrUri), "r")
                    ?.use { it.length } ?: 0L
            } else {
                val f = File(pathOrUri)
                if (f.exists()) f.length() else 0L
            }
        } catch (e: Throwable) {
            0L
        }
    }

    /** Copia um item para a lixeira interna e devolve o novo caminho. */
    fun moveToTrash(context: Context, message: SavedMessage): String? {
        val source = message.filePath ?: return null
        val trash = trashDir(context)
        // The name comes from fileName, then from the last segment of the path or URI string, and
        // finally from "arquivo_<id>".
        val originalName = message.fileName ?: File(source).name.ifBlank { "arquivo_${message.id}" }
        // The id prefix keeps files with the same name apart in the trash, and a file already
        // there under that exact name is overwritten.
        val target = File(trash, "${message.id}_$originalName")
        return try {
            val input: InputStream = openInput(context, source) ?: return null
            input.use { ins -> FileOutputStream(target).use { outs -> ins.copyTo(outs) } }
            // Remove o original, caminho ou URI SAF (apenas após cópia bem sucedida).
            delete(context, source)
            target.absolutePath
        } catch (e: Throwable) {
            null
        }
    }

    /** Restaura um item da lixeira para o acervo permanente. */
    fun restoreFromTrash(context: Context, message: SavedMessage): String? {
        val source = message.filePath ?: return null
        // Files are restored into the subfolder for their messageType, not into their original
        // location.
        val dir = File(archiveDir(context), folderForType(message.messageType))
        dir.mkdirs()
        val name = message.fileName ?: File(source).name.ifBlank { "arquivo_${message.id}" }
        var target = File(dir, name)
        // On a clash the id is prefixed. If that name also exists, the copy branch overwrites it.
        if (target.exists()) target = File(dir, "${message.id}_$name")
        return try {
            if (source.startsWith("content://")) {
                // Origem como URI: copia e remove.
                val ins = openInput(context, source) ?: return null
                ins.use { i -> FileOutputStream(target).use { o -> i.copyTo(o) } }
                delete(context, source)
                target.absolutePath
            } else {
                val src = File(source)
                if (!src.exists()) return null
                // Tenta mover; se falhar, copia e remove.
                if (src.renameTo(target)) target.absolutePath
                else {
                    FileInputStream(src).use { i -> FileOutputStream(target).use { o -> i.copyTo(o) } }
                    // The result of delete is ignored, so the source can remain after a successful
                    // copy.
                    src.delete()
                    target.absolutePath
                }
            }
        } catch (e: Throwable) {
            null
        }
    }

    /** Tamanho total ocupado por uma pasta (recursivo). */
    fun dirSize(dir: File): Long {
        // listFiles returns null for a plain file or an unreadable folder, so both count as 0.
        val files = dir.listFiles() ?: return 0L
        var total = 0L
        // Subfolders are summed recursively.
        for (f in files) total += if (f.isDirectory) dirSize(f) else f.length()
        return total
    }

    /** Espaço usado pelo app: arquivos internos + caches. */
    fun appUsed(context: Context): Long = dirSize(context.filesDir) + dirSize(context.cacheDir)

    /**
     * Directory parts and reserved characters are removed. For example, "../a:b?.txt" keeps
     * "a:b?.txt" and becomes "a_b_.txt". A blank result, ".", or "..", as in "foo/..", is replaced
     * with "arquivo_<millis>".
     */
    private fun sanitize(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        val cleaned = base.replace(Regex("[\\\\/:*?\"<>|\\n\\r\\t]"), "_").trim()
        return if (cleaned.isBlank() || cleaned == "." || cleaned == "..") "arquivo_${System.currentTimeMillis()}" else cleaned
    }
}
