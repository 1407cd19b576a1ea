/*
 * Lets the user set retention limits (item count and total size), the media kinds to keep, and the
 * destination folder, all persisted through SettingsStore. onCreate binds the views, wires the
 * buttons and then calls load, which copies stored values into the form. save reads the form back,
 * converting the size field from the chosen unit to bytes, writes every setting, and applies
 * retention at once. The folder choice bypasses save: the system tree picker's result is stored
 * directly in onActivityResult, and the default-folder button clears it immediately.
 */
package br.com.obronix.arquivos.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import br.com.obronix.arquivos.R
import br.com.obronix.arquivos.repository.ArchiveRepository
import br.com.obronix.arquivos.repository.SettingsStore

class SettingsActivity : Activity() {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the folder picker's result.
         */
        private const val REQ_TREE = 300
    }

    private lateinit var settings: SettingsStore

    private lateinit var countEdit: EditText
    private lateinit var sizeEdit: EditText
    private lateinit var unitSpinner: Spinner
    private lateinit var noSizeLimitCheck: CheckBox

    private lateinit var storeTextCheck: CheckBox
    private lateinit var storeAudioCheck: CheckBox
    private lateinit var storeImagesCheck: CheckBox
    private lateinit var storeVideosCheck: CheckBox
    private lateinit var storeDocumentsCheck: CheckBox
    private lateinit var storeStatusCheck: CheckBox

    private lateinit var folderText: TextView

    /**
     * Order matters: load uses indexOf on this list to select the spinner position, and save reads
     * the selected item back as one of these strings.
     */
    private val units = listOf("KB", "MB", "GB", "TB")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        settings = SettingsStore(this)

        countEdit = findViewById(R.id.countEdit)
        sizeEdit = findViewById(R.id.sizeEdit)
        unitSpinner = findViewById(R.id.unitSpinner)
        noSizeLimitCheck = findViewById(R.id.noSizeLimitCheck)

        storeTextCheck = findViewById(R.id.storeTextCheck)
        storeAudioCheck = findViewById(R.id.storeAudioCheck)
        storeImagesCheck = findViewById(R.id.storeImagesCheck)
        storeVideosCheck = findViewById(R.id.storeVideosCheck)
        storeDocumentsCheck = findViewById(R.id.storeDocumentsCheck)
        storeStatusCheck = findViewById(R.id.storeStatusCheck)

        folderText = findViewById(R.id.folderText)

        unitSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, units).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // Registered before load runs, so the isChecked assignments in load also fire this
        // listener whenever they change the box's state.
        noSizeLimitCheck.setOnCheckedChangeListener { _, checked ->
            sizeEdit.isEnabled = !checked
            unitSpinner.isEnabled = !checked
        }

        findViewById<Button>(R.id.chooseFolderButton).setOnClickListener { chooseFolder() }
        // Clears the custom folder right away, without waiting for save, so it stays cleared even
        // if the user leaves without saving.
        findViewById<Button>(R.id.defaultFolderButton).setOnClickListener {
            settings.customTreeUri = null
            updateFolderLabel()
            Toast.makeText(this, "Pasta padrão do app definida", Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.saveButton).setOnClickListener { save() }

        load()
    }

    private fun load() {
        val count = settings.countLimit
        // A stored limit of 0 or less is shown as an empty field, and save turns an empty field
        // back into 0.
        countEdit.setText(if (count > 0) count.toString() else "")

        val savedUnit = settings.sizeLimitUnit
        // An unknown stored unit falls back to MB, the same default that multiplier uses.
        val unit = if (savedUnit in units) savedUnit else "MB"
        unitSpinner.setSelection(units.indexOf(unit))

        val bytes = settings.sizeLimitBytes
        if (bytes > 0L) {
            noSizeLimitCheck.isChecked = false
            val mult = multiplier(unit)
            // Integer division truncates, e.g. 1,500,000 bytes shown in MB becomes 1, so saving
            // without edits rounds the limit down to 1,048,576 bytes.
            val vis = if (mult > 0) (bytes / mult).toString() else ""
            sizeEdit.setText(vis)
            // Set explicitly because the listener does not fire if the checkbox already had this
            // state.
            sizeEdit.isEnabled = true
            unitSpinner.isEnabled = true
        } else {
            noSizeLimitCheck.isChecked = true
            sizeEdit.setText("")
            sizeEdit.isEnabled = false
            unitSpinner.isEnabled = false
        }

        storeTextCheck.isChecked = settings.storeText
        storeAudioCheck.isChecked = settings.storeAudio
        storeImagesCheck.isChecked = settings.storeImages
        storeVideosCheck.isChecked = settings.storeVideos
        storeDocumentsCheck.isChecked = settings.storeDocuments
        storeStatusCheck.isChecked = settings.storeStatus

        updateFolderLabel()
    }

    private fun save() {
        // Blank or non-numeric input is stored as 0.
        val count = countEdit.text.toString().trim().toIntOrNull() ?: 0
        settings.countLimit = count

        val unit = unitSpinner.selectedItem as String
        settings.sizeLimitUnit = unit

        if (noSizeLimitCheck.isChecked) {
            // 0 = sem limite de tamanho
            settings.sizeLimitBytes = 0L
        } else {
            // An empty or non-numeric size becomes 0, the same value as no limit.
            val value = sizeEdit.text.toString().trim().toLongOrNull() ?: 0L
            // Example: 5 with GB gives 5 × 1,073,741,824 = 5,368,709,120 bytes.
            settings.sizeLimitBytes = safeMultiply(value, multiplier(unit))
        }

        settings.storeText = storeTextCheck.isChecked
        settings.storeAudio = storeAudioCheck.isChecked
        settings.storeImages = storeImagesCheck.isChecked
        settings.storeVideos = storeVideosCheck.isChecked
        settings.storeDocuments = storeDocumentsCheck.isChecked
        settings.storeStatus = storeStatusCheck.isChecked

        // Aplica a retenção imediatamente conforme a nova configuração.
        try {
            // Failures are swallowed so the settings stay saved and the screen still closes.
            ArchiveRepository(this).enforceRetention()
        } catch (_: Throwable) {
        }

        Toast.makeText(this, "Configurações salvas", Toast.LENGTH_SHORT).show()
        finish()
    }

    // --- Pasta de destino -----------------------------------------------------

    private fun chooseFolder() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            // Asks for read, write and persistable grants so the chosen tree can be kept across
            // restarts in onActivityResult.
            addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
        }
        try {
            // Throws if no app can handle the tree picker; the toast reports that instead of
            // crashing.
            startActivityForResult(intent, REQ_TREE)
        } catch (_: Throwable) {
            Toast.makeText(this, "Seletor de pastas indisponível", Toast.LENGTH_SHORT).show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or a result for another request code, leaves the setting unchanged.
        if (requestCode == REQ_TREE && resultCode == RESULT_OK && data != null) {
            val uri = data.data ?: return
            try {
                // If the persistable grant fails, the error is ignored and the URI is still stored
                // below.
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (_: Throwable) {
            }
            settings.customTreeUri = uri.toString()
            updateFolderLabel()
            Toast.makeText(this, "Pasta personalizada definida", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateFolderLabel() {
        // Reads hasCustomFolder from the store rather than a local flag, so the label reflects
        // what was just written.
        folderText.text = if (settings.hasCustomFolder) {
            "Pasta personalizada ativa. Novos arquivos serão salvos nela."
        } else {
            "Pasta padrão do app (recomendada). Só você tem acesso pelo app."
        }
    }

    // --- Util -----------------------------------------------------------------

    private fun multiplier(unit: String): Long = when (unit) {
        "KB" -> 1024L
        "MB" -> 1024L * 1024L
        "GB" -> 1024L * 1024L * 1024L
        "TB" -> 1024L * 1024L * 1024L * 1024L
        else -> 1024L * 1024L
    }

    /**
     * On Long overflow, for example 10,000,000 TB, this returns Long.MAX_VALUE / 2 instead of
     * throwing or wrapping to a negative number.
     */
    private fun safeMultiply(value: Long, factor: Long): Long {
        return try {
            Math.multiplyExact(value, factor)
        } catch (_: ArithmeticException) {
            Long.MAX_VALUE / 2
        }
    }
}
