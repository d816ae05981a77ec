/*
 * Turns a string into unpadded URL-safe Base64 of its UTF-8 bytes, which contains no dots.
 */
package art.dinkel.triggertracker.feedback

import java.util.Base64

object RecommendationFeedbackKeyCodec {
    fun encode(rawKey: String): String = Base64.getUrlEncoder()
        .withoutPadding()
        .encodeToString(rawKey.toByteArray(Charsets.UTF_8))
}
