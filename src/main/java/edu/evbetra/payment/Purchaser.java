/*
 * Contract for starting a purchase from a multi-product order input.
 */
package edu.evbetra.payment;

import edu.evbetra.payment.api.input.MultiProductInput;

public interface Purchaser {
    void buy(MultiProductInput productIds);
}
