/*
 * Empty base type for node actions; Jackson writes an "@type" property and maps the name
 * client_action to ClientNodeAction when reading.
 */
package com.cyridor.common.data.order.action;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({
    @Type(value = ClientNodeAction.class, name = "client_action")
})

public class RouteNodeAction {

}
