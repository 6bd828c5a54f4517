/*
 * Holds a session token with optional user and locality ids, all mutable.
 */
package br.com.galtedor.models

data class SessionModel(
    var token: String,
    var userId: Int?,
    var localityId: Int?
)
