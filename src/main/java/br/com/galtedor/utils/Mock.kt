/*
 * Supplies fixed in-memory model objects: a user with one role, one locality and one setup, a load
 * list holding one load without orders, and a single load response whose load carries one order.
 * Each call builds new objects, so a caller changing one does not affect later calls. The two load
 * methods repeat the same id, codes and counts, so the list entry and the detailed load describe
 * the same load.
 */
package br.com.galtedor.utils

import br.com.galtedor.models.Load
import br.com.galtedor.models.Locality
import br.com.galtedor.models.Order
import br.com.galtedor.models.ResponseLoad
import br.com.galtedor.models.ResponseLoads
import br.com.galtedor.models.Role
import br.com.galtedor.models.Setup
import br.com.galtedor.models.User

/**
 * Holds no state; every getter returns newly built instances.
 */
object Mock {

    /**
     * The role, settings and single location carry placeholder values.
     */
    fun getUser(): User {
        // Admin is true and super_admin false; the user carries isMock set to true, and its
        // timezone and the setup's blind_conference_type_id are null, so readers of these fields
        // must accept null.
        return User(
            user_id = 0,
            name = "Easy",
            email = "login@easy",
            login = "login@easy",
            roles = listOf(
                Role(
                    id = 3,
                    name = "Role",
                    created_at = "any",
                    updated_at = "any",
                )
            ),
            admin = true,
            super_admin = false,
            company = "Acme",
            locale = "pt-BR",
            auth_token = listOf("token"),
            color = "#BB1822",
            timezone = null,
            localities = listOf(Locality(0, "Matriz")),
            setups = listOf(
                Setup(
                    id = 0,
                    blind_conference = false,
                    blind_conference_type_id = null,
                    bar_code = false,
                    name = "",
                    locality_id = 0,
                    created_at = "",
                    updated_at = "",
                    quantity_attempts = 0,
                    sap_integration = false,
                    ranking = false,
                    check_for_divergences = false
                )
            ),
            isMock = true
        )
    }

    /**
     * Here orders is null while quantity_orders is 1, so code reading this list must not expect
     * orders to be filled in.
     */
    fun getLoadResponse(): ResponseLoads {
        return ResponseLoads(
            loads = arrayListOf(
                Load(
                    id = 1,
                    load_code = "123",
                    code = "123",
                    trip_number = "HKD2",
                    vehicle = "RT123",
                    assembled_percentage = "30%",
                    checked_percentage = "20%",
                    loaded_percentage = "10%",
                    orders = null,
                    quantity_orders = 1,
                    quantity_boxes = 25,
                    weight = 5.2,
                    dock = "12",
                    status = ""
                )
            )
        )
    }

    /**
     * Same load as in getLoadResponse, now with one order whose status and weight are null; the
     * percentages stay strings that include the percent sign.
     */
    fun getLoadOrders(): ResponseLoad {
        return ResponseLoad(
            load = Load(
                id = 1,
                load_code = "123",
                code = "123",
                trip_number = "HKD2",
                vehicle = "RT123",
                assembled_percentage = "30%",
                checked_percentage = "20%",
                loaded_percentage = "10%",
                orders = listOf(
                    Order(
                        id = 1,
                        code = "123",
                        status = null,
                        bay_name = "A1",
                        pallet_type = "MISTO",
                        sequence = 1,
                        order_step = "EMPILHAMENTO",
                        weight = null,
                    )
                ),
                quantity_orders = 1,
                quantity_boxes = 25,
                weight = 5.2,
                dock = "12",
                status = ""
            ),
        )

    }
}
