/*
 * Holds one setup's settings; the nullable Boolean flags can be null as well as true or false.
 */
package br.com.galtedor.models

class Setup(
    val id: Int,
    val blind_conference: Boolean?,
    val blind_conference_type_id: Int?,
    val bar_code: Boolean?,
    val name: String,
    val locality_id: Int,
    val created_at: String,
    val updated_at: String,
    val quantity_attempts: Int,
    val sap_integration: Boolean?,
    val ranking: Boolean?,
    val check_for_divergences: Boolean?,
)
