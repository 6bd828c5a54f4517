/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the assembler's jobs (ui/assembler).
 */
package stubs.backend

fun BackendStub.assemblerRoutes() {
}
