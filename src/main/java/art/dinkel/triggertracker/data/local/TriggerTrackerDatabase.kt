/*
 * Room database with the ticket table only, at schema version 1, using TriggerTicketConverters for
 * column types Room cannot store itself.
 */
package art.dinkel.triggertracker.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [TriggerTicketEntity::class],
    version = 1,
    exportSchema = true
)
@TypeConverters(TriggerTicketConverters::class)
abstract class TriggerTrackerDatabase : RoomDatabase() {
    abstract fun triggerTicketDao(): TriggerTicketDao
}
