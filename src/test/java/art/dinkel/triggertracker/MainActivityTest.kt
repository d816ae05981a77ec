package art.dinkel.triggertracker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : AppTest() {
    /** The start command: the journal opens, and target/screenshots/journal.png shows it. */
    @Test
    fun journalOpensWithItsHintWhileThereAreNoTickets() {
        startApp()
        listOf("Triggerpanik-Journal", "+ Neues Ticket", "Memory", "Settings", "Noch keine Trigger-Tickets gespeichert.")
            .forEach { node(it).assertIsDisplayed() }

        val file = File("target/screenshots/journal.png").apply { parentFile?.mkdirs() }
        scenario!!.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        assertTrue(file.length() > 1000)
    }

    @Test
    fun settingsShowsTheBuildEnvironmentAndRemoteServicesOffThenGoesBack() {
        startApp()
        node("Settings").performClick()
        node("Build-Umgebung: dev").assertIsDisplayed()
        node("Remote-Services: deaktiviert").assertIsDisplayed()
        compose.onNodeWithContentDescription("Zurück").performClick()
        node("Triggerpanik-Journal").assertIsDisplayed()
    }
}
