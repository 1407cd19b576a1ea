/*
 * Shows one archived message, looked up by the id in the launching intent, and fills a single
 * container with an image, a video player or scrollable text according to its type. onCreate must
 * load the message first, and every button action reads the stored message and quietly returns if
 * it is null. Content views replace each other: bindContent clears the container, and
 * showPlaceholder clears it again when a file is missing or fails to play. Saving takes two steps:
 * saveCopy opens the system picker with REQ_SAVE, then onActivityResult writes the bytes to the
 * returned URI.
 */
package br.com.obronix.arquivos.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.core.content.FileProvider

import br.com.obronix.arquivos.R
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.repository.ArchiveRepository
import br.com.obronix.arquivos.util.StorageUtil

import java.io.File
import java.io.FileNotFoundException

/**
 * Visualizador de um item arquivado. Mostra o conteúdo conforme o tipo do
 * item — imagem, sticker, GIF, áudio, vídeo ou texto — e oferece abrir em
 * outro app, salvar uma cópia ou mover o item para a lixeira.
 */
class PreviewActivity : Activity() {

    /**
     * Created in onCreate before any lookup; used to load the message by id and to delete it.
     */
    private lateinit var repo: ArchiveRepository
    private lateinit var container: FrameLayout
    private lateinit var openExternalButton: Button
    /**
     * Stays null until onCreate finds the message, so every action guards on it.
     */
    private var message: SavedMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        repo = ArchiveRepository(this)

        // A missing extra falls back to -1, and a null lookup result closes the screen with a
        // toast before any view is bound.
        val id = intent.getLongExtra(EXTRA_MESSAGE_ID, -1)
        val msg = repo.getById(id)
        if (msg == null) {
            Toast.makeText(this, "Item não encontrado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        message = msg

        findViewById<TextView>(R.id.previewTitle).text =
            "${MessageAdapter.typeLabel(msg.messageType)} · ${msg.senderName}"
        val meta = buildString {
            append(StorageUtil.formatDateTime(msg.timestamp))
            // The size part appears only for positive sizes, giving for example "date · size ·
            // Grupo" or, when the size is zero, "date · Individual".
            if (msg.fileSize > 0) append(" · ${StorageUtil.formatSize(this@PreviewActivity, msg.fileSize)}")
            append(if (msg.isGroup) " · Grupo" else " · Individual")
        }
        findViewById<TextView>(R.id.previewMeta).text = meta

        container = findViewById(R.id.previewContainer)
        openExternalButton = findViewById(R.id.openExternalButton)
        openExternalButton.setOnClickListener { openExternal() }
        findViewById<Button>(R.id.saveButton).setOnClickListener { saveCopy() }
        findViewById<Button>(R.id.deleteButton).setOnClickListener { confirmDelete() }

        bindContent(msg)
    }

    /**
     * IMAGE, STICKER and GIF go to the image view and VIDEO and AUDIO to a VideoView, so audio
     * plays through the video player; DOCUMENT and every other type fall through to text.
     */
    private fun bindContent(msg: SavedMessage) {
        container.removeAllViews()
        when (msg.messageType) {
            "IMAGE", "STICKER", "GIF" ->
                showImage(msg)
            "VIDEO", "AUDIO" -> showMedia(msg)
            else -> showText(msg)
        }
        // "Abrir em outro app" só aparece para documento, áudio ou vídeo
        // que tenham um arquivo associado.
        openExternalButton.visibility = if (
            msg.filePath != null &&
            (msg.messageType == "DOCUMENT" ||
                msg.messageType == "AUDIO" ||
                msg.messageType == "VIDEO")
        ) View.VISIBLE else View.GONE
    }

    private fun showText(msg: SavedMessage) {
        val scroll = ScrollView(this)
        val text = TextView(this).apply {
            // Falls back from the message text to the file name, then to a fixed label when both
            // are null.
            this.text = msg.messageText ?: msg.fileName ?: "(sem conteúdo)"
            textSize = 16f
            setTextColor(0xFF212121.toInt())
            setPadding(24, 24, 24, 24)
            setTextIsSelectable(true)
        }
        scroll.addView(text)
        container.addView(scroll, fillParams())
    }

    private fun showImage(msg: SavedMessage) {
        // decodeBitmap returns null for a blank path, a stream that cannot be read, or a failed
        // decode, and all of these lead to the same placeholder.
        val bitmap = decodeBitmap(msg.filePath)
        if (bitmap == null) {
            showPlaceholder(
                "Imagem não capturada neste item.\n\n" +
                    "Use 'Importar mídias do WhatsApp' no dashboard para trazer os " +
                    "arquivos de imagem."
            )
            return
        }
        val image = ImageView(this).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(8, 8, 8, 8)
        }
        container.addView(image, fillParams())
    }

    private fun showMedia(msg: SavedMessage) {
        val path = msg.filePath
        if (path == null || path.isBlank()) {
            val kind = if (msg.messageType == "AUDIO") "áudio" else "vídeo"
            showPlaceholder(
                "Arquivo de $kind não capturado neste item.\n\n" +
                    "A notificação avisa que o $kind chegou, mas o arquivo em si é " +
                    "importado pelo botão 'Importar mídias do WhatsApp'."
            )
            return
        }
        val videoView = VideoView(this).apply {
            val ctrl = MediaController(this@PreviewActivity)
            ctrl.setAnchorView(this)
            setMediaController(ctrl)
            if (path.startsWith("content://")) {
                setVideoURI(Uri.parse(path))
            } else {
                setVideoPath(path)
            }
            // Returning true marks the error as handled by this listener, which posts the
            // placeholder swap instead.
            setOnErrorListener { _, _, _ ->
                // A troca do conteúdo é postada para rodar fora do callback do player.
                container.post { showPlaceholder("Não foi possível reproduzir este arquivo neste aparelho.") }
                true
            }
        }
        container.addView(videoView, fillParams())
    }

