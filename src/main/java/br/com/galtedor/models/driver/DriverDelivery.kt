/*
 * Describes one driver delivery stop, with nullable client address and coordinate fields, and
 * implements Serializable. Its companion joins the address parts into one line, adding each part
 * only when it is present. The Context is used only to read a fallback resource string.
 */
package br.com.galtedor.models.driver

import android.content.Context
import br.com.galtedor.R
import java.io.Serializable

class DriverDelivery(
    var id: Int,
    var client_id: Int,
    var delivery_sequence: Int,
    var client_name: String?,
    var client_address: String?,
    var client_district: String?,
    var client_city: String?,
    var client_state: String?,
    var client_zip_code: String?,
    var client_latitude: String?,
    var client_longitude: String?,
    var timeEstimated: String?
): Serializable {

    companion object {
        fun getFullAddress(delivery: DriverDelivery, context: Context): String {
            var address = ""

            // A null street adds nothing, and the street never gets a separator in front of it.
            address += delivery.client_address?: ""
            address += if (delivery.client_district != null) {
                ", ${delivery.client_district}"
            } else {
                ""
            }
            address += if (delivery.client_city != null) {
                ", ${delivery.client_city}"
            } else {
                ""
            }
            // The state follows " - " instead of a comma. For example, street "Rua A", no
            // district, city "X" and state "SP" give "Rua A, X - SP".
            address += if (delivery.client_state != null) {
                " - ${delivery.client_state}"
            } else {
                ""
            }

            // The result is empty only when the street is null or empty and district, city and
            // state are all null.
            if(address.isEmpty()) {
                address = context.getString(R.string.no_address)
            }

            return address
        }
    }

}
