/*
 * Base type for time periods read from JSON: an "@type" property of "custom" or "relative" picks
 * the subclass Jackson builds.
 */
package com.cyridor.common.data.time.period;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonSubTypes( {
		@JsonSubTypes.Type(value = CustomLocalTimePeriod.class, name = "custom"),
		@JsonSubTypes.Type(value = RelativeLocalTimePeriod.class, name = "relative")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@type")
public class LocalTimePeriod{}
