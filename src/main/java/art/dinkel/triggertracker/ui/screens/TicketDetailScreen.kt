/*
 * Renders one ticket read-only, with a button that starts its analysis, and lets the user rate
 * each attached recommendation. TicketDetailScreen draws the ticket, the saved analysis and the
 * confirmed memory context. When the ticket has recommendations, it hands them to
 * RecommendationFeedbackSection. That section loads earlier ratings from the store once per ticket
 * and keeps them in a state map. Each RecommendationCard holds its own comment draft. Its three
 * FeedbackButtons build a RecommendationFeedback and pass it back up, where it is written to the
 * store and to the map so the card recomposes.
 */
package art.dinkel.triggertracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.dinkel.triggertracker.feedback.RecommendationFeedback
import art.dinkel.triggertracker.feedback.RecommendationFeedbackRating
import art.dinkel.triggertracker.feedback.RecommendationFeedbackStore
import art.dinkel.triggertracker.model.AnalysisRecommendation
import art.dinkel.triggertracker.model.TriggerHypothesis
import art.dinkel.triggertracker.model.TriggerTicket
import art.dinkel.triggertracker.model.formatTicketDateTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketDetailScreen(
    ticket: TriggerTicket?,
    feedbackStore: RecommendationFeedbackStore,
    confirmedMemoryContext: String,
    onRunAnalysis: () -> Boolean,
    onBack: () -> Unit,
) {
    Scaffold(topBar = { TopAppBar(title = { Text("Ticket") }, navigationIcon = { TextButton(onClick = onBack) { Text("Zurück") } }) }) { padding: PaddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A null ticket shows only a not-found message; no analysis button or feedback section
            // is drawn.
            if (ticket == null) {
                Text("Ticket nicht gefunden.")
            } else {
                Text(formatTicketDateTime(ticket.createdAtMillis), style = MaterialTheme.typography.headlineSmall)
                if (ticket.intensity != null) Text("Intensität: ${ticket.intensity}/10")
                if (ticket.tags.isNotEmpty()) Text("Tags: ${ticket.tags.joinToString(" · ")}")
                Text(ticket.text)
                if (ticket.audioPath != null) Text("Audioaufnahme vorhanden: ${ticket.audioFileName ?: "lokale Datei"}") else Text("Keine Audioaufnahme vorhanden.")
                Text("Transkript und Remote-Services sind in diesem Slice bewusst deaktiviert.")
                // The status line and the button label both depend only on whether an analysis is
                // stored. After a successful run, the caller must supply a new ticket for these to
                // change.
                Text("Analyse: ${if (ticket.analysis == null) "noch nicht gestartet" else "gespeichert"}")
                Button(onClick = { onRunAnalysis() }) {
                    Text(if (ticket.analysis == null) "Analyse starten" else "Analyse erneut starten")
                }
                // Everything in this block appears only once an analysis exists. The acute-care
                // notice is additionally optional.
                ticket.analysis?.let { analysis ->
                    Text("Auswertung", style = MaterialTheme.typography.titleLarge)
                    Text("Zusammenfassung: ${analysis.summary}")
                    Text("Mögliche Trigger-Hypothesen", style = MaterialTheme.typography.titleMedium)
                    analysis.triggerHypotheses.forEach { hypothesis: TriggerHypothesis ->
                        Text("• ${hypothesis.text}\n  Grundlage: ${hypothesis.evidence}")
                    }
                    Text("Vorsichtige nächste Reflexionsfragen", style = MaterialTheme.typography.titleMedium)
                    analysis.reflectionQuestions.forEach { question -> Text("• $question") }
                    Text(analysis.guardrailNotice)
                    analysis.acuteCareNotice?.let { Text(it) }
                    Text("Gespeichert: ${formatTicketDateTime(analysis.createdAtMillis)}")
                }
                Text("Bestätigter Memory-Kontext für zukünftige Analysen", style = MaterialTheme.typography.titleMedium)
                Text(confirmedMemoryContext)
                // The feedback section is composed only when the ticket carries at least one
                // recommendation, so the store is not read for tickets without any.
                if (ticket.recommendations.isNotEmpty()) {
                    RecommendationFeedbackSection(ticket = ticket, feedbackStore = feedbackStore)
                }
            }
        }
    }
}

