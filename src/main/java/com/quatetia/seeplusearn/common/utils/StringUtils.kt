/*
 * Gzips a page's UTF-8 bytes for upload, returning null and logging the message on any failure.
 */
package com.quatetia.seeplusearn.common.utils

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * 字符串工具
 */
object StringUtils {
    /** 将页面 HTML 以 UTF-8 字节 gzip 压缩，失败返回 null */
    fun compressHtml(html: String): ByteArray? {
        return try {
            val out = ByteArrayOutputStream()
            // use closes the gzip stream, which writes its trailer, before out is read on the next
            // line.
            GZIPOutputStream(out).use { it.write(html.toByteArray(Charsets.UTF_8)) }
            out.toByteArray()
        } catch (e: Exception) {
            LogUtil.e("StringUtils", "compressHtml failed: ${e.message}")
            null
        }
    }
}
