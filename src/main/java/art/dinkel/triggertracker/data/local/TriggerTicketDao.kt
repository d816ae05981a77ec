/*
 * Room access to the trigger_tickets table: an observable list sorted newest first by
 * createdAtMillis, plus suspending lookup, insert, update and delete by id. Insert aborts with an
 * exception when the primary key already exists.
 */
package art.dinkel.triggertracker.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TriggerTicketDao {
    /**
     * Room re-emits the whole list whenever the table changes.
     */
    @Query("select * from trigger_tickets order by createdAtMillis desc")
    fun observeAll(): Flow<List<TriggerTicketEntity>>

    @Query("select * from trigger_tickets where id = :id")
    suspend fun getById(id: String): TriggerTicketEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(ticket: TriggerTicketEntity)

    @Update
    suspend fun update(ticket: TriggerTicketEntity)

    /**
     * Returns the number of rows removed, so 0 means no ticket had that id.
     */
    @Query("delete from trigger_tickets where id = :id")
    suspend fun deleteById(id: String): Int
}