@Composable
private fun RecommendationFeedbackSection(
    ticket: TriggerTicket,
    feedbackStore: RecommendationFeedbackStore,
) {
    // The map is built from the store once per ticket id and survives recompositions. Later
    // ratings reach it only through onFeedbackSaved below, not by re-reading the store.
    val feedbackByRecommendation = remember(ticket.id) {
        mutableStateMapOf<String, RecommendationFeedback>().apply {
            feedbackStore.getForTicket(ticket.id).forEach { feedback -> this[feedback.recommendationId] = feedback }
        }
    }
    Text("Agenten-Empfehlungen", style = MaterialTheme.typography.titleMedium)
    // Lookup is by recommendation id, so a recommendation whose id has no stored entry shows as
    // not yet rated.
    ticket.recommendations.forEach { recommendation: AnalysisRecommendation ->
        val existingFeedback = feedbackByRecommendation[recommendation.id]
        RecommendationCard(
            ticketId = ticket.id,
            recommendation = recommendation,
            existingFeedback = existingFeedback,
            onFeedbackSaved = { feedback: RecommendationFeedback ->
                feedbackStore.save(feedback)
                feedbackByRecommendation[recommendation.id] = feedback
            },
        )
    }
}

@Composable
private fun RecommendationCard(
    ticketId: String,
    recommendation: AnalysisRecommendation,
    existingFeedback: RecommendationFeedback?,
    onFeedbackSaved: (RecommendationFeedback) -> Unit,
) {
    // The draft resets whenever the recommendation or its saved comment changes. For example,
    // saving "  gut " stores "gut", the key changes, and the field snaps to "gut" without the
    // spaces. A save that leaves the comment unchanged keeps the current draft.
    var comment by remember(recommendation.id, existingFeedback?.comment) {
        mutableStateOf(existingFeedback?.comment.orEmpty())
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(recommendation.title, style = MaterialTheme.typography.titleSmall)
            Text(recommendation.body, style = MaterialTheme.typography.bodyMedium)
            Text(
                if (existingFeedback == null) "Noch nicht bewertet" else "Bewertet: ${existingFeedback.rating.label}",
                style = MaterialTheme.typography.labelLarge,
            )
            // An edit longer than the cap is rejected whole, so a paste that would exceed it
            // leaves the previous text in place instead of being truncated.
            OutlinedTextField(
                value = comment,
                // Comments are capped at MAX_COMMENT_LENGTH characters.
                onValueChange = { value -> if (value.length <= RecommendationFeedback.MAX_COMMENT_LENGTH) comment = value },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Optionaler Kommentar") },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // All three buttons receive the same current draft, so whichever is pressed saves
                // that comment together with its own rating.
                FeedbackButton("Hilfreich", RecommendationFeedbackRating.HELPFUL, existingFeedback, ticketId, recommendation.id, comment, onFeedbackSaved)
                FeedbackButton("Nicht hilfreich", RecommendationFeedbackRating.NOT_HELPFUL, existingFeedback, ticketId, recommendation.id, comment, onFeedbackSaved)
                FeedbackButton("Unsicher", RecommendationFeedbackRating.UNSURE, existingFeedback, ticketId, recommendation.id, comment, onFeedbackSaved)
            }
            Spacer(Modifier.height(2.dp))
        }
    }
}

@Composable
private fun FeedbackButton(
    label: String,
    rating: RecommendationFeedbackRating,
    existingFeedback: RecommendationFeedback?,
    ticketId: String,
    recommendationId: String,
    comment: String,
    onFeedbackSaved: (RecommendationFeedback) -> Unit,
) {
    // The comment is trimmed before both saving and comparing. A blank draft is stored as null,
    // and null is read back as "" in the enabled check, so these two representations compare
    // equal.
    val trimmedComment = comment.trim()
    // The button is disabled only when its rating and the trimmed comment match what is already
    // saved. Example: saved HELPFUL with no comment and an empty draft leaves "Hilfreich" disabled
    // while the other two buttons stay enabled. Typing " x" trims to "x", which differs from "",
    // so "Hilfreich" is enabled again. Without any saved feedback, every button is enabled.
    Button(
        onClick = {
            onFeedbackSaved(
                RecommendationFeedback(
                    ticketId = ticketId,
                    recommendationId = recommendationId,
                    rating = rating,
                    comment = trimmedComment.ifBlank { null },
                ),
            )
        },
        enabled = existingFeedback?.rating != rating || existingFeedback?.comment.orEmpty() != trimmedComment,
    ) { Text(label) }
}
