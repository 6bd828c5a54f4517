/*
 * Holds a queue entry's id, name and position, all as strings.
 */
package br.com.galtedor.models

class QueueData(var id: String, var name: String, var position: String)
