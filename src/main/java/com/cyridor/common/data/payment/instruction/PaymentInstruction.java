/*
 * Wraps a payment's type-specific data as a JSON tree beside its type code. makeInstruction builds
 * one from any object through a mapper, and getPayData reads the tree back into the class chosen
 * by the type code.
 */
package com.cyridor.common.data.payment.instruction;

import java.io.IOException;

import com.cyridor.common.data.payment.PaymentType;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonRawValue;
import org.codehaus.jackson.map.ObjectMapper;

public class PaymentInstruction {


    @JsonProperty("@t")
    public int type;
    public JsonNode data;


    public PaymentInstruction() {
        // -1 is the same value as PaymentType.NOT_SPECIFIED.
        this.type = -1;
        this.data = null;
    }

    /**
     * Emits the tree as raw JSON text, so it is not written as a quoted string.
     */
    @JsonRawValue
    public String getData() {
        return this.data == null ? null : this.data.toString();
    }

    public void setData(JsonNode node) {
        this.data = node;
    }



    static public PaymentInstruction makeInstruction(int type, Object o, ObjectMapper mapper) {
        PaymentInstruction pi = new PaymentInstruction();
        pi.type = type;
        pi.data = mapper.valueToTree(o);
        return pi;
    }

    /**
     * Picks the target class from the type code: BILLED, VOUCHER and ETICKET each have one, and
     * any other code, such as CASH, yields null.
     */
    public static Object getPayData(PaymentInstruction pi, ObjectMapper mapper) {
        return switch (pi.type) {
            case PaymentType.BILLED:
                yield getTypedPayData(pi, mapper, BilledPayData.class);
            case PaymentType.VOUCHER:
                yield getTypedPayData(pi, mapper, VoucherPayData.class);
            case PaymentType.ETICKET:
                yield getTypedPayData(pi, mapper, ETicketPayData.class);
            default:
                yield null;
        };
    }

    /**
     * A read failure that throws IOException returns null instead of propagating.
     */
    public static <T> T getTypedPayData(PaymentInstruction pi, ObjectMapper m, Class<T> c) {
        try {
            return m.readValue(pi.data, c);
        } catch (IOException e) {
            return null;
        }
    }

}
