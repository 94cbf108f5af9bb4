/*
 * Stores purchased tickets in the app's private files directory, each as a JSON file of its
 * Purchase plus zero or more WebP QR code images whose names start with the JSON file's base name.
 * saveTicket writes both kinds of file, loadTicket and getAllTickets read them back into Ticket
 * objects, and deleteTicket and deleteExpiredTickets remove a ticket's JSON file along with its
 * images. The public methods accept a nullable Context and either do nothing or return an empty,
 * false or null result when it is null. Images are found by listing the directory and matching
 * names, not through a stored list.
 */
package com.garlenex.helper

import android.content.Context
import android.graphics.Bitmap
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.util.DateUtil
import com.garlenex.util.logError
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Calendar

object SavedTicketManager {

    /**
     * A saved ticket: its JSON file, the file: URIs of its QR code images and the purchase.
     */
    class Ticket(val fileName: String, val bitmapFileNames: List<String>, val purchase: Purchase)

    private const val jsonExtension = "json"
    private const val imageExtension = "webp"

    /**
     * Strips only the last extension, so "p-4.json" gives "p-4" and a name without a dot comes
     * back unchanged; callers can therefore pass a ticket name with or without ".json".
     */
    private fun removeExtension(s: String) = s.substringBeforeLast(".")

    fun deleteExpiredTickets(context: Context?) {
        // Names are collected first and each ticket is then loaded again by name, so a JSON file
        // that cannot be parsed or holds id 0 is skipped and left on disk.
        context?.filesDir
            ?.listFiles { file, name ->
                acceptTicketJsonFile(file, name)
            }
            ?.map {
                it.name
            }
            ?.forEach { ticketJsonFileName ->
                loadTicket(context, ticketJsonFileName)?.let { ticket ->
                    val ticketDateCalendar = Calendar.getInstance().apply {
                        time = DateUtil.instance.isoDateFormat().parse(ticket.purchase.show?.date)
                        add(Calendar.DAY_OF_YEAR, 1)
                    }
                    val nowCalendar = Calendar.getInstance()
                    if (nowCalendar.timeInMillis > ticketDateCalendar.timeInMillis) {
                        deleteTicket(context, ticketJsonFileName)
                    }
                }
            }
    }

    fun deleteTicket(context: Context?, ticketJsonFileName: String?): Boolean {
        ticketJsonFileName ?: return false
        context ?: return false

        // Images are deleted first, matched by the ticket's base name; their delete results are
        // ignored, and only the JSON file's deletion decides the return value.
        context.filesDir.listFiles { file, name -> acceptTicketImageFile(ticketJsonFileName, file, name) }?.forEach { it.delete() }

        return File(context.filesDir, "${removeExtension(ticketJsonFileName)}.$jsonExtension").delete()
    }

    fun getTicketImageUris(context: Context?, ticketJsonFileName: String?): ArrayList<String> {
        context ?: return arrayListOf()
        ticketJsonFileName ?: return arrayListOf()
        // Each matching image becomes a file: URI string. The result is empty when listing fails,
        // and its order is whatever listFiles returns, which File does not define.
        return ArrayList(File(context.filesDir.path)
            .listFiles { file, name ->
                acceptTicketImageFile(ticketJsonFileName, file, name)
            }
            ?.map {
                it.toURI().toString()
            } ?: listOf())
    }

    fun getAllTickets(context: Context?): List<Ticket> {
        context ?: return emptyList()

        val purchases = mutableListOf<Ticket>()

        val ticketJsonFileNames = context.filesDir
            .listFiles { file, name -> acceptTicketJsonFile(file, name) }
            ?.map { it.name }

        ticketJsonFileNames?.forEach { ticketJsonFileName ->
            val ticket = loadTicket(context, ticketJsonFileName) ?: return@forEach
            purchases.add(ticket)
        }

        return purchases
    }

