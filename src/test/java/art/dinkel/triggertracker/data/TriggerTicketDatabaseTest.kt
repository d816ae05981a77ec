package art.dinkel.triggertracker.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import art.dinkel.triggertracker.data.local.AudioMetadata
import art.dinkel.triggertracker.data.local.TriggerTicketStatus
import art.dinkel.triggertracker.data.local.TriggerTrackerDatabase
import art.dinkel.triggertracker.data.repository.TriggerTicketRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TriggerTicketDatabaseTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), TriggerTrackerDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.triggerTicketDao()

    @After
    fun close() = db.close()

    @Test
    fun storesListsFindsUpdatesAndDeletesWhatTheRepositoryCreates() = runTest {
        var now = 1_000L
        var id = 0
        val repository = TriggerTicketRepository(dao, { now }, { "id-${++id}" })
        val first = repository.createTicket(
            textNote = "Enge im Bus", audioMetadata = AudioMetadata("file:///a.m4a", "audio/mp4", 1_200, 2_048),
            tags = listOf("Bus", "say \"hi\""), intensity = 0, status = TriggerTicketStatus.READY_FOR_ANALYSIS,
        )
        now = 2_000L
        val second = repository.createTicket(textNote = "Später")

        assertEquals(first, dao.getById("id-1"))
        assertEquals("[\"Bus\",\"say \\\"hi\\\"\"]", first.tagsJson)
        assertEquals(listOf(second, first), dao.observeAll().first())
        val analyzed = first.copy(status = TriggerTicketStatus.ANALYZED, updatedAt = 3_000L)
        dao.update(analyzed)
        assertEquals(analyzed, dao.getById("id-1"))
        assertEquals(1, dao.deleteById("id-1"))
        assertEquals(0, dao.deleteById("id-1"))
        assertNull(dao.getById("id-1"))
    }

    @Test
    fun refusesIntensityElevenBeforeWritingAndAbortsOnARepeatedId() = runTest {
        val repository = TriggerTicketRepository(dao, { 1L }, { "same" })
        assertTrue(runCatching { repository.createTicket(intensity = 11) }.exceptionOrNull() is IllegalArgumentException)
        assertNull(dao.getById("same"))
        repository.createTicket(textNote = "eins")
        assertTrue(runCatching { repository.createTicket(textNote = "zwei") }.isFailure)
        assertEquals("eins", dao.getById("same")!!.textNote)
    }
}
