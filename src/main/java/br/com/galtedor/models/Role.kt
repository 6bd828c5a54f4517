/*
 * Data class for a role with a non-null id, name, created_at and updated_at.
 */
package br.com.galtedor.models

data class Role(
		var id: Int,
		var name: String,
		var created_at: String,
		var updated_at: String
)
