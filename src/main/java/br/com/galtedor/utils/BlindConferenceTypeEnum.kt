/*
 * Lists the blind-conference modes, each built with an integer code that is not kept as a
 * property.
 */
package br.com.galtedor.utils

enum class BlindConferenceTypeEnum(value: Int) {
    NO_CONFERENCE(-1),
    CONFERENCE_BY_QUANTITY(1),
    CONFERENCE_BY_PRODUCT_AND_QUANTITY(2),
    CONFERENCE_BY_BARCODE(3),;
}
