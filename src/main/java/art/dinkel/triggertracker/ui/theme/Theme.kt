/*
 * Wraps content in MaterialTheme with a light color scheme that sets its own primary, secondary
 * and tertiary colors; all other roles keep the lightColorScheme defaults.
 */
package art.dinkel.triggertracker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val TriggerTrackerColors = lightColorScheme(
    primary = Color(0xFF5B5FC7),
    secondary = Color(0xFF006D77),
    tertiary = Color(0xFF8A4FFF),
)

@Composable
fun TriggerTrackerTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = TriggerTrackerColors,
        content = content,
    )
}
