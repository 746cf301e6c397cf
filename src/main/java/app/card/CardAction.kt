/*
 * Immutable value pairing a widget code and integer action with optional string parameters.
 */
package app.card

data class CardAction (
    val widgetCode: String,
    val action: Int,
    val param: Map<String, String>?
) {

    companion object
}
