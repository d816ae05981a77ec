@file:JvmName("TriggerTicketKt")

package art.dinkel.triggertracker.model

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Renders day.month.year and 24-hour time in zoneId, defaulting to the device zone.
 */
fun formatTicketDateTime(
    millis: Long,
    zoneId: ZoneId = ZoneId.systemDefault(),
): String =
    DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(Instant.ofEpochMilli(millis).atZone(zoneId))
