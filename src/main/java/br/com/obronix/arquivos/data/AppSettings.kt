/*
 * Holds the app's settings as one mutable data class whose defaults form a complete configuration.
 */
package br.com.obronix.arquivos.data

/**
 * Every field is var, so equals and hashCode change whenever a stored instance is edited.
 */
data class AppSettings(
    var id: Int = 1,
    var maxMessages: Int = 1000,
    var maxSizeLimit: Long = 0,
    var sizeLimitUnit: String = "MB",
    
    // Storage Options
    var storeAudio: Boolean = true,
    var storeImages: Boolean = true,
    var storeVideos: Boolean = true,
    var storeDocuments: Boolean = true,
    var storeText: Boolean = true,
    var storeStatus: Boolean = false,
    
    // Global Filter
    var filterType: String = "TUDO",
    
    var customFolder: String? = null,
    var autoSave: Boolean = true,
    var deletedToTrash: Boolean = true
)
