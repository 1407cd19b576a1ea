/*
 * Shows the archived messages as a selectable list filtered by type and chat kind. Every change of
 * a filter and every return to the screen calls reload, which re-reads the repository. Checked
 * items are moved to the trash after a confirm dialog, and tapping a row opens its preview.
 */
package br.com.obronix.arquivos.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import br.com.obronix.arquivos.R
import br.com.obronix.arquivos.repository.ArchiveRepository

/**
 * Lists archived messages through MessageAdapter. The two spinner positions choose what
 * repo.messages returns, and the adapter's checked ids choose what gets trashed.
 */
class MessageListActivity : Activity() {

    /**
     * These are set in onCreate. onResume only reloads once adapter has been set.
     */
    private lateinit var repo: ArchiveRepository
    private lateinit var adapter: MessageAdapter
    private lateinit var emptyText: TextView
    private lateinit var selectAllButton: Button
    private lateinit var typeSpinner: Spinner
    private lateinit var chatSpinner: Spinner

    /** null = todos; a posição no spinner é o índice nestas listas. */
    private val types = listOf(null, "TEXT", "IMAGE", "VIDEO", "AUDIO", "DOCUMENT", "STICKER", "GIF", "STATUS")
    /**
     * Positions match the labels at 302: 0 is null (every chat), 1 is false (individual), 2 is
     * true (groups). The value goes as the second argument of repo.messages.
     */
    private val chatKinds = listOf(null, false, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)

        repo = ArchiveRepository(this)
        adapter = MessageAdapter(this)

        emptyText = findViewById(R.id.emptyText)
        selectAllButton = findViewById(R.id.selectAllButton)
        typeSpinner = findViewById(R.id.typeSpinner)
        chatSpinner = findViewById(R.id.chatSpinner)
        val listView = findViewById<ListView>(R.id.messageList)
        listView.adapter = adapter

        // Labels come from the same list, in the same order, so list index and spinner position
        // stay aligned.
        typeSpinner.adapter = spinnerAdapter(types.map { if (it == null) "Todos os tipos" else MessageAdapter.typeLabel(it) })
        chatSpinner.adapter = spinnerAdapter(listOf("Todas as conversas", "Individuais", "Grupos"))
        // One listener serves both spinners, so a change in either reloads using both current
        // positions.
        val onFilter = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = reload()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        typeSpinner.onItemSelectedListener = onFilter
        chatSpinner.onItemSelectedListener = onFilter

        // The row position indexes the adapter's current filtered items. Only the id is passed on,
        // and the preview looks the message up again.
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(
                Intent(this, PreviewActivity::class.java)
                    .putExtra(PreviewActivity.EXTRA_MESSAGE_ID, adapter.getItem(position).id)
            )
        }
        selectAllButton.setOnClickListener { toggleSelection() }
        findViewById<Button>(R.id.deleteSelectedButton).setOnClickListener { deleteSelected() }

        reload()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on return picks up changes made elsewhere, such as a delete from the preview.
        if (::adapter.isInitialized) reload()
    }

    private fun spinnerAdapter(labels: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    /**
     * selectedItemPosition is -1 when nothing is selected. Clamping it to 0 picks the null entry,
     * which means no filter.
     */
    private fun reload() {
        val items = repo.messages(
            types[typeSpinner.selectedItemPosition.coerceAtLeast(0)],
            chatKinds[chatSpinner.selectedItemPosition.coerceAtLeast(0)]
        )
        adapter.setItems(items)
        emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // A new item list can change whether everything is selected, so the button label is
        // recomputed.
        updateSelectLabel()
    }

    private fun toggleSelection() {
        // A partial selection counts as not all, so a press selects every row. Only a full
        // selection is cleared.
        if (adapter.allSelected()) {
            adapter.clearSelection()
        } else {
            adapter.selectAll()
        }
        updateSelectLabel()
    }

    private fun updateSelectLabel() {
        selectAllButton.text = if (adapter.allSelected()) "Limpar seleção" else "Selecionar tudo"
    }

    private fun deleteSelected() {
        // Copies the checked ids now, so the dialog acts on what was checked when the button was
        // pressed.
        val ids = adapter.checked.toSet()
        if (ids.isEmpty()) {
            Toast.makeText(this, "Selecione ao menos um item", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Apagar itens")
            .setMessage("Mover ${ids.size} item(ns) para a lixeira? Você poderá restaurar depois.")
            .setPositiveButton("Apagar") { _, _ ->
                repo.deleteMessages(ids)
                // Trashed rows leave the list, and the select label updates for the smaller set.
                reload()
                Toast.makeText(this, "Itens movidos para a lixeira", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
