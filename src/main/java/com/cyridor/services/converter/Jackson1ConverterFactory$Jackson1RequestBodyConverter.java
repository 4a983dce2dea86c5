/*
 * Turns one outgoing Retrofit request value into a JSON request body, using a Jackson 1 writer
 * that the factory has already bound to the declared parameter type.
 */
package com.cyridor.services.converter;

import java.io.IOException;

import okhttp3.RequestBody;

import org.codehaus.jackson.map.ObjectWriter;

import retrofit2.Converter;

public class Jackson1ConverterFactory$Jackson1RequestBodyConverter<T> implements Converter<T, RequestBody> {
    final Jackson1ConverterFactory factory;
    private final ObjectWriter adapter;

    Jackson1ConverterFactory$Jackson1RequestBodyConverter(Jackson1ConverterFactory factory, ObjectWriter adapter) {
        this.factory = factory;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] bytes = adapter.writeValueAsBytes(value);
        // Every body gets the factory's shared JSON UTF-8 media type, which matches the UTF-8
        // bytes that writeValueAsBytes produces.
        return RequestBody.create(Jackson1ConverterFactory.MEDIA_TYPE, bytes);
    }
}
