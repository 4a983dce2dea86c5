/*
 * Base of verification results, read and written polymorphically through an "@type" property. The
 * name "31", the same number as ETICKET, selects ETicketVerification, and index defaults to 0.
 */
package com.cyridor.common.data.payment.instruction.verify;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({
     @JsonSubTypes.Type(name = "31", value = ETicketVerification.class),
        })
public class PayDataVerification {
    public int index = 0;
}
