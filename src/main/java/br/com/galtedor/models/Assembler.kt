package br.com.galtedor.models

import java.io.Serializable

/**
 * A worker named on an order, as assembler or forklift operator.
 */
class Assembler(
    var name: String
) : Serializable
