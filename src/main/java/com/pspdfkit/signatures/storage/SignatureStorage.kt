/*
 * Persists signatures in one SQLite table through SQLiteOpenHelper, which creates the table on
 * first open. Each row holds the colour and the line width, plus two blobs: the encoded ink lines
 * and, when there is one, the bitmap as PNG. addSignature writes a row and returns the signature
 * carrying its new row id, getSignatures rebuilds a Signature from every row, and removeSignatures
 * deletes by that id. Only signatures returned from this class can therefore be removed.
 */
package com.pspdfkit.signatures.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import com.pspdfkit.signatures.Signature
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The saved electronic signatures, kept in a database of the app, so they outlive the dialog and the process.
 * Ink lines are stored as float pairs, each line behind its point count; images as PNG.
 */
internal class SignatureStorage(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file is first created. AUTOINCREMENT ids only grow and are never
     * reused, so id order is insertion order.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_INK_COLOR INTEGER NOT NULL, " +
                "$COLUMN_LINE_WIDTH REAL NOT NULL, $COLUMN_LINES BLOB, $COLUMN_BITMAP BLOB)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** The saved signatures, oldest first. */
    fun getSignatures(): List<Signature> = readableDatabase.query(TABLE, null, null, null, null, null, COLUMN_ID).use { cursor ->
        List(cursor.count) {
            // The cursor starts before the first row, and List runs this block once per index in
            // order, so each call advances exactly one row.
            cursor.moveToNext()
            Signature(
                inkColor = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INK_COLOR)),
                lineWidth = cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_LINE_WIDTH)),
                lines = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_LINES))?.let(::decodeLines) ?: emptyList(),
                bitmap = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BITMAP))?.let { BitmapFactory.decodeByteArray(it, 0, it.size) },
                id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            )
        }
    }

    /** Saves [signature] and gives it back with its new id. */
    fun addSignature(signature: Signature): Signature {
        val values = ContentValues().apply {
            put(COLUMN_INK_COLOR, signature.inkColor)
            put(COLUMN_LINE_WIDTH, signature.lineWidth)
            put(COLUMN_LINES, encodeLines(signature.lines))
            signature.bitmap?.let { bitmap ->
                put(COLUMN_BITMAP, ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
            }
        }
        // insertOrThrow returns the new row id and throws on failure rather than returning -1.
        return signature.withId(writableDatabase.insertOrThrow(TABLE, null, values))
    }

    fun removeSignatures(signatures: List<Signature>) {
        val db = writableDatabase
        // All deletes run in one transaction: either every row goes, or, if a delete throws, none
        // does.
        db.beginTransaction()
        try {
            // Rows are matched by id alone, so a signature with NO_ID matches no row.
            signatures.forEach { db.delete(TABLE, "$COLUMN_ID = ?", arrayOf(it.id.toString())) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun encodeLines(lines: List<List<PointF>>): ByteArray {
        // The size is 4 bytes for the line count, then 4 per line for its point count and 8 per
        // point. Lines of 3 points and 1 point need 4 + (4 + 24) + (4 + 8) = 44 bytes.
        val buffer = ByteBuffer.allocate(4 + lines.sumOf { 4 + it.size * 8 }).putInt(lines.size)
        lines.forEach { line ->
            buffer.putInt(line.size)
            line.forEach { buffer.putFloat(it.x).putFloat(it.y) }
        }
        // The buffer is exactly full, so its whole backing array is the encoding.
        return buffer.array()
    }

    private fun decodeLines(bytes: ByteArray): List<List<PointF>> {
        val buffer = ByteBuffer.wrap(bytes)
        // Reads in the order encodeLines wrote, with the same default big-endian byte order;
        // Kotlin evaluates the PointF arguments left to right, so x is read before y.
        return List(buffer.getInt()) { List(buffer.getInt()) { PointF(buffer.getFloat(), buffer.getFloat()) } }
    }

    private companion object {
        const val DATABASE_NAME = "electronic_signatures.db"
        /**
         * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade, which here
         * leaves the table as it is.
         */
        const val DATABASE_VERSION = 1
        const val TABLE = "signatures"
        const val COLUMN_ID = "_id"
        const val COLUMN_INK_COLOR = "ink_color"
        const val COLUMN_LINE_WIDTH = "line_width"
        const val COLUMN_LINES = "lines"
        const val COLUMN_BITMAP = "bitmap"
    }
}
