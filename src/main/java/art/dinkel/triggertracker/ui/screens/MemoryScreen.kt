/*
 * Shows memory learnings grouped by status into proposed, confirmed and rejected sections, each
 * drawn as a card whose buttons hand the learning's id back to the caller. The screen keeps no
 * state of its own. It re-filters the given list on every recomposition, so a confirm, reject or
 * delete only shows up once the caller passes in an updated list. Proposed cards offer confirm,
 * reject and delete, while confirmed and rejected cards offer delete only.
 */
package art.dinkel.triggertracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import art.dinkel.triggertracker.model.MemoryLearning
import art.dinkel.triggertracker.model.MemoryLearningStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemoryScreen(
    learnings: List<MemoryLearning>,
    onGenerateProposals: () -> Unit,
    onConfirm: (String) -> Boolean,
    onReject: (String) -> Boolean,
    onDelete: (String) -> Boolean,
    onBack: () -> Unit
) {
    // Each learning goes into the section matching its status, and within a section the input
    // order is kept.
    val proposed = learnings.filter { it.status == MemoryLearningStatus.Proposed }
    val confirmed = learnings.filter { it.status == MemoryLearningStatus.Confirmed }
    val rejected = learnings.filter { it.status == MemoryLearningStatus.Rejected }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Erkenntnisse") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück") } }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The recompute button is always the first row, even when there are no learnings at
            // all.
            item {
                Button(onClick = onGenerateProposals, modifier = Modifier.fillMaxWidth()) {
                    Text("Vorschläge neu berechnen")
                }
            }

            // The proposed and confirmed headings always appear, with a placeholder line when
            // their section is empty.
            item { SectionTitle("Vorgeschlagen") }

            if (proposed.isEmpty()) {
                item { Text("Derzeit keine neuen Vorschläge.") }
            } else {
                // Keys come from the id, and all three sections share one LazyColumn, so ids must
                // be unique across the whole list or Compose rejects the duplicate key.
                items(proposed, key = { it.id }) { learning ->
                    LearningCard(learning) {
                        // The lambda passes only the id and drops the returned Boolean, so the
                        // card stays until the caller removes or moves it in the list.
                        Button(onClick = { onConfirm(learning.id) }) { Text("Bestätigen") }
                        Button(onClick = { onReject(learning.id) }) { Text("Ablehnen") }
                        Button(onClick = { onDelete(learning.id) }) { Text("Löschen") }
                    }
                }
            }

            item { SectionTitle("Bestätigt") }

            if (confirmed.isEmpty()) {
                item { Text("Noch keine bestätigten Erkenntnisse.") }
            } else {
                items(confirmed, key = { it.id }) { learning ->
                    LearningCard(learning) {
                        Button(onClick = { onDelete(learning.id) }) { Text("Löschen") }
                    }
                }
            }

            // Unlike the other sections, the rejected heading and its cards are left out entirely
            // when nothing is rejected.
            if (rejected.isNotEmpty()) {
                item { SectionTitle("Abgelehnt") }
                items(rejected, key = { it.id }) { learning ->
                    LearningCard(learning) {
                        Button(onClick = { onDelete(learning.id) }) { Text("Löschen") }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun LearningCard(
    learning: MemoryLearning,
    actions: @Composable () -> Unit
) {
    // Every card uses the same layout, with only the action buttons supplied by the caller
    // differing between sections.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(learning.text, style = MaterialTheme.typography.titleMedium)
            Text("Basis: ${learning.basis}")
            // joinToString separates ids with ", ", and an empty list leaves just the label.
            Text("Quellen: ${learning.sourceTicketIds.joinToString()}")
            // The caller's action buttons are laid out side by side with 8dp gaps.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                actions()
            }
        }
    }
}
