/*
 * Exposes a single flag telling whether remote services may be used.
 */
package art.dinkel.triggertracker.services

interface ExternalServiceRegistry {
    val remoteServicesEnabled: Boolean
}
