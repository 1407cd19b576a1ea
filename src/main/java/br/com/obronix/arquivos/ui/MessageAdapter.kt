/*
 * List adapter that draws each SavedMessage as a row with a checkbox, a type and sender title, a
 * content snippet and a metadata line. Selection is kept as message ids in the public `checked`
 * set, which callers read directly. setItems replaces the list and always empties the selection,
 * selectAll and clearSelection change it in bulk, and the row checkboxes change it one id at a
 * time.
 */
package br.com.obronix.arquivos.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import br.com.obronix.arquivos.R
import br.com.obronix.arquivos.data.SavedMessage
import br.com.obronix.arquivos.util.StorageUtil

class MessageAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<SavedMessage> = emptyList()
    /**
     * Holds ids, not positions. Because setItems clears it, it only ever contains ids from the
     * current list, which allSelected relies on.
     */
    val checked = mutableSetOf<Long>()

    fun setItems(list: List<SavedMessage>) {
        items = list
        checked.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        items.forEach { checked.add(it.id) }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        checked.clear()
        notifyDataSetChanged()
    }

    /**
     * Comparing sizes works because `checked` holds only ids from the current items. An empty list
     * reports false, so an empty screen never counts as all selected.
     */
    fun allSelected(): Boolean = items.isNotEmpty() && checked.size == items.size

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): SavedMessage = items[position]
    override fun getItemId(position: Int): Long = items[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
        val item = items[position]

        val check = view.findViewById<CheckBox>(R.id.rowCheck)
        // A recycled row still carries the previous row's listener. Setting isChecked while it was
        // attached would add or remove the wrong item's id.
        check.setOnCheckedChangeListener(null)
        check.isChecked = checked.contains(item.id)
        check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) checked.add(item.id) else checked.remove(item.id)
        }

        view.findViewById<TextView>(R.id.rowTitle).text =
            "${typeLabel(item.messageType)} · ${item.senderName}"

        // The text is preferred, then the file name, then a placeholder when both are null.
        val snippet = item.messageText ?: item.fileName ?: "(sem conteúdo)"
        view.findViewById<TextView>(R.id.rowSnippet).text = snippet

        val meta = StringBuilder()
        meta.append(StorageUtil.formatDateTime(item.timestamp))
        // A size of zero or below, as for a plain text entry, leaves the size out of the line.
        if (item.fileSize > 0) {
            meta.append(" · ").append(StorageUtil.formatSize(context, item.fileSize))
        }
        meta.append(if (item.isGroup) " · Grupo" else " · Individual")
        view.findViewById<TextView>(R.id.rowMeta).text = meta.toString()

        return view
    }

    companion object {
        /**
         * Unrecognised type strings get a generic label. Living in the companion makes it callable
         * without an adapter instance.
         */
        fun typeLabel(type: String): String = when (type) {
            "IMAGE" -> "🖼️ Imagem"
            "VIDEO" -> "🎬 Vídeo"
            "AUDIO" -> "🎵 Áudio"
            "DOCUMENT" -> "📄 Documento"
            "STICKER" -> "😀 Figurinha"
            "GIF" -> "🎞️ GIF"
            "STATUS" -> "🟢 Status"
            "TEXT" -> "💬 Mensagem"
            else -> "📦 Item"
        }
    }
}
