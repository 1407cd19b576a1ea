/*
 * Describes one saved message, with sender, text and optional file details, as an immutable data
 * class.
 */
package br.com.obronix.arquivos.data

/**
 * The default id comes from the millisecond clock, so two messages created within the same
 * millisecond get equal ids.
 */
data class SavedMessage(
    val id: Long = System.currentTimeMillis(),
    val senderName: String,
    val senderPhone: String? = null,
    val messageText: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val isGroup: Boolean = false,
    
    // File Info
    val messageType: String = "TEXT",
    val filePath: String? = null,
    val fileName: String? = null,
    val fileSize: Long = 0,
    val mimeType: String? = null,
    
    val isArchived: Boolean = false,
    val sourcePackage: String = "com.whatsapp"
)
