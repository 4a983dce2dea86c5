/*
 * Holds payment settings: a currency and per-type settings keyed by integer type code. Each
 * TypeSetting's extra keeps arbitrary JSON as text and writes it back unquoted.
 */
package com.cyridor.common.data.payment;

import java.util.HashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonRawValue;

public class PaymentOptions {
    public String currency = "";
    public HashMap<Integer, TypeSetting> types = new HashMap<Integer, TypeSetting>();

    public static class TypeSetting {
        public boolean enabled = true; // true = type enabled
        public boolean choice = true; // false = disable user choice
        public boolean hide_fare = false;
        public boolean allow_zero = true;
        @JsonRawValue
        public String getExtra() {
            return this.extra == null ? null : extra;
        }
        /**
         * Stores the node's JSON text, or null for a null node.
         */
        public void setExtra(JsonNode node) {
            this.extra = node == null ? null : node.toString();
        }
        public String extra;
    }

}
