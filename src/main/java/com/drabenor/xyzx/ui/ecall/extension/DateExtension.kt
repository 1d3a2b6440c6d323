/*
 * Converts timestamp strings into threeten date and time values or display strings, and formats
 * dates for display.
 */
package com.drabenor.xyzx.ui.ecall.extension

import java.text.SimpleDateFormat

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * An empty string yields null; any other text that does not match the pattern makes parse throw.
 */
fun String.takeLocalDateTime(): LocalDateTime? =
    if (isEmpty()) null else LocalDateTime.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

fun String.takeLocalDateTime2(): LocalDateTime? =
    if (isEmpty()) null else LocalDateTime.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX"))

fun String.takeLocalDate(): LocalDate? =
    if (isEmpty()) null else LocalDate.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

fun String.takeLocalDate2(): LocalDate? =
    if (isEmpty()) null else LocalDate.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-d'T'HH:mm:ss.SSSX"))

/**
 * Parses the whole date-time text but keeps only the time part, so "2020-01-02 09:30:00" gives
 * 09:30.
 */
fun String.takeLocalTime(): LocalTime? =
    if (isEmpty()) null else LocalTime.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

fun String.takeLocalTime2(): LocalTime? =
    if (isEmpty()) null else LocalTime.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-d'T'HH:mm:ss.SSSX"))

/**
 * Turns an ISO-like "2020-01-02T09:30:00Z" into "2020-01-02 09:30:00" by dropping T and Z, parses
 * it, and prints "2020/01/02".
 */
fun String.dateFormat(): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateTime = format.parse(replace("T", " ").replace("Z", ""))
    return SimpleDateFormat("yyyy/MM/dd").format(dateTime)
}

/**
 * Same normalisation as dateFormat, but prints only hours and minutes, e.g. "09:30".
 */
fun String.timeFormat(): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateTime = format.parse(replace("T", " ").replace("Z", ""))
    return SimpleDateFormat("HH:mm").format(dateTime)
}

/**
 * Round-trips through SimpleDateFormat, so "2020-01-02T09:30:00" comes back as "2020-01-02
 * 09:30:00".
 */
fun String.dateTimeFormat(): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return format.format(format.parse(replace("T", " ").replace("Z", "")))
}

/**
 * Zero-pads both fields, so 9:05 becomes "09:05".
 */
fun LocalTime.withoutSecond(): String = String.format("%02d:%02d", hour, minute)

fun LocalDate.dayOfWeekToChinese(): String {
    val weekday = "日一二三四五六"
    // ISO weekdays run 1 (Monday) to 7 (Sunday); modulo 7 maps Sunday to 0, the first character,
    // and Wednesday stays 3.
    val value = (dayOfWeek.value % 7)
    return "周${weekday.toCharArray()[value]}"
}
