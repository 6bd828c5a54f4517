/*
 * Maps an error label to a numeric error type id; unknown labels give 0.
 */
package br.com.galtedor.ext

object ErrorType {

    fun getErrorTypeFromText(error: String): Int {
        // Uppercasing first makes matching ignore case, so "falta" gives 2.
        return when (error.uppercase()) {
            "SOBRA" -> 1
            "FALTA" -> 2
            "INVERSÃO", "INVERSAO" -> 3
            "AVARIA" -> 4
            "NÃO LISTADO" -> 5
            else -> 0
        }
    }
}