    fun loadTicket(context: Context?, ticketJsonFileName: String?): Ticket? {
        ticketJsonFileName ?: return null
        context ?: return null

        val file = File(context.filesDir, "${removeExtension(ticketJsonFileName)}.$jsonExtension")
        if (!file.exists()) return null

        var fileInputStream: FileInputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var purchase: Purchase? = null

        try {
            // openFileInput resolves the bare name inside the same files directory that the
            // existence check used.
            fileInputStream = context.openFileInput(file.name)
            inputStreamReader = InputStreamReader(fileInputStream)
            bufferedReader = BufferedReader(inputStreamReader)

            purchase = JsonHelper.fromReader(bufferedReader, Purchase::class.java)
        } catch (e: Exception) {
            logError(this, "Error loading ticket", e)
        } finally {
            fileInputStream?.close()
            inputStreamReader?.close()
            bufferedReader?.close()
        }

        // A Purchase with id 0 does not count as a ticket and is rejected the same way as a failed
        // parse.
        if (purchase == null || purchase.id == 0) return null

        val ticketImageUris = getTicketImageUris(context, ticketJsonFileName)

        return Ticket(ticketJsonFileName, ticketImageUris, purchase)
    }

    fun saveTicket(context: Context?, ticketJsonFileName: String?, purchaseBean: Purchase?, vararg ticketBitmaps: Bitmap): Ticket? {
        context ?: return null
        ticketJsonFileName ?: purchaseBean ?: return null

        var fileOutputStream: FileOutputStream? = null
        var outputStreamWriter: OutputStreamWriter? = null

        try {
            fileOutputStream = context.openFileOutput("${removeExtension(ticketJsonFileName!!)}.$jsonExtension", Context.MODE_PRIVATE)
            outputStreamWriter = OutputStreamWriter(fileOutputStream)
            outputStreamWriter.append(JsonHelper.toJson(purchaseBean))
        } catch (e: Exception) {
            logError(this, "Error saving ticket", e)
            return null
        } finally {
            outputStreamWriter?.close()
            fileOutputStream?.flush()
            fileOutputStream?.close()
        }

        val qrCodeFilePaths = arrayListOf<String>()

        // Save QR code images.
        ticketBitmaps.forEachIndexed { index, bitmap ->
            val qrCodeFilename = "${removeExtension(ticketJsonFileName!!)}-$index.$imageExtension"

            var qrCodeFileOutputStream: FileOutputStream? = null

            try {
                qrCodeFileOutputStream = context.openFileOutput(qrCodeFilename, Context.MODE_PRIVATE)
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, qrCodeFileOutputStream)
                qrCodeFilePaths.add(qrCodeFilename)
            } catch (e: Exception) {
                logError(this, "Error saving ticket QR code", e)
                // A single failed image returns null at once, and the JSON file and any images
                // already written stay on disk.
                return null
            } finally {
                qrCodeFileOutputStream?.close()
            }
        }

        // The image list is read back from the directory, so it holds every file that matches the
        // base name, including any left from an earlier save under the same name.
        val ticketImageUris = getTicketImageUris(context, ticketJsonFileName)

        return Ticket(ticketJsonFileName!!, ticketImageUris, purchaseBean!!)
    }

    /**
     * Accepts a name whose text after the last dot ends with "json", ignoring case, so "p-4.json"
     * is listed and "p-4-0.webp" is not.
     */
    private fun acceptTicketJsonFile(file: File, name: String): Boolean = name.split(".").let {
        it.isNotEmpty() && it[it.size - 1].endsWith(jsonExtension, ignoreCase = true)
    }

    /**
     * An image belongs to a ticket when its name is the ticket's base name followed by
     * "-index.webp", as saveTicket writes them ("p-4-0.webp" is p-4's, "p-42-0.webp" is not).
     */
    private fun acceptTicketImageFile(ticketJsonFileName: String, file: File, filename: String): Boolean
        = filename.startsWith("${removeExtension(ticketJsonFileName)}-", ignoreCase = true) && filename.endsWith(imageExtension)

}
