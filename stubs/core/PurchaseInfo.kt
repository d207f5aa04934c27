/*
 * Stand-in for the billing service's answer (core.PurchaseInfo), which no store serves here: the
 * product the app would sell and its prices by product id. There is no billing, so nothing is
 * bought and no price is known: prices stays null.
 */
package core

object PurchaseInfo {
    const val productId = "full_version"
    var prices: Map<String, String>? = null
}
