/*
 * Builds the form for capturing a new trigger ticket: a note, an optional 1–10 intensity, a few
 * short tags and an optional audio note, all held as remembered Compose state until the user saves
 * or leaves. The creation time is fixed once, on first composition, and passed to onSave
 * unchanged. Audio flows from TicketAudioRecorder.start and stop into pendingAudio. Only on save
 * is it handed to AudioFilePolicy.persistDraft, which turns it into the AudioAttachment given to
 * onSave. Both back buttons discard the current draft, leaving the app stops a running recording,
 * and AudioFilePolicy.cleanupDrafts runs on the app's files and cache directories when the screen
 * opens.
 */
package art.dinkel.triggertracker.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import art.dinkel.triggertracker.AudioAttachment
import art.dinkel.triggertracker.AudioDraft
import art.dinkel.triggertracker.AudioFilePolicy
import art.dinkel.triggertracker.R
import art.dinkel.triggertracker.TicketAudioRecorder
import art.dinkel.triggertracker.model.formatTicketDateTime
import art.dinkel.triggertracker.model.TriggerTicketTags

/**
 * onSave receives the note text, the intensity or null when none was chosen, createdAtMillis, the
 * persisted attachment or null, and the normalized tags. It returns whether the ticket was stored;
 * on false the screen deletes the persisted audio and stays open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewTriggerTicketScreen(
    onBack: () -> Unit,
    onSave: (String, Int?, Long, AudioAttachment?, List<String>) -> Boolean
) {
    var text by remember { mutableStateOf("") }
    var tagDraft by remember { mutableStateOf("") }
    // Tags the user has added so far; the count is limited by TriggerTicketTags.MAX_TAGS through
    // the enabled flags of the tag field and button below.
    var tags by remember { mutableStateOf<List<String>>(emptyList()) }
    var hasIntensity by remember { mutableStateOf(false) }
    // Starts at 5 and is only passed to onSave while hasIntensity is checked; unchecking keeps the
    // value for the next time the box is checked.
    var intensity by remember { mutableIntStateOf(5) }
    // Der Zeitstempel wird beim Öffnen der Erfassungsmaske als Startzeit festgelegt.
    val createdAtMillis = remember { System.currentTimeMillis() }
    // Formatted once from the same remembered instant, so the shown timestamp matches the
    // createdAtMillis that is saved.
    val visibleTimestamp = remember { formatTicketDateTime(createdAtMillis) }

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember keeps one recorder across recompositions; passing the application context keeps it
    // from holding on to the activity.
    val recorder = remember { TicketAudioRecorder(context.applicationContext) }
    var pendingAudio by remember { mutableStateOf<AudioDraft?>(null) }
    var isRecording by remember { mutableStateOf(false) }
    var audioMessage by remember { mutableStateOf<String?>(null) }
    // Initial value comes from the system check; it is refreshed in the LaunchedEffect, by the
    // permission result and on every start click.
    var hasRecordPermission by remember { mutableStateOf(context.hasRecordAudioPermission()) }
    // The lifecycle observer and onDispose are created once per lifecycleOwner, so they read these
    // wrappers to see the latest recording flag and draft instead of the values captured when the
    // effect began.
    val currentIsRecording by rememberUpdatedState(isRecording)
    val currentPendingAudio by rememberUpdatedState(pendingAudio)
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasRecordPermission = granted
        audioMessage = if (granted) "Mikrofonberechtigung erteilt. Aufnahme kann gestartet werden." else "Ohne Mikrofonberechtigung ist keine Audioaufnahme möglich."
    }

    // Used by the top bar back button; recorder.discard is handed pendingAudio even when it is
    // null.
    fun discardDraft() {
        recorder.discard(pendingAudio)
        pendingAudio = null
        isRecording = false
    }

    // Keyed on Unit, so this runs once when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        AudioFilePolicy.cleanupDrafts(context.filesDir, context.cacheDir)
        hasRecordPermission = context.hasRecordAudioPermission()
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            // Eine laufende Aufnahme wird gestoppt, sobald die App verlassen wird.
            if (event == Lifecycle.Event.ON_STOP && currentIsRecording) {
                // stop() yields the finished draft or null; null means the recording could not be
                // kept, and the message asks the user to record again.
                pendingAudio = recorder.stop()
                isRecording = false
                audioMessage = if (pendingAudio != null) {
                    "Aufnahme gestoppt, weil die App verlassen wurde."
                } else {
                    "Aufnahme wurde gestoppt, aber nicht gespeichert. Bitte erneut aufnehmen."
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Only a recording still running at disposal is discarded here; a stopped draft that was
        // not saved is not touched by this block.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            if (currentIsRecording) {
                recorder.discard(currentPendingAudio)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.timestamp_capture_title)) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            discardDraft()
                            onBack()
                        }
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.back)
                        )
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Zeigt den Zeitstempel deutlich an.
            Text(
                text = "Zeitstempel: $visibleTimestamp",
                fontWeight = FontWeight.Bold
            )

            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text(stringResource(R.string.trigger_note_label)) },
                placeholder = { Text(stringResource(R.string.trigger_note_placeholder)) },
                modifier = Modifier.fillMaxWidth(),
                minLines = 5
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = hasIntensity,
                    onCheckedChange = { hasIntensity = it }
                )
                Text("Intensität angeben")
            }

            if (hasIntensity) {
                Text("Intensität: $intensity/10")
                // valueRange 1..10 with steps = 8 gives ten snap positions, one per whole number;
                // toInt truncates and coerceIn keeps the result in 1..10, so 7.0 becomes 7.
                Slider(
                    value = intensity.toFloat(),
                    onValueChange = { intensity = it.toInt().coerceIn(1, 10) },
                    valueRange = 1f..10f,
                    steps = 8
                )
            }

            Text("Kontext-Tags (optional)", fontWeight = FontWeight.Bold)
            Text("Maximal 3 kurze Tags, damit die Erfassung schnell bleibt.")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Input is cut to MAX_TAG_LENGTH characters as it is typed, and the field is
                // disabled once MAX_TAGS tags are present.
                OutlinedTextField(
                    value = tagDraft,
                    onValueChange = { tagDraft = it.take(TriggerTicketTags.MAX_TAG_LENGTH) },
                    modifier = Modifier.weight(1f),
                    enabled = tags.size < TriggerTicketTags.MAX_TAGS,
                    label = { Text(stringResource(R.string.tag_label)) },
                    placeholder = { Text(stringResource(R.string.tag_placeholder)) },
                    singleLine = true
                )
                // addTag gets the state through setter lambdas, so it can live outside the
                // composable; the button needs non-blank text and free room.
                Button(
                    onClick = { addTag(tags, { tags = it }, tagDraft, { tagDraft = it }) },
                    enabled = tagDraft.isNotBlank() && tags.size < TriggerTicketTags.MAX_TAGS
                ) { Text(stringResource(R.string.add_tag)) }
            }
            if (tags.isNotEmpty()) {
                Text("Tags: " + tags.joinToString(" · "))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each tag is a button that removes it; filterNot drops every entry equal to
                    // the tapped tag.
                    tags.forEach { tag ->
                        TextButton(onClick = { tags = tags.filterNot { it == tag } }) {
                            Text(tag)
                        }
                    }
                }
            }

            Text("Audio-Notiz", fontWeight = FontWeight.Bold)
            // isRecording is checked first because start() already filled pendingAudio, so a
            // running recording shows as running rather than as assigned.
            val audioStatus = when {
                isRecording -> "Aufnahme läuft."
                pendingAudio != null -> "Aufnahme zugeordnet: ${pendingAudio?.fileName}"
                else -> "Keine Aufnahme zugeordnet."
            }
            Text(audioStatus)
            audioMessage?.let { Text(it) }
            // While permission is missing, an explicit request button is shown; the start button
            // below asks for it as well.
            if (!hasRecordPermission) {
                Text("Mikrofonberechtigung ist erforderlich, bevor Audio aufgenommen werden kann.")
                Button(onClick = { permissionLauncher.launch(Manifest.permission.RECORD_AUDIO) }) {
                    Text(stringResource(R.string.grant_microphone_permission))
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (isRecording) {
                    Button(
                        onClick = {
                            pendingAudio = recorder.stop()
                            isRecording = false
                            audioMessage = if (pendingAudio != null) {
                                "Aufnahme gestoppt und dem Ticket-Entwurf zugeordnet."
                            } else {
                                "Aufnahme konnte nicht gespeichert werden. Bitte erneut aufnehmen."
                            }
                        }
                    ) { Text(stringResource(R.string.stop_recording)) }
                } else {
                    Button(onClick = {
                        hasRecordPermission = context.hasRecordAudioPermission()
                        if (!hasRecordPermission) {
                            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        } else {
                            // An earlier draft is discarded before starting, so a new recording
                            // replaces it. Both calls sit inside runCatching, so an exception from
                            // either ends in onFailure with the state reset to no audio and not
                            // recording.
                            runCatching {
                                pendingAudio?.let(recorder::discard)
                                recorder.start()
                            }.onSuccess {
                                pendingAudio = it
                                isRecording = true
                                audioMessage = "Aufnahme läuft."
                            }.onFailure { error ->
                                pendingAudio = null
                                isRecording = false
                                audioMessage = "Aufnahme konnte nicht gestartet werden: ${error.localizedMessage ?: "unbekannter Fehler"}"
                            }
                        }
                    }) { Text(stringResource(R.string.start_recording)) }
                }

                // Discard is offered both during a recording and for a finished draft; it drops
                // the draft and clears the recording flag.
                if (pendingAudio != null || isRecording) {
                    OutlinedButton(
                        onClick = {
                            recorder.discard(pendingAudio)
                            pendingAudio = null
                            isRecording = false
                            audioMessage = "Aufnahme verworfen."
                        }
                    ) { Text(stringResource(R.string.discard_recording)) }
                }
            }

            Spacer(Modifier.height(8.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Does the same as discardDraft before leaving: the draft is discarded even if it
                // was never saved.
                OutlinedButton(
                    onClick = {
                        recorder.discard(pendingAudio)
                        pendingAudio = null
                        isRecording = false
                        onBack()
                    },
                    modifier = Modifier.weight(1f)
                ) { Text(stringResource(R.string.back)) }

                // Enabled only with a non-blank note and no running recording, so persistDraft
                // never sees a draft mid-recording. Without pending audio persistDraft is not
                // called and the attachment is null. The tags passed are the added tags plus the
                // unsubmitted field text, normalized together, so a typed but not yet added tag is
                // still offered to the ticket.
                Button(
                    onClick = {
                        val saveResult = runCatching { pendingAudio?.let { AudioFilePolicy.persistDraft(it, context.filesDir, context.cacheDir) } }
                        saveResult.onSuccess { audioAttachment ->
                            val saved = onSave(text, if (hasIntensity) intensity else null, createdAtMillis, audioAttachment, TriggerTicketTags.normalize(tags + tagDraft))
                            // After a successful save pendingAudio is cleared, so a later back
                            // press does not call recorder.discard on the draft that was just
                            // saved.
                            if (saved) {
                                pendingAudio = null
                                return@onSuccess
                            }

                            // onSave refused the ticket, so the file persistDraft produced is
                            // deleted through deleteIfInsideAppStorage, which is given the path
                            // and both app directories. pendingAudio stays set, so the user can
                            // try saving again.
                            AudioFilePolicy.deleteIfInsideAppStorage(audioAttachment?.path, context.filesDir, context.cacheDir)
                            audioMessage = "Ticket konnte nicht gespeichert werden."
                        }.onFailure { error ->
                            // Das Audio konnte nicht dauerhaft abgelegt werden; das Ticket wird nicht gespeichert.
                            audioMessage = "Audio konnte nicht gespeichert werden: ${error.localizedMessage ?: "unbekannter Fehler"}"
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = text.isNotBlank() && !isRecording
                ) { Text(stringResource(R.string.save)) }
            }
        }
    }
}

/**
 * Compares the granted state of RECORD_AUDIO with PERMISSION_GRANTED; any other result counts as
 * not granted.
 */
private fun Context.hasRecordAudioPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

private fun addTag(
    tags: List<String>,
    setTags: (List<String>) -> Unit,
    tagDraft: String,
    setTagDraft: (String) -> Unit
) {
    // The draft is normalized together with the existing tags, the same way the save button builds
    // its tag list.
    val updatedTags = TriggerTicketTags.normalize(tags + tagDraft)
    // If normalizing gives a list equal to the current one, neither the tags nor the field change,
    // so the typed text stays visible.
    if (updatedTags != tags) {
        setTags(updatedTags)
        setTagDraft("")
    }
}
