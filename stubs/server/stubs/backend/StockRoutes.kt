/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the stock admin and supervisors' jobs (ui/stockAdm, ui/supervisor, ui/supervisorBlindConference).
 */
package stubs.backend

fun BackendStub.stockRoutes() {
}
