/*
 * Keeps recommendation feedback in one Java properties file, with a group of six entries for each
 * ticket and recommendation pair. Each save reads the whole file, sets that pair's entries and
 * rewrites the file through a temporary copy. Every read parses the file again in getAll, and the
 * other lookups filter that list. A lock held by each instance serialises save and getAll within
 * that instance.
 */
package art.dinkel.triggertracker.feedback

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Properties

class FileRecommendationFeedbackStore(
    private val file: File,
) : RecommendationFeedbackStore {
    /**
     * The lock guards only this instance, so separate instances on the same file do not coordinate
     * with each other.
     */
    private val lock = Any()

    /**
     * Saving the same ticket and recommendation again overwrites that pair's entries, because the
     * prefix depends only on the two ids.
     */
    override fun save(feedback: RecommendationFeedback) = synchronized(lock) {
        val properties = loadProperties()
        val prefix = prefix(feedback.key)
        properties["$prefix.ticketId"] = feedback.ticketId
        properties["$prefix.recommendationId"] = feedback.recommendationId
        properties["$prefix.rating"] = feedback.rating.name
        properties["$prefix.comment"] = feedback.comment.orEmpty()
        // Properties cannot hold null, so hasComment records whether the comment was null or an
        // empty string.
        properties["$prefix.hasComment"] = (feedback.comment != null).toString()
        properties["$prefix.submittedAtEpochMillis"] = feedback.submittedAtEpochMillis.toString()
        persist(properties)
    }

    override fun get(ticketId: String, recommendationId: String): RecommendationFeedback? =
        getAll().firstOrNull { it.ticketId == ticketId && it.recommendationId == recommendationId }

    override fun getForTicket(ticketId: String): List<RecommendationFeedback> =
        getAll().filter { it.ticketId == ticketId }.sortedBy { it.recommendationId }

    override fun getForRecommendation(recommendationId: String): List<RecommendationFeedback> =
        getAll().filter { it.recommendationId == recommendationId }.sortedBy { it.ticketId }

    override fun getAll(): List<RecommendationFeedback> = synchronized(lock) {
        val properties = loadProperties()
        // The encoded key is Base64 and contains no dots, so stripping the suffix and prefix
        // recovers it intact: "feedback.X.ticketId" gives "X".
        properties.stringPropertyNames()
            .filter { it.endsWith(".ticketId") }
            .map { it.removeSuffix(".ticketId").removePrefix("feedback.") }
            .distinct()
            .mapNotNull { encodedKey -> toFeedback(properties, encodedKey) }
            .sortedWith(compareBy<RecommendationFeedback> { it.ticketId }.thenBy { it.recommendationId })
    }

    private fun toFeedback(properties: Properties, encodedKey: String): RecommendationFeedback? {
        val prefix = "feedback.$encodedKey"
        // Entries that lack an id or a rating are skipped. An unknown rating name throws from
        // valueOf, and a missing timestamp reads as 0.
        val ticketId = properties.getProperty("$prefix.ticketId") ?: return null
        val recommendationId = properties.getProperty("$prefix.recommendationId") ?: return null
        val rating = properties.getProperty("$prefix.rating")
            ?.let { value -> RecommendationFeedbackRating.valueOf(value) }
            ?: return null
        val hasComment = properties.getProperty("$prefix.hasComment")?.toBooleanStrictOrNull() == true
        val comment = if (hasComment) properties.getProperty("$prefix.comment").orEmpty() else null
        val submittedAt = properties.getProperty("$prefix.submittedAtEpochMillis")?.toLongOrNull() ?: 0L
        return RecommendationFeedback(
            ticketId = ticketId,
            recommendationId = recommendationId,
            rating = rating,
            comment = comment,
            submittedAtEpochMillis = submittedAt,
        )
    }

    private fun loadProperties(): Properties {
        val properties = Properties()
        if (file.exists()) {
            file.inputStream().use(properties::load)
        }
        return properties
    }

    private fun persist(properties: Properties) {
        file.parentFile?.mkdirs()
        // Write to a temporary file first, then atomically replace the target.
        val tempFile = File(file.parentFile ?: File("."), "${file.name}.tmp")
        tempFile.outputStream().use { output ->
            properties.store(output, "Trigger Tracker recommendation feedback")
            // Syncing before the move puts the new data on disk before it replaces the old file.
            output.fd.sync()
        }
        Files.move(
            tempFile.toPath(),
            file.toPath(),
            StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE,
        )
    }

    private fun prefix(key: String): String = "feedback.${RecommendationFeedbackKeyCodec.encode(key)}"
}
