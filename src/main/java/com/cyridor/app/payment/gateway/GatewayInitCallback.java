/*
 * Reports whether a payment gateway finished initializing, and passes the ready gateway on
 * success.
 */
package com.cyridor.app.payment.gateway;

public interface GatewayInitCallback {
    void gatewayInitialized(PaymentGateway gateway);
    void gatewayFailedToInitialize();
}
