/*
 * Applies a user's per-locality settings in two ways. configSentry attaches identity and setup
 * flags to Sentry's user, and setup copies the same flags into ApplicationSingleton. Both use the
 * first Setup whose locality_id equals the given id, and they skip the setup values when none
 * matches.
 */
package br.com.galtedor.utils

import br.com.galtedor.models.Setup
import br.com.galtedor.models.User
import io.sentry.Sentry

object UserConfigUtil {

    fun configSentry(user: User, localityId: Int) {
        val u = io.sentry.protocol.User().apply {
            id = user.user_id?.toString()
            email = user.login
            username = user.name
            others = hashMapOf(
                "Role" to user.roles.toString(),
                "URL" to ApplicationSingleton.baseUrl,
                "Company" to user.company,
                "Locality" to (if (user.localitySelected == null) user.localities?.get(0)?.name else user.localitySelected!!.name).toString(),
            ).apply {
                // Only non-null flags are added, so absent settings are left out of the extras.
                user.setups?.find { it.locality_id == localityId }?.let {
                    it.blind_conference?.let { value -> put("BlindConference", value.toString()) }
                    it.bar_code?.let { value -> put("BarCode", value.toString()) }
                    it.sap_integration?.let { value -> put("SapIntegration", value.toString()) }
                    it.ranking?.let { value -> put("Ranking", value.toString()) }
                    it.check_for_divergences?.let { value ->
                        put(
                            "CheckForDivergences",
                            value.toString()
                        )
                    }
                }
            }
        }
        Sentry.setUser(u)
    }


    fun setup(setupList: List<Setup>?, localityId: Int){
        setupList?.find { it.locality_id == localityId }?.let { setup ->
            setup.blind_conference?.let { enable ->
                ApplicationSingleton.isBlindConference = enable

                // Set only when blind_conference is non-null. Type id 1, 2 or 3 maps to its enum,
                // and anything else, including null, maps to NO_CONFERENCE.
                ApplicationSingleton.blindConferenceTypeEnum = when (setup.blind_conference_type_id) {
                    1 -> BlindConferenceTypeEnum.CONFERENCE_BY_QUANTITY
                    2 -> BlindConferenceTypeEnum.CONFERENCE_BY_PRODUCT_AND_QUANTITY
                    3 -> BlindConferenceTypeEnum.CONFERENCE_BY_BARCODE
                    else -> BlindConferenceTypeEnum.NO_CONFERENCE
                }
                ApplicationSingleton.numberAttemptsConference = setup.quantity_attempts
            }
            // Each flag overwrites the singleton only when present, and null keeps the previous
            // value.
            setup.bar_code?.let { ApplicationSingleton.isEnableBarcode = it }
            setup.sap_integration?.let { ApplicationSingleton.isSapIntegration = it }
            setup.ranking?.let { ApplicationSingleton.isRanking = it }
            setup.check_for_divergences?.let { ApplicationSingleton.isCheckForDivergence = it }
        }
    }
}
