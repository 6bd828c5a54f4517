/*
 * Declares BaseContract with an empty nested View interface and no members.
 */
package br.com.galtedor.ui.base

interface BaseContract {
    interface View {}
}
