/*
 * Turns a Retrofit response body into a value of the type the factory bound into the Jackson 1
 * reader, reading the body as decoded characters rather than raw bytes.
 */
package com.cyridor.services.converter;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectReader;

import retrofit2.Converter;

public class Jackson1ConverterFactory$Jackson1ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    final Jackson1ConverterFactory factory;
    private ObjectReader adapter;
    public Jackson1ConverterFactory$Jackson1ResponseBodyConverter(Jackson1ConverterFactory factory, ObjectReader adapter) {
        this.factory = factory;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        Reader reader = value.charStream();
        // The finally block closes the reader whether parsing succeeds or throws, so a malformed
        // body still releases the response stream.
        try {
            return adapter.readValue(reader);
        } finally {
            reader.close();
        }
    }
}
