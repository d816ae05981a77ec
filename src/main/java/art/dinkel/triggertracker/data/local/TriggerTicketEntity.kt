/*
 * Room row for one trigger ticket in table trigger_tickets, keyed by a UUID string. Note,
 * transcript, audio fields and analysis results stay null until filled, and tags are kept as JSON
 * text.
 */
package art.dinkel.triggertracker.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * createdAt is stored in the column createdAtMillis. The id and time defaults are evaluated on
 * each construction; the repository passes its own values instead.
 */
@Entity(tableName = "trigger_tickets")
data class TriggerTicketEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "createdAtMillis")
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long? = null,
    val textNote: String? = null,
    val transcript: String? = null,
    val audioUri: String? = null,
    val audioMimeType: String? = null,
    val audioDurationMs: Long? = null,
    val audioSizeBytes: Long? = null,
    val tagsJson: String = "[]",
    val intensity: Int? = null,
    val status: TriggerTicketStatus = TriggerTicketStatus.DRAFT,
    val analysisStatus: String? = null,
    val analysisSummary: String? = null,
    val feedbackJson: String? = null
)
