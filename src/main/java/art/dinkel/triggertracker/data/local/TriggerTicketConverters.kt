/*
 * Lets Room store TriggerTicketStatus as its enum name; null maps to null both ways.
 */
package art.dinkel.triggertracker.data.local

import androidx.room.TypeConverter

class TriggerTicketConverters {
    @TypeConverter fun statusToString(status: TriggerTicketStatus?): String? = status?.name
    /**
     * valueOf throws IllegalArgumentException for a stored name that matches no constant.
     */
    @TypeConverter fun stringToStatus(value: String?): TriggerTicketStatus? = value?.let(TriggerTicketStatus::valueOf)
}
