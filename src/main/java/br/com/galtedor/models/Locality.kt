package br.com.galtedor.models

/**
 * A place the user works at; the user picks one when holding more than one.
 */
data class Locality(
    var id: Int,
    var name: String?
)
