/*
 * Lists payment gateways with their numeric ids, which are not consecutive, and whether each one
 * requires a card security code.
 */
package com.cyridor.app.payment.gateway;

public enum GatewayId {

    BELVIVIO(1, false),
    EWAY(2, false),
    STRIPE(3, false),
    PAYULATAM(5, true),
    CONEKTA(7, true),
    PEACHPAYMENTS(9, false),
    CONEKTA2(12, true),
    DATACOM(13, false);

    private final int id;
    private boolean requiresCSC = false;
    GatewayId(int id, boolean requiresCSC) {
        this.id = id;
        this.requiresCSC = requiresCSC;
    }

    public int getId() {
        return id;
    }
    public boolean getRequiresCSC() { return requiresCSC; }

    /**
     * Searches the constants in order by id. It returns null for an unlisted id such as 4, so
     * callers must check the result.
     */
    public static GatewayId getIdForInt(int id) {
        for (GatewayId conf : GatewayId.values()) {
            if (conf.getId() == id)
                return conf;
        }
        return null;
    }
}
