package art.dinkel.triggertracker

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import art.dinkel.triggertracker.model.TriggerTicketRepository
import art.dinkel.triggertracker.persistence.SharedPreferencesTriggerTicketStore
import art.dinkel.triggertracker.stubs.FakeAndroidKeyStore
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** Starts MainActivity as the launcher does, with the AndroidKeyStore stand-in from stubs/. */
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    protected val context: Application = ApplicationProvider.getApplicationContext()
    protected var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun installKeyStore() = FakeAndroidKeyStore.install()

    @After
    fun stopApp() {
        scenario?.close()
        FakeAndroidKeyStore.uninstall()
    }

    /** Closes a running MainActivity first, so each start gets a new ViewModel. */
    protected fun startApp() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    protected fun repository() = TriggerTicketRepository(SharedPreferencesTriggerTicketStore(context))

    protected fun node(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring)
}
