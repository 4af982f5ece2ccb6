/*
 * Static helper pairing a Purchaser with a single-product purchase input.
 */
package edu.evbetra.payment;

import edu.evbetra.payment.api.input.BuyProductInput;

@SuppressWarnings("unused")
public abstract class PurchaseUtils {
    public static void purchase(Purchaser purchaser, BuyProductInput input) {
    }
}
