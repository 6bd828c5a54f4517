/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the checker's jobs (ui/checker: home, order, product checks, complete pallets, divergences).
 */
package stubs.backend

fun BackendStub.checkerRoutes() {
}
