package com.meltadex.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date and time texts stored by the app: row time stamps, row ids, "yyyy-MM-dd" dates and the
 * unlock stamp, plus the day and minute differences computed from them.
 */
class DateUtil {
    companion object {

        private const val DAY_MILLIS = 24L * 60 * 60 * 1000

        /** Time of the last id handed out by newRowId, so ids made in one millisecond differ. */
        private var lastIdMillis = 0L

        private fun format(pattern: String, date: Date): String {
            return SimpleDateFormat(pattern, Locale.US).format(date)
        }

        /** Id text is written in UTC, so clocks turned back for daylight saving repeat no id. */
        private val idFormat = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        private fun parse(pattern: String, text: String): Date? {
            return try {
                val sdf = SimpleDateFormat(pattern, Locale.US)
                sdf.isLenient = false
                sdf.parse(text.trim())
            } catch (e: ParseException) {
                null
            }
        }

        /**
         * Time stamp for createTime and changeTime, e.g. "2024-03-07 14:05:09.123". Fixed width
         * and zero padded, so ordering the text orders the times.
         */
        fun nowTime(): String {
            return format("yyyy-MM-dd HH:mm:ss.SSS", Date())
        }

        /**
         * Id text of a new row, e.g. "20240307060509123". Each call moves at least one millisecond
         * past the previous one, so many rows made at once still get distinct ids.
         */
        @Synchronized
        fun newRowId(): String {
            var millis = System.currentTimeMillis()
            if (millis <= lastIdMillis) {
                millis = lastIdMillis + 1
            }
            lastIdMillis = millis
            return idFormat.format(Date(millis))
        }

        /** The given day as "yyyy-MM-dd", e.g. "2024-03-07". */
        fun formatDate(date: Date): String {
            return format("yyyy-MM-dd", date)
        }

        /** Today as "yyyy-MM-dd". */
        fun nowTodyTime(): String {
            return formatDate(Date())
        }

        /** The current time to the minute, "yyyy-MM-dd HH:mm"; read back by minutes(). */
        fun nowTodyTimeHHmm(): String {
            return format("yyyy-MM-dd HH:mm", Date())
        }

        /**
         * Whole minutes from a nowTodyTimeHHmm stamp to now. An unreadable stamp gives
         * Long.MAX_VALUE, as if it were long ago.
         */
        fun minutes(stamp: String): Long {
            val then = parse("yyyy-MM-dd HH:mm", stamp) ?: return Long.MAX_VALUE
            return (System.currentTimeMillis() - then.time) / (60 * 1000)
        }

        /** Midnight of the given "yyyy-MM-dd" day, or null when the text is no such date. */
        private fun dayStart(date: String): Calendar? {
            val d = parse("yyyy-MM-dd", date) ?: return null
            val c = Calendar.getInstance()
            c.time = d
            return c
        }

        private fun daysBetween(from: Calendar, to: Calendar): Long {
            // Rounded, so a daylight-saving hour does not lose a day.
            return Math.round((to.timeInMillis - from.timeInMillis).toDouble() / DAY_MILLIS)
        }

        /**
         * Days from today to the "yyyy-MM-dd" date: 0 for today, negative once it has passed. An
         * unreadable date gives Long.MAX_VALUE.
         */
        fun days(date: String): Long {
            val end = dayStart(date) ?: return Long.MAX_VALUE
            val today = dayStart(nowTodyTime())!!
            return daysBetween(today, end)
        }

        /**
         * Days from the "yyyy-MM-dd" date b to the date a: positive when a is later, 0 or less
         * when it is not. Unreadable dates give 0.
         */
        fun daysAfter(a: String, b: String): Long {
            val ca = dayStart(a) ?: return 0
            val cb = dayStart(b) ?: return 0
            return daysBetween(cb, ca)
        }

        /**
         * A new local user id: the current time in seconds, kept within Int range so the text
         * always converts with toInt().
         */
        fun uid(): String {
            return (System.currentTimeMillis() / 1000 % Int.MAX_VALUE).toString()
        }
    }
}
