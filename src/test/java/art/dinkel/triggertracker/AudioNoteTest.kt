package art.dinkel.triggertracker

import android.Manifest
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioNoteTest : AppTest() {
    private val drafts get() = File(context.cacheDir, "audio_drafts").listFiles().orEmpty().toList()

    private fun openNewTicketAndRecord(): String {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        startApp()
        node("+ Neues Ticket").performClick()
        node("Aufnahme starten").performClick()
        node("Aufnahme stoppen").performClick()
        val fileName = drafts.single().name
        node("Aufnahme zugeordnet: $fileName").assertIsDisplayed()
        return fileName
    }

    @Test
    fun savedTicketKeepsItsRecordingInAppFiles() {
        val fileName = openNewTicketAndRecord()
        node("Was ist passiert?").performTextInput("Mit Sprachnotiz")
        node("Speichern").performClick()

        val ticket = repository().loadTickets().single()
        node(ticket.id).performClick()
        node("Audioaufnahme vorhanden: $fileName").assertIsDisplayed()
        val stored = File(ticket.audioPath!!)
        assertEquals(File(context.filesDir, "audio_notes/$fileName").canonicalPath, stored.canonicalPath)
        assertTrue(stored.length() > 0)
        assertTrue(drafts.isEmpty())
    }

    @Test
    fun discardAndLeavingTheScreenDeleteTheDraftAndOpeningItRemovesLeftovers() {
        openNewTicketAndRecord()
        node("Aufnahme verwerfen").performClick()
        node("Keine Aufnahme zugeordnet.").assertIsDisplayed()
        assertTrue(drafts.isEmpty())

        node("Aufnahme starten").performClick()
        node("Aufnahme stoppen").performClick()
        node("Zurück").performClick()
        assertTrue(drafts.isEmpty())

        val leftover = File(context.cacheDir, "audio_drafts/audio_1.m4a").apply { writeText("alt") }
        node("+ Neues Ticket").performClick()
        compose.waitForIdle()
        assertFalse(leftover.exists())
    }

    @Test
    fun withoutThePermissionTheScreenOffersToAskForIt() {
        startApp()
        node("+ Neues Ticket").performClick()
        node("Mikrofonberechtigung ist erforderlich, bevor Audio aufgenommen werden kann.").assertIsDisplayed()
        node("Mikrofon erlauben").assertIsDisplayed()
    }

    @Test
    fun deleteIfInsideAppStorageLeavesOtherPathsAlone() {
        val outside = File.createTempFile("outside", ".m4a").apply { deleteOnExit() }
        val inside = File(context.filesDir, "audio_notes/a.m4a").apply { parentFile!!.mkdirs(); writeText("a") }
        assertFalse(AudioFilePolicy.deleteIfInsideAppStorage(outside.path, context.filesDir, context.cacheDir))
        assertFalse(AudioFilePolicy.deleteIfInsideAppStorage("${context.filesDir}/../outside.m4a", context.filesDir, context.cacheDir))
        assertTrue(outside.exists())
        assertTrue(AudioFilePolicy.deleteIfInsideAppStorage(inside.path, context.filesDir, context.cacheDir))
        assertFalse(inside.exists())
    }
}
