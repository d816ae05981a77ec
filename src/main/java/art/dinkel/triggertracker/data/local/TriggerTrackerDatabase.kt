package art.dinkel.triggertracker.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Any change to the entity's columns needs a version bump and a migration.
 */
@Database(
    entities = [TriggerTicketEntity::class],
    version = 1,
    exportSchema = true
)
abstract class TriggerTrackerDatabase : RoomDatabase() {
    abstract fun triggerTicketDao(): TriggerTicketDao
}
