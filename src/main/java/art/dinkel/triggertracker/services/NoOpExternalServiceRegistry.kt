/*
 * Registry object whose flag always reports remote services as disabled.
 */
package art.dinkel.triggertracker.services

object NoOpExternalServiceRegistry : ExternalServiceRegistry {
    override val remoteServicesEnabled: Boolean = false
}
