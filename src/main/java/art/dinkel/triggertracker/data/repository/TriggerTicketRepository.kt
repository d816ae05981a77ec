/*
 * Builds new trigger tickets and inserts them through the DAO. Ids and timestamps come from the
 * injected id factory and clock, which default to random UUIDs and the wall clock. createTicket
 * checks intensity, spreads optional audio metadata over separate columns, encodes tags as JSON
 * text, inserts the row and returns the same object it inserted.
 */
package art.dinkel.triggertracker.data.repository

import art.dinkel.triggertracker.data.local.AudioMetadata
import art.dinkel.triggertracker.data.local.TagsJson
import art.dinkel.triggertracker.data.local.TriggerTicketDao
import art.dinkel.triggertracker.data.local.TriggerTicketEntity
import art.dinkel.triggertracker.data.local.TriggerTicketStatus
import java.util.UUID

class TriggerTicketRepository(
    private val dao: TriggerTicketDao,
    private val clock: Clock = SystemClock,
    private val idFactory: () -> String = { UUID.randomUUID().toString() }
) {
    suspend fun createTicket(
        textNote: String? = null,
        transcript: String? = null,
        audioMetadata: AudioMetadata? = null,
        tags: List<String> = emptyList(),
        intensity: Int? = null,
        status: TriggerTicketStatus = TriggerTicketStatus.DRAFT
    ): TriggerTicketEntity {
        // A null intensity passes. Any set value must lie in 0..10 inclusive, or
        // IllegalArgumentException is thrown before anything is written.
        require(intensity == null || intensity in 0..10) {
            "intensity must be between 0 and 10 when set"
        }

        // When audioMetadata is null, all four audio columns stay null.
        val entity = TriggerTicketEntity(
            id = idFactory(),
            createdAt = clock.nowMillis(),
            updatedAt = null,
            textNote = textNote,
            transcript = transcript,
            audioUri = audioMetadata?.uri,
            audioMimeType = audioMetadata?.mimeType,
            audioDurationMs = audioMetadata?.durationMs,
            audioSizeBytes = audioMetadata?.sizeBytes,
            tagsJson = TagsJson.encode(tags),
            intensity = intensity,
            status = status
        )
        dao.insert(entity)
        return entity
    }
}
