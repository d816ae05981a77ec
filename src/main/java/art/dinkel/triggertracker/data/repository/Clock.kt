package art.dinkel.triggertracker.data.repository

/** Supplies the current time in milliseconds. */
fun interface Clock {
    /**
     * Supplies milliseconds that the repository stores as a ticket's createdAt.
     */
    fun nowMillis(): Long
}

/** The device's wall clock. */
object SystemClock : Clock {
    override fun nowMillis(): Long = System.currentTimeMillis()
}
