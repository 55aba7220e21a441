/*
 * Channel fixed at construction.
 */
package io.dcloud.feature.payment;

/** Stand-in for the web-app runtime's payment result. */
public class PaymentResult {
    public final AbsPaymentChannel channel;
    public String description;
    public String rawDataJson;

    public PaymentResult(AbsPaymentChannel channel) {
        this.channel = channel;
    }
}
