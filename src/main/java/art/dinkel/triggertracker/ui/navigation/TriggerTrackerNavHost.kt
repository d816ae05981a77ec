/*
 * Wires the app's screens into one navigation graph that starts at the journal. The journal
 * navigates forward to the new-ticket, memory, settings and ticket-detail destinations, and each
 * of those goes back with popBackStack. The caller passes in the ticket list, the save and analyse
 * callbacks and the stores, and every destination shares them. Ticket detail gets the ticket id as
 * a route argument and looks it up in the same list the journal shows.
 */
package art.dinkel.triggertracker.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import art.dinkel.triggertracker.AudioAttachment
import art.dinkel.triggertracker.feedback.RecommendationFeedbackStore
import art.dinkel.triggertracker.model.TriggerTicket
import art.dinkel.triggertracker.persistence.MemoryLearningStore
import art.dinkel.triggertracker.services.AnalysisContextBuilder
import art.dinkel.triggertracker.services.ExternalServiceRegistry
import art.dinkel.triggertracker.services.LearningProposalService
import art.dinkel.triggertracker.ui.screens.JournalScreen
import art.dinkel.triggertracker.ui.screens.MemoryScreen
import art.dinkel.triggertracker.ui.screens.NewTriggerTicketScreen
import art.dinkel.triggertracker.ui.screens.SettingsScreen
import art.dinkel.triggertracker.ui.screens.TicketDetailScreen

/**
 * The caller owns the tickets and their storage. onSaveTicket and onAnalyzeTicket report success
 * as a Boolean, which the destinations below either pass on or use to decide whether to leave a
 * screen.
 */
@Composable
fun TriggerTrackerNavHost(
    tickets: List<TriggerTicket>,
    onSaveTicket: (text: String, intensity: Int?, createdAtMillis: Long, audio: AudioAttachment?, tags: List<String>) -> Boolean,
    onAnalyzeTicket: (ticketId: String) -> Boolean,
    feedbackStore: RecommendationFeedbackStore,
    memoryStore: MemoryLearningStore,
    proposalService: LearningProposalService,
    analysisContextBuilder: AnalysisContextBuilder,
    externalServices: ExternalServiceRegistry,
    buildEnvironment: String
) {
    // rememberNavController keeps the same controller and back stack across recompositions, so
    // every navigate and popBackStack call below acts on one stack.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = TriggerTrackerRoute.Journal.route
    ) {
        composable(TriggerTrackerRoute.Journal.route) {
            JournalScreen(
                tickets = tickets,
                onOpenTicket = { ticketId ->
                    navController.navigate(TriggerTrackerRoute.TicketDetail.create(ticketId))
                },
                onNewTicket = {
                    navController.navigate(TriggerTrackerRoute.NewTicket.route)
                },
                onMemory = {
                    navController.navigate(TriggerTrackerRoute.Memory.route)
                },
                onSettings = {
                    navController.navigate(TriggerTrackerRoute.Settings.route)
                }
            )
        }

        composable(TriggerTrackerRoute.Memory.route) {
            // This read is not wrapped in remember, so listLearnings runs again each time this
            // destination recomposes.
            val learnings = memoryStore.listLearnings()
            // Generating proposals adds every proposal built from the current ticket list to the
            // store through addProposal. Confirm, reject and delete go straight to the store by
            // method reference.
            MemoryScreen(
                learnings = learnings,
                onGenerateProposals = {
                    proposalService.proposeFromTickets(tickets).forEach { proposal ->
                        memoryStore.addProposal(
                            text = proposal.text,
                            sourceTicketIds = proposal.sourceTicketIds,
                            basis = proposal.basis
                        )
                    }
                },
                onConfirm = memoryStore::confirmLearning,
                onReject = memoryStore::rejectLearning,
                onDelete = memoryStore::deleteLearning,
                onBack = {
                    navController.popBackStack()
                }
            )
        }

        composable(TriggerTrackerRoute.NewTicket.route) {
            NewTriggerTicketScreen(
                onBack = { navController.popBackStack() },
                onSave = { text, intensity, createdAtMillis, audio, tags ->
                    val saved = onSaveTicket(text, intensity, createdAtMillis, audio, tags)
                    if (saved) {
                        // Only a successful save leaves the form, so a failed save keeps the
                        // user's input on screen. The Boolean is returned to the screen either
                        // way.
                        navController.popBackStack()
                    }
                    saved
                }
            )
        }

        composable(TriggerTrackerRoute.Settings.route) {
            SettingsScreen(
                buildEnvironment = buildEnvironment,
                remoteServicesEnabled = externalServices.remoteServicesEnabled,
                onBack = { navController.popBackStack() }
            )
        }

        // The argument name ARG_TICKET_ID must match the placeholder in TicketDetail.route. If it
        // doesn't, the argument is never filled and ticketId falls back to an empty string.
        composable(
            route = TriggerTrackerRoute.TicketDetail.route,
            arguments = listOf(
                navArgument(TriggerTrackerRoute.TicketDetail.ARG_TICKET_ID) { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val ticketId = backStackEntry.arguments?.getString(TriggerTrackerRoute.TicketDetail.ARG_TICKET_ID).orEmpty()
            // An unknown or empty id gives null, which is passed to TicketDetailScreen as it is.
            val ticket = tickets.find { it.id == ticketId }
            // The confirmed-memory context is rebuilt from the store on each composition, and
            // running an analysis forwards only the route's id to the caller.
            TicketDetailScreen(
                ticket = ticket,
                feedbackStore = feedbackStore,
                confirmedMemoryContext = analysisContextBuilder.buildConfirmedMemoryContext(memoryStore.listConfirmedLearnings()),
                onRunAnalysis = { onAnalyzeTicket(ticketId) },
                onBack = { navController.popBackStack() }
            )
        }
    }
}
