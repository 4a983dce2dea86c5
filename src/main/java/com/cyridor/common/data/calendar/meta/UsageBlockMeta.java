/*
 * Base type for usage-block metadata. Jackson writes an "@type" name and reads it back to choose
 * one of four subclasses, each of which sets its own type.
 */
package com.cyridor.common.data.calendar.meta;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeInfo.As;
import org.codehaus.jackson.annotate.JsonTypeInfo.Id;

@JsonSubTypes({
	@Type(value = DriverConductMeta.class, name = "driver_conduct"),
	@Type(value = HoursOfServiceMeta.class, name = "hours_of_service"),
	@Type(value = PermitMeta.class, name = "permit"),
	@Type(value = PendingPermitMeta.class, name = "pending_permit")
})
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "@type")
public class UsageBlockMeta {
	// Excluded from JSON, so after reading, the value comes from whichever subclass constructor
	// the "@type" name selected.
	@JsonIgnore
	public final UsageBlockMetaType type;
	
	// Package-private, so only classes in this package can call it and fix the type.
	UsageBlockMeta(UsageBlockMetaType type)
	{
		this.type=type;
	}
}
