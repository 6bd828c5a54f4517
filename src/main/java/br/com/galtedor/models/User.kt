/*
 * Mutable user record, mapped by Gson, with roles, localities, setups and a chosen locality.
 */
package br.com.galtedor.models

import com.google.gson.annotations.SerializedName

/**
 * The color property is filled from the JSON key color_secondary rather than from color.
 */
data class User(

    var user_id: Int,
    var name: String,
    var login: String,
    var email: String?,
    var roles: List<Role>,
    var admin: Boolean,
    var super_admin: Boolean,
    var company: String,
    var locale: String?,
    var auth_token: List<String>,
    @SerializedName("color_secondary")
    var color: String?,
    var timezone: String?,
    var localities: List<Locality>?,
    var localitySelected: Locality? = null,
    var setups: List<Setup>?,
    var isMock: Boolean = false,
)
