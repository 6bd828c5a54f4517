/*
 * Holds one driver load. The vehicle appears both as an embedded Vehicle and as vehicle_id, and
 * nothing here keeps the two in step.
 */
package br.com.galtedor.models.driver

/**
 * Every property is non-null with no default, so each must be supplied. Dates stay strings;
 * percentages are Ints with no range check.
 */
data class DriverLoad (
    var id: Int,
    
    var sequence: String,

    var vehicle: Vehicle,

    var vehicle_id: Int,

    var locality_id: Int,
    
    var code: String,
    
    var delivery_date: String,

    var load_percentage: Int,

    var check_percentage: Int,

    var mounting_percentage: Int,

    var palletized: String,

    var released: Boolean,

    var finished: Boolean,

    var start_date: String,

    var end_date: String,

    var user_id: String,
    
    var driver_id: Int,
    
    var staging: String,

    var active: Boolean,

    var quantity_bay: Int,

    var quantity_box: Int,

    var quantity_client: Int,

    var locality_name: String,

    var trip_number: String
)
