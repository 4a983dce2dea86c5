/*
 * Shares one Jackson ObjectMapper, built once at class load, that skips unknown JSON properties
 * instead of failing on them.
 */
package com.cyridor.common.data;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class CommonJSONMapper {
    static final ObjectMapper mapper;

    static
    {
        mapper=new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper get()
    {
        return(mapper);
    }
}
