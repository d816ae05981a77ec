/*
 * Persists the whole ticket list as one encoded string under a single key in encrypted shared
 * preferences, and decodes it back on load. A missing value is passed to the codec as an empty
 * string. Saving rewrites the full list with a synchronous commit and throws if that write fails.
 */
package art.dinkel.triggertracker.persistence

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import art.dinkel.triggertracker.model.TriggerTicket
import art.dinkel.triggertracker.model.TriggerTicketStore

class SharedPreferencesTriggerTicketStore(
    context: Context,
) : TriggerTicketStore {
    /**
     * Built once per store, so key setup and file opening happen at construction.
     */
    private val preferences = encryptedPreferences(context)

    override fun loadTickets(): List<TriggerTicket> =
        TriggerTicketCodec.decode(preferences.getString(KEY_TICKETS, null).orEmpty())

    override fun saveTickets(tickets: List<TriggerTicket>) {
        val written = preferences.edit()
            .putString(KEY_TICKETS, TriggerTicketCodec.encode(tickets))
            .commit()
        // Fails with IllegalStateException, so a lost save is not silent.
        check(written) { "Trigger tickets could not be persisted" }
    }

    private companion object {
        const val PREFERENCES_NAME = "trigger_tickets"
        const val KEY_TICKETS = "tickets_v1"

        fun encryptedPreferences(context: Context): SharedPreferences {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // SIV gives the same ciphertext for the same key name each time, so stored keys can be
            // looked up again, while values use GCM.
            return EncryptedSharedPreferences.create(
                context,
                PREFERENCES_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }
    }
}
