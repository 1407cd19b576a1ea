/*
 * Stand-in for androidx.core's FileProvider, which the package registry here does not serve. It
 * holds only what the app and a viewing app use: getUriForFile maps a file under a root declared in
 * the provider's FILE_PROVIDER_PATHS xml to content://<authority>/<name>/<relative path>, and the
 * provider serves such a URI back read-only (openFile, getType, query for name and size).
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileNotFoundException

open class FileProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String {
        val ext = fileFor(context!!, uri).extension.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Only mode "r" opens a file in this stub; the library FileProvider also accepts write
        // modes such as "w", "wa", "rw" and "rwt".
        if (mode != "r") throw SecurityException("Read-only provider: $mode")
        return ParcelFileDescriptor.open(fileFor(context!!, uri), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        val file = fileFor(context!!, uri)
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        // Columns other than the display name and size get a null value here, where the library
        // FileProvider leaves them out of the cursor.
        val values = columns.map {
            when (it) {
                OpenableColumns.DISPLAY_NAME -> file.name
                OpenableColumns.SIZE -> file.length()
                else -> null
            }
        }
        return MatrixCursor(columns, 1).apply { addRow(values) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("Read-only provider")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Read-only provider")

    /**
     * The library FileProvider deletes the file behind the URI and returns 1 or 0, but this stub
     * throws.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Read-only provider")

    companion object {
        private const val META_DATA = "android.support.FILE_PROVIDER_PATHS"

        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            for ((name, root) in roots(context, authority)) {
                val relative = relativeTo(path, root.canonicalPath) ?: continue
                val builder = Uri.Builder().scheme("content").authority(authority).appendPath(name)
                relative.split('/').filter { it.isNotEmpty() }.forEach { builder.appendPath(it) }
                return builder.build()
            }
            throw IllegalArgumentException("Failed to find configured root that contains $path")
        }

        private fun relativeTo(path: String, root: String): String? = when {
            path == root -> ""
            path.startsWith("$root/") -> path.substring(root.length + 1)
            else -> null
        }

        private fun fileFor(context: Context, uri: Uri): File {
            val segments = uri.pathSegments
            val root = roots(context, uri.authority!!)[segments.firstOrNull()]
                ?: throw FileNotFoundException("No root for $uri")
            val file = File(root, segments.drop(1).joinToString("/")).canonicalFile
            if (relativeTo(file.path, root.canonicalPath) == null) throw SecurityException("Outside root: $uri")
            return file
        }

        /** Raízes declaradas no xml do provider: nome -> pasta. */
        private fun roots(context: Context, authority: String): Map<String, File> {
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("No provider for $authority")
            val parser = context.resources.getXml(info.metaData.getInt(META_DATA))
            val roots = LinkedHashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Only files-path and cache-path are read here; the library also maps
                // external-path, external-files-path, external-cache-path and root-path.
                val base = when (parser.name) {
                    "files-path" -> context.filesDir
                    "cache-path" -> context.cacheDir
                    else -> continue
                }
                val name = parser.getAttributeValue(null, "name") ?: continue
                roots[name] = File(base, parser.getAttributeValue(null, "path") ?: ".")
            }
            return roots
        }
    }
}
