/*
 * Renders the journal screen as a stateless Compose layout: a top bar with Memory and Settings
 * actions, a full-width new-ticket button, and either an empty-state message or a scrolling list
 * of one button per ticket. Every tap goes out through a callback parameter, so the caller owns
 * the ticket list and navigation.
 */
package art.dinkel.triggertracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import art.dinkel.triggertracker.model.TriggerTicket

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JournalScreen(
    tickets: List<TriggerTicket>,
    onOpenTicket: (String) -> Unit,
    onNewTicket: () -> Unit,
    onMemory: () -> Unit,
    onSettings: () -> Unit,
) {
    // The innerPadding handed to the content keeps the column below the top bar, before the extra
    // 16 dp inset is applied.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Triggerpanik-Journal") },
                actions = {
                    TextButton(onClick = onMemory) { Text("Memory") }
                    TextButton(onClick = onSettings) { Text("Settings") }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Button(onClick = onNewTicket, modifier = Modifier.fillMaxWidth()) {
                Text("+ Neues Ticket")
            }

            // An empty list shows only the message, with no LazyColumn built.
            if (tickets.isEmpty()) {
                Text("Noch keine Trigger-Tickets gespeichert.")
            } else {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keying rows by id keeps each row tied to its ticket when the list changes;
                    // ids must be unique, since duplicate keys make LazyColumn throw.
                    items(tickets, key = { it.id }) { ticket ->
                        Button(
                            modifier = Modifier.fillMaxSize(),
                            onClick = { onOpenTicket(ticket.id) },
                        ) {
                            // The label is the raw id, the same value the click passes to
                            // onOpenTicket.
                            Text(ticket.id)
                        }
                    }
                }
            }
        }
    }
}
