package br.com.galtedor.models

/**
 * Answer to a load release: the status the load moves to and an optional message.
 */
class LoadReleasedResponse(
    var nextStatus: Int?,
    var message: String?
)
