/*
 * Composable root of the app: builds the journal view model from the given repository, observes
 * its ticket list as Compose state, and creates the memory store and two services once. It hands
 * all of these to the navigation host with the no-op external service registry and a fixed "dev"
 * environment.
 */
package art.dinkel.triggertracker.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import art.dinkel.triggertracker.feedback.RecommendationFeedbackStore
import art.dinkel.triggertracker.model.TriggerTicketRepository
import art.dinkel.triggertracker.persistence.InMemoryMemoryLearningStore
import art.dinkel.triggertracker.services.AnalysisContextBuilder
import art.dinkel.triggertracker.services.LearningProposalService
import art.dinkel.triggertracker.services.NoOpExternalServiceRegistry
import art.dinkel.triggertracker.ui.navigation.TriggerTrackerNavHost
import art.dinkel.triggertracker.ui.state.TriggerJournalViewModel
import art.dinkel.triggertracker.ui.state.simpleViewModelFactory

@Composable
fun TriggerTrackerApp(
    repository: TriggerTicketRepository,
    feedbackStore: RecommendationFeedbackStore,
) {
    // The factory runs only when no TriggerJournalViewModel exists yet for the current owner, so a
    // different repository passed on a later recomposition does not reach the existing view model.
    val viewModel = viewModel<TriggerJournalViewModel>(
        factory = simpleViewModelFactory { TriggerJournalViewModel(repository) },
    )
    // The delegate recomposes this function whenever the view model's flow emits a new ticket
    // list.
    val tickets by viewModel.tickets.collectAsState()
    // remember keeps one instance across recompositions, but the in-memory learning data is lost
    // once this composable leaves the composition.
    val memoryStore = remember { InMemoryMemoryLearningStore() }
    val proposalService = remember { LearningProposalService() }
    val analysisContextBuilder = remember { AnalysisContextBuilder() }

    TriggerTrackerNavHost(
        tickets = tickets,
        onSaveTicket = viewModel::saveTicket,
        onAnalyzeTicket = viewModel::analyzeTicket,
        feedbackStore = feedbackStore,
        memoryStore = memoryStore,
        proposalService = proposalService,
        analysisContextBuilder = analysisContextBuilder,
        externalServices = NoOpExternalServiceRegistry,
        buildEnvironment = "dev",
    )
}
