/*
 * Wraps a list of WorkedList entries in one rankings field.
 */
package br.com.galtedor.models

class Ranking(
    val rankings: List<WorkedList>
)
