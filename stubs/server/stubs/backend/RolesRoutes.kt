/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the driver, LP operator, stacker and stacker-integral jobs.
 */
package stubs.backend

fun BackendStub.rolesRoutes() {
}
