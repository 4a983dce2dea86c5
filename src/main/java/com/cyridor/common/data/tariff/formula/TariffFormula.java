/*
 * Base type for tariff formulas, read from JSON by Jackson through the "@type" property. The value
 * "std_meter" selects StandardMeteredFormula.
 */
package com.cyridor.common.data.tariff.formula;

import com.cyridor.devicetracker.tariff.TariffInterface;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME,property="@type",include=JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
	@JsonSubTypes.Type(value=StandardMeteredFormula.class,name=TariffFormula.type)
})
abstract public class TariffFormula implements TariffInterface
{
	@JsonIgnore
	public static final String type = "std_meter";

}
