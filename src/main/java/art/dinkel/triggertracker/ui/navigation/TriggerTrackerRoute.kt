/*
 * Declares the navigation routes as strings; the ticket detail route holds a ticketId placeholder
 * that create fills in, and topLevelRoutes lists four destinations in a fixed order.
 */
package art.dinkel.triggertracker.ui.navigation

internal sealed class TriggerTrackerRoute(val route: String) {
    data object Journal : TriggerTrackerRoute("journal")
    data object NewTicket : TriggerTrackerRoute("ticket/new")
    data object TicketDetail : TriggerTrackerRoute("ticket/{ticketId}") {
        const val ARG_TICKET_ID = "ticketId"

        /**
         * Example: create("42") gives "ticket/42", which matches the "ticket/{ticketId}" pattern.
         */
        fun create(ticketId: String): String = "ticket/$ticketId"
    }

    data object Memory : TriggerTrackerRoute("memory")
    data object Settings : TriggerTrackerRoute("settings")
}

internal val topLevelRoutes: List<TriggerTrackerRoute> = listOf(
    TriggerTrackerRoute.Journal,
    TriggerTrackerRoute.Memory,
    TriggerTrackerRoute.NewTicket,
    TriggerTrackerRoute.Settings,
)
