/*
 * Plugs a Jackson 1 ObjectMapper into Retrofit. For each type Retrofit asks about, it resolves the
 * Jackson type, binds a reader or writer to it, and wraps that in a small converter object. The
 * converters then do the per-call work, so type resolution is not repeated inside each convert
 * call.
 */
package com.cyridor.services.converter;

import com.cyridor.common.data.CommonJSONMapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.JavaType;

import retrofit2.Converter;
import retrofit2.Retrofit;

/***
 * Retrofit converter factory that reads and writes bodies with a Jackson 1 ObjectMapper.
 */
public class Jackson1ConverterFactory extends Converter.Factory {

    /**
     * The request converter uses this as the content type of each body it creates.
     */
    static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static Jackson1ConverterFactory create() {
        // Without an argument the factory uses whatever mapper CommonJSONMapper.get() supplies.
        return create(CommonJSONMapper.get());
    }

    private final ObjectMapper mapper;

    public static Jackson1ConverterFactory create(ObjectMapper mapper) {
        return new Jackson1ConverterFactory(mapper);
    }

    private Jackson1ConverterFactory(ObjectMapper mapper) {
        // Failing at construction keeps a null mapper from surfacing later as an error inside a
        // converter call.
        if (mapper == null) throw new NullPointerException("mapper == null");
        this.mapper = mapper;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // constructType keeps generic arguments, so a declared List<Foo> is parsed as Foo elements
        // rather than untyped maps.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader reader = mapper.reader(javaType);
        return new Jackson1ConverterFactory$Jackson1ResponseBodyConverter<>(this,reader);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        // writerWithType fixes the root type to the declared type rather than the runtime class,
        // so a subclass instance is serialized as the declared type.
        ObjectWriter writer = mapper.writerWithType(javaType);
        return new Jackson1ConverterFactory$Jackson1RequestBodyConverter<>(this,writer);
    }
}
