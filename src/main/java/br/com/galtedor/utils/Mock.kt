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
 * Fixed sample data for users, loads and orders, built in code with no network call.
 */
object Mock {

    /**
     * The role, settings and single location carry placeholder values; accessToken is left empty.
     */
    fun getUser(): User {
        return User(
            id = 0,
            name = "Easy",
            email = "login@easy",
            login = "login@easy",
            role = listOf(
                Role(
                    id = 3,
                    description = "Role",
                    color = "any",
                    abbreviation = "any",
                )
            ),
            changePasswordNextLogin = false,
            blocked = false,
            company = "Acme",
            language = "pt-BR",
            tokens = listOf("token"),
            avatarHash = "#BB1822",
            accessToken = "",
            locations = listOf(Locality(0, "Matriz")),
            settings = listOf(
                Setup(
                    id = 0,
                    warehouseEnabled = false,
                    HogUp = 1,
                    pickingToHogUpEnabled = false,
                    pickingToHogUpPlace = "",
                    timeToRefresh = 0,
                    timeToRefreshInTimelineScreen = "",
                    typeInventory = "",
                    pickingBufferSize = 0,
                    queueConferenceToHogUpEnabled = false,
                    syncPhotosPicking = true,
                    diverseLoadConveyorEnabled = false
                )
            ),
            isAdmin = true
        )
    }

    /**
     * One load with orders set to null, so list screens get load fields without order details.
     */
    fun getLoadResponse(): ResponseLoads {
        return ResponseLoads(
            loads = arrayListOf(
                Load(
                    id = 1,
                    loadCode = "123",
                    externalCode = "123",
                    loadPlan = "HKD2",
                    softwareLoad = "RT123",
                    abcType = "",
                    cementBag = "30%",
                    notes = "10%",
                    plastic = "10%",
                    aluminium = "10%",
                    paper = "20%",
                    materialType = "30%",
                    group = "",
                    orders = null,
                    confTime = 200,
                    confVolumes = 10,
                    isPriority = 1,
                    picQuant = 25,
                    productType = "FDSDF1",
                    palletVolumeAverage = 5.2,
                    editable = false,
                    loadSequence = "12",
                    layerPallet = "",
                    palletPallet = "",
                    loadDate = null,
                    status = "",
                    loadArea = 0,
                    inProgress = false,
                    divergence = ""
                )
            )
        )
    }

    /**
     * The same load as getLoadResponse, this time holding a single order, for detail screens.
     */
    fun getLoadOrders(): ResponseLoad {
        return ResponseLoad(
            load = Load(
                id = 1,
                loadCode = "123",
                externalCode = "123",
                loadPlan = "HKD2",
                softwareLoad = "RT123",
                abcType = "",
                cementBag = "30%",
                notes = "10%",
                plastic = "10%",
                aluminium = "10%",
                paper = "20%",
                materialType = "30%",
                group = "",
                orders = listOf(
                    Order(
                        id = 1,
                        orderCode = "123",
                        externalOrder = null,
                        status = null,
                        picking = "A1",
                        emphasis = "MISTO",
                        riskFull = null,
                        riskEmpty = null,
                        riskTrack = null,
                        pickingFull = null,
                        pickingEmpty = null,
                        loadVolume = null,
                        stacking = 1,
                        typeLoad = "EMPILHAMENTO",
                        orderVolume = null,
                        order = null,
                        orderBy = null,
                        groupOrder = null,
                        bookingCode = null,
                        checkTra = null,
                        hogUp = false,
                        levelAvailable = null,
                        remake = null,
                        timeToExpire = null,
                        truckType = null,
                        weight = null,
                        pallets = null,
                    )
                ),
                confTime = 200,
                confVolumes = 10,
                isPriority = 1,
                picQuant = 25,
                productType = "FDSDF1",
                palletVolumeAverage = 5.2,
                editable = false,
                loadSequence = "12",
                layerPallet = "",
                palletPallet = "",
                loadDate = null,
                status = "",
                loadArea = 0,
                inProgress = false,
                divergence = ""
            ),
        )

    }
}
