package com.callalin.core_ktx.core.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NXPDateUtil {

    const val DATE_FORMAT_YYYY_MM_DD = "yyyy.MM.dd"

    /**
     * strDate 문자열을 date타입으로 변환한다.
     *
     * @param strDate 날짜 문자열
     * @param formatString 날짜 문자열 메션 포멧
     * @param hour 추가할 시간
     * @return Date
     */
    fun addHour(strDate: String, formatString: String, hour: Int): Date? {
        var resultDate: Date?
        return try {
            // The parsed time rolls over day boundaries, so 23:00 plus 2 hours gives 01:00 on the
            // next day. A negative hour subtracts.
            val c: Calendar = Calendar.getInstance(Locale.ENGLISH)
            c.time = SimpleDateFormat(formatString).parse(strDate)
            c.add(Calendar.HOUR_OF_DAY, hour)
            resultDate = c.time
            resultDate
        } catch (e: ParseException) {
            e.printStackTrace()
            // An unparsable string gives null rather than an exception.
            resultDate = null
            resultDate
        }
    }

    /**
     * hour시간을 변경한다. 날짜 문자열이 없으면 현재 UTC 시간을 기준으로 한다.
     *
     * @param date 날짜 문자열
     * @param hour 변경할 시간, 음수이면 시간을 뺀다
     * @return String 변경된 날짜 문자열
     */
    fun changeHour(date: String?, fromFormatString: String, hour: Int): String {
        val timeZone = TimeZone.getTimeZone("UTC")
        val c: Calendar = Calendar.getInstance(timeZone)
        val sdf: DateFormat = SimpleDateFormat(fromFormatString)
        var strDate: String? = date
        // Only a null or empty date uses the current time. Only this branch sets the formatter's
        // zone to UTC, so a caller-supplied string is parsed and formatted in the default zone.
        if (strDate == null || strDate.isEmpty()) {
            sdf.timeZone = timeZone
            strDate = sdf.format(c.time)
        }
        return try {
            // Parsing and formatting share the same formatter, so the result keeps the input's
            // pattern and zone.
            val d: Date = sdf.parse(strDate) as Date
            c.time = d
            c.add(Calendar.HOUR_OF_DAY, hour)
            sdf.format(c.time)
        } catch (e: ParseException) {
            // A parse failure returns an empty string rather than throwing.
            e.printStackTrace()
            ""
        }
    }

    /**
     * 날자포멧 변경기제
     *
     * @param date date 문자열
     * @param fromFormatString 유입되는 날자 포멧
     * @param toFormatString 변경할 날자 포멧
     * @return String 변경된날자 포멧의 문자열
     */
    fun formattedDate(
        date: String, fromFormatString: String,
        toFormatString: String
    ): String {
        val from = SimpleDateFormat(fromFormatString)
        val to = SimpleDateFormat(toFormatString)
        var tempDate: Date? = null
        // An unparsable input falls back to the current time, so the caller always gets a
        // formatted string, never an error.
        tempDate = try {
            from.parse(date)
        } catch (e: ParseException) {
            Date()
        }
        if (tempDate == null) {
            tempDate = Date()
        }
        return to.format(tempDate)
    }

    /**
     * 날자포멧 변경기제
     *
     * @param date date 문자열
     * @param fromFormatString 유입되는 날자 포멧
     * @param toFormatString 변경할 날자 포멧
     * @param locale Locale
     * @return String 변경된날자 포멧의 문자열
     */
    fun formattedDate(
        date: String,
        fromFormatString: String,
        toFormatString: String,
        locale: Locale
    ): String {
        val from = SimpleDateFormat(fromFormatString, locale)
        val to = SimpleDateFormat(toFormatString, locale)
        var tempDate: Date? = null
        // Same fallback as above: unparsable input is formatted as the current time, here using
        // the given locale.
        tempDate = try {
            from.parse(date)
        } catch (e: ParseException) {
            Date()
        }
        if (tempDate == null) {
            tempDate = Date()
        }
        return to.format(tempDate)
    }

    /**
     * 날자포멧 변경기제
     *
     * @param date 날짜
     * @param toFormatString 변경할 날자 포멧
     * @return String 변경된날자 포멧의 문자열
     */
    fun formattedDate(date: Date, toFormatString: String): String {
        val to = SimpleDateFormat(toFormatString)
        return to.format(date)
    }

    /**
     * 날자포멧 변경기제
     *
     * @param date 날짜
     * @param toFormatString 변경할 날자 포멧
     * @param locale Locale
     * @return String 변경된날자 포멧의 문자열
     */
    fun formattedDate(date: Date, toFormatString: String, locale: Locale): String {
        val to = SimpleDateFormat(toFormatString, locale)
        return to.format(date)
    }

    /**
     * Millies 관련 날짜를 변경
     *
     * @param time 밀리초
     * @param toFormatString 변경할 날자 포멧
     */
    fun formattedMillisTime(time: Long, toFormatString: String): String {
        var formatTime = ""
        // Zero or negative millis, or an invalid pattern, return an empty string.
        if (time > 0) {
            try {
                formatTime = SimpleDateFormat(toFormatString).format(time)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return formatTime
    }

    /**
     * Millies 관련 날짜를 변경 (TimeZone Format  )
     *
     * @param time millisTime
     * @param toFormatString  변경할 날자 포멧
     * @param timeZone timeZone format
     */
    fun formattedMillisTime(time: Long, toFormatString: String, timeZone: String): String {
        var formatTime: String = ""
        // Zero or negative millis give an empty string. An unknown zone ID resolves to GMT in
        // `TimeZone.getTimeZone`.
        if (time > 0) {
            try {
                val timeZones = TimeZone.getTimeZone(timeZone)
                val inputFormat = SimpleDateFormat(toFormatString)
                inputFormat.timeZone = timeZones
                formatTime = inputFormat.format(time)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return formatTime
    }

    /**
     * 현재 날짜 문자열.
     *
     * @param format 현재 날자 포멧output format
     * @return 날자 문자열.
     */
    fun getCurrentTimeFormat(format: String): String {
        return SimpleDateFormat(format).format(Date(System.currentTimeMillis()))
    }

    /**
     * 현재 Timezone에 대한 날짜 문자열을 반환합니다.
     *
     * @param format 현재 날자 포멧output format
     * @param timeZone timeZone format
     * @return 날자 문자열.
     */
    fun getCurrentTimeWithTimeZoneFormat(format: String, timeZone: String): String {
        val df = SimpleDateFormat(format)
        df.timeZone = TimeZone.getTimeZone(timeZone)
        return df.format(Date())
    }

    /**
     * timezone offset data return
     */
    fun getCurrentTimeZoneOffset(): String {
        // Integer division drops minutes, so a +5:30 offset (19800000 ms) gives "5". `rawOffset`
        // excludes daylight saving.
        return (TimeZone.getDefault().rawOffset / 60 / 60 / 1000).toString()
    }

    /**
     * 오늘 날짜를 String 으로 되돌려 받습니다.
     *
     * @param format 날짜 format
     * @return 날자 문자열.
     */
    fun getTodayDateString(format: String): String {
        val today = Calendar.getInstance().time
        val outputFormat = SimpleDateFormat(format)
        return outputFormat.format(today)
    }
}
