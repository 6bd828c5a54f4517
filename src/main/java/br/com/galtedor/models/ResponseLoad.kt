/*
 * Holds a single non-null Load in a reassignable property.
 */
package br.com.galtedor.models

class ResponseLoad(
		var load: Load
)
