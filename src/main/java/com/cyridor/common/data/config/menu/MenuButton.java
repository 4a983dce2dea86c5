/*
 * Empty base type for menu buttons whose Jackson annotations choose the subclass from an "@type"
 * property: "web", "taximeter" and "job" map to WebButton, TaximeterButton and JobButton when
 * reading, and the matching name is written when serializing.
 */
package com.cyridor.common.data.config.menu;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeInfo.As;
import org.codehaus.jackson.annotate.JsonTypeInfo.Id;

@JsonSubTypes({@Type(
   name = "web",
   value = WebButton.class
), @Type(
   name = "taximeter",
   value = TaximeterButton.class
), @Type(
   name = "job",
   value = JobButton.class
)})
@JsonTypeInfo(
   include = As.PROPERTY,
   use = Id.NAME,
   property = "@type"
)
public class MenuButton {
}
