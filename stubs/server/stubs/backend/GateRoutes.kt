/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the gate, quarantine, change-vehicle and checker-supervisor jobs (ui/checker).
 */
package stubs.backend

fun BackendStub.gateRoutes() {
}
