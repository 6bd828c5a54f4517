/*
 * Names the three gate check kinds the detail screen derives from a load's status id.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateDetail

enum class CheckTypeEnum{
        GATE_EXIT, GATE_ENTRY, OTHER
}
