/*
 * Base for a payment channel; subclasses read the shared pay info when start runs.
 */
package edu.evbetra.payment;

import edu.evbetra.payment.api.output.PayInfo;

abstract class PaymentMethod {
    protected final PayInfo info;

    protected PaymentMethod(PayInfo info) {
        this.info = info;
    }

    public abstract void start();
}