    private fun showPlaceholder(text: String) {
        // Clearing first lets this replace a VideoView or image that was already added.
        container.removeAllViews()
        container.addView(TextView(this).apply {
            this.text = text
            textSize = 15f
            setTextColor(0xFF666666.toInt())
            gravity = Gravity.CENTER
            setPadding(32, 32, 32, 32)
        }, fillParams())
    }

    /**
     * Builds new params on each call, because each added view needs its own instance.
     */
    private fun fillParams() = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    /** Decodifica com redução de amostragem para não estourar memória com
     * fotos grandes. */
    private fun decodeBitmap(pathOrUri: String?): Bitmap? {
        // Null or blank input returns before any stream is opened.
        if (pathOrUri.isNullOrBlank()) return null
        return try {
            // The first pass reads only the dimensions; the stream is consumed by that pass, so
            // the second decode opens a fresh one.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            StorageUtil.openInput(this, pathOrUri)
                ?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // If the stream could not be opened or decoded, the bounds stay non-positive and the
            // method returns null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            val maxDim = 1600
            var sample = 1
            // Doubles the sample until both sides fit within 1600; for 4000x3000, 2 still gives
            // 2000, so it stops at 4, which yields 1000x750.
            while (bounds.outWidth / sample > maxDim || bounds.outHeight / sample > maxDim) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            StorageUtil.openInput(this, pathOrUri)
                ?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (t: Throwable) {
            null
        }
    }

    private fun openExternal() {
        val msg = message ?: return
        val path = msg.filePath ?: return
        // File paths are wrapped through the app's FileProvider authority; a path that the
        // provider cannot serve throws and ends in the "unavailable" toast.
        val uri = if (path.startsWith("content://")) {
            Uri.parse(path)
        } else {
            try {
                FileProvider.getUriForFile(
                    this, "$packageName.provider", File(path)
                )
            } catch (t: Throwable) {
                Toast.makeText(this, "Arquivo indisponível", Toast.LENGTH_SHORT).show()
                return
            }
        }
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, msg.mimeType ?: "*/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            // Fails when no installed app handles the type, which is reported with a long toast.
            startActivity(intent)
        } catch (t: Throwable) {
            Toast.makeText(this, "Nenhum app instalado para abrir este tipo de arquivo", Toast.LENGTH_LONG).show()
        }
    }

    private fun saveCopy() {
        val msg = message ?: return
        val mime = msg.mimeType ?: when (msg.messageType) {
            "IMAGE" -> "image/*"
            "STICKER" -> "image/*"
            "GIF" -> "image/*"
            "AUDIO" -> "audio/*"
            "VIDEO" -> "video/*"
            "STATUS" -> "text/plain"
            "TEXT" -> "text/plain"
            else -> "application/octet-stream"
        }
        // The stored file name is offered first, then a generated one.
        val suggestedName = msg.fileName ?: defaultFileName(msg)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mime
            putExtra(Intent.EXTRA_TITLE, suggestedName)
        }
        try {
            startActivityForResult(intent, REQ_SAVE)
        } catch (t: Throwable) {
            Toast.makeText(this, "Não foi possível abrir o seletor de pastas", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and cancelled pickers.
        if (requestCode != REQ_SAVE || resultCode != RESULT_OK) return
        val uri = data?.data ?: return
        val msg = message ?: return
        try {
            contentResolver.openOutputStream(uri)?.use { out ->
                val input = StorageUtil.openInput(this, msg.filePath)
                if (input == null) {
                    // Sem arquivo associado, salva o texto; um arquivo que não abre é falha.
                    if (!msg.filePath.isNullOrBlank()) throw FileNotFoundException(msg.filePath)
                    out.write((msg.messageText ?: msg.fileName ?: "").toByteArray(Charsets.UTF_8))
                } else {
                    input.use { it.copyTo(out) }
                }
            }
            Toast.makeText(this, "Arquivo salvo com sucesso", Toast.LENGTH_SHORT).show()
        } catch (t: Throwable) {
            Toast.makeText(this, "Falha ao salvar o arquivo", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * GIF has no entry and falls through to "dat"; for example, an IMAGE with id 42 becomes
     * IUJI_42.jpg.
     */
    private fun defaultFileName(msg: SavedMessage): String {
        val ext = when (msg.messageType) {
            "IMAGE" -> "jpg"
            "STICKER" -> "jpg"
            "AUDIO" -> "opus"
            "VIDEO" -> "mp4"
            "STATUS" -> "txt"
            "TEXT" -> "txt"
            "DOCUMENT" -> "bin"
            else -> "dat"
        }
        return "IUJI_${msg.id}.$ext"
    }

    private fun confirmDelete() {
        // Deletion runs only from the dialog's positive button, passing a single-id set and then
        // closing the screen.
        val msg = message ?: return
        AlertDialog.Builder(this)
            .setTitle("Apagar item")
            .setMessage("Mover este item para a lixeira? Você poderá restaurar depois.")
            .setPositiveButton("Apagar") { _, _ ->
                repo.deleteMessages(setOf(msg.id))
                Toast.makeText(this, "Item movido para a lixeira", Toast.LENGTH_SHORT).show()
                finish()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    companion object {
        /**
         * Callers must put the message id under this key as a Long.
         */
        const val EXTRA_MESSAGE_ID = "message_id"
        /**
         * Matched in onActivityResult to recognise the result of the save picker.
         */
        private const val REQ_SAVE = 100
    }
}
