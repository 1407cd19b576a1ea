/*
 * Shows the items in the trash as a selectable list and lets the user restore them, delete the
 * selected ones for good, or empty the whole trash. Every action goes through ArchiveRepository
 * and then calls reload, which re-reads the trash, refills the adapter, toggles the empty-state
 * text and refreshes the select-all label, so the screen mirrors the repository after each change.
 * Selection lives only in the adapter, and the activity reads it through checked and allSelected.
 * Both permanent deletions are confirmed in a dialog before the repository is called.
 */
package br.com.obronix.arquivos.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import br.com.obronix.arquivos.R
import br.com.obronix.arquivos.repository.ArchiveRepository

class TrashActivity : Activity() {

    /**
     * These fields are set in onCreate before any listener can fire or reload can run; reading a
     * lateinit field earlier would throw.
     */
    private lateinit var repo: ArchiveRepository
    private lateinit var adapter: MessageAdapter
    private lateinit var emptyText: TextView
    private lateinit var selectAllButton: Button
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trash)

        repo = ArchiveRepository(this)
        adapter = MessageAdapter(this)

        emptyText = findViewById(R.id.emptyText)
        selectAllButton = findViewById(R.id.selectAllButton)
        listView = findViewById(R.id.trashList)
        listView.adapter = adapter

        selectAllButton.setOnClickListener { toggleSelection() }
        findViewById<Button>(R.id.restoreButton).setOnClickListener { restoreSelected() }
        findViewById<Button>(R.id.deleteForeverButton).setOnClickListener { deleteForeverSelected() }
        findViewById<Button>(R.id.emptyTrashButton).setOnClickListener { confirmEmptyTrash() }

        reload()
    }

    override fun onResume() {
        super.onResume()
        // After onCreate the adapter is always set, so this reloads on every return to the screen
        // and picks up changes made while it was hidden; on first launch the list is loaded twice,
        // once in onCreate and once here.
        if (::adapter.isInitialized) reload()
    }

    private fun reload() {
        val trashed = repo.trash()
        adapter.setItems(trashed)
        emptyText.visibility = if (trashed.isEmpty()) View.VISIBLE else View.GONE
        // The label is recomputed after the list changes, since a new set of items can change
        // whether everything counts as selected.
        updateSelectLabel()
    }

    private fun toggleSelection() {
        // When every item is checked this clears the selection; otherwise it checks all items, so
        // a partial selection becomes a full one.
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

    private fun restoreSelected() {
        // The checked ids are collected into a set when the button is clicked; an empty set stops
        // the action with a hint instead of calling the repository.
        val ids = adapter.checked.toSet()
        if (ids.isEmpty()) {
            Toast.makeText(this, "Selecione ao menos um item", Toast.LENGTH_SHORT).show()
            return
        }
        repo.restoreTrash(ids)
        reload()
        Toast.makeText(this, "Itens restaurados", Toast.LENGTH_SHORT).show()
    }

    private fun deleteForeverSelected() {
        val ids = adapter.checked.toSet()
        if (ids.isEmpty()) {
            Toast.makeText(this, "Selecione ao menos um item", Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog callback captures ids, so the count shown in the message is exactly the set
        // of ids that gets deleted.
        AlertDialog.Builder(this)
            .setTitle("Apagar definitivamente")
            .setMessage("Apagar ${ids.size} item(ns) para sempre? Esta ação não pode ser desfeita.")
            .setPositiveButton("Apagar") { _, _ ->
                repo.deleteTrashForever(ids)
                reload()
                Toast.makeText(this, "Itens apagados definitivamente", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun confirmEmptyTrash() {
        // Emptiness is checked against the repository's store rather than the adapter, so the
        // check reflects stored data instead of the last loaded list.
        if (repo.store.trashCount() == 0) {
            Toast.makeText(this, "A lixeira já está vazia", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Esvaziar lixeira")
            .setMessage("Apagar definitivamente TODOS os itens da lixeira? Esta ação não pode ser desfeita.")
            .setPositiveButton("Esvaziar") { _, _ ->
                repo.emptyTrash()
                reload()
                Toast.makeText(this, "Lixeira esvaziada", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
