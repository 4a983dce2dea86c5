/*
 * Base reason record that carries an int code. Jackson writes an "@type" property, "basic" or
 * "usage_block", so the subclass is restored when the JSON is read back.
 */
package com.cyridor.common.data.calendar;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeInfo.As;
import org.codehaus.jackson.annotate.JsonTypeInfo.Id;

@JsonSubTypes({
    @Type(value = UsageBlockApi$BlockReason.class, name = "basic"),
    @Type(value = UsageBlockApi$UsageBlockReason.class, name = "usage_block")
})
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "@type")
public class UsageBlockApi$BlockReason {
	// Zero unless set, for example by make.
	public int reason=0;
	
	// Sets only the code; use UsageBlockApi$UsageBlockReason.make when a block must be attached.
	public static UsageBlockApi$BlockReason make(int reason)
	{
		UsageBlockApi$BlockReason r=new UsageBlockApi$BlockReason();
		r.reason=reason;
		return(r);
	}
}
