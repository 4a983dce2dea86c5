/*
 * Base order item with a sequence number; Jackson stores the subtype in an "@type" property, and
 * the name passengers selects ClientGroupItem.
 */
package com.cyridor.common.data.order.item;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({
    @Type(value = ClientGroupItem.class, name = "passengers")
})

public class OrderItem {
	public int seq;
	
	public OrderItem() {
		seq = 0;
	}
}
