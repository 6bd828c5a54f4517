/*
 * Declares an empty class that has no members, state or behavior.
 */
package br.com.galtedor.ui.checker.checkerOrder.adapters

class CheckerOrderAdapterExternalSyntheticBackport0
