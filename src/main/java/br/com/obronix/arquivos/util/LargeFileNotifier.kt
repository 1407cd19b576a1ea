/*
 * Posts a notification for a saved message whose size reaches the threshold, first checking the
 * notification permission where the platform requires it. notifyIfLarge runs the size check, the
 * permission check, the channel setup and the post in that order. It wraps all of these steps so
 * that no failure reaches the caller. The channel is ensured on each call, before posting, so that
 * it exists when the notification is sent.
 */
package br.com.obronix.arquivos.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import br.com.obronix.arquivos.data.SavedMessage

/**
 * Mostra um aviso discreto quando um arquivo grande (a partir de 20 MB) é salvo na pasta
 * reservada do IUJI ZAP Arquivos.
 *
 * Em Android 13+ (API 33+), avisar exige a permissão POST_NOTIFICATIONS; se não estiver
 * concedida, a notificação é simplesmente pulada.
 */
object LargeFileNotifier {

    /**
     * Shared by ensureChannel and the builder; both must use the same value so the notification
     * goes to the channel that was created.
     */
    private const val CHANNEL_ID = "arquivos_grandes"

    /** 20 MB. */
    private const val THRESHOLD_BYTES = 20L * 1024L * 1024L

    fun notifyIfLarge(context: Context, message: SavedMessage) {
        try {
            // The comparison is strict, so a file of exactly 20,971,520 bytes (20 × 1024 × 1024)
            // is announced, while one byte less is not.
            if (message.fileSize < THRESHOLD_BYTES) return
            if (!canNotify(context)) return

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            ensureChannel(manager)

            // Without a file name, a generic label is used so the text never shows null.
            val name = message.fileName ?: "Arquivo recebido"
            val size = StorageUtil.formatSize(context, message.fileSize)
            val notification = Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Arquivo grande arquivado")
                .setContentText("$name ($size) foi salvo na pasta reservada do IUJI ZAP Arquivos.")
                .setAutoCancel(true)
                .build()
            // The message id doubles as the notification id, so posting again for the same message
            // replaces the earlier notification instead of stacking a new one.
            manager.notify(message.id.toInt(), notification)
        } catch (t: Throwable) {
            // Falhas ao avisar são ignoradas.
        }
    }

    private fun canNotify(context: Context): Boolean {
        // Below Android 13, notifications need no runtime permission, so posting is always allowed
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun ensureChannel(manager: NotificationManager) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Arquivos grandes",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Avisa quando um arquivo grande é arquivado"
        }
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // calling this on every notification is harmless.
        manager.createNotificationChannel(channel)
    }
}
