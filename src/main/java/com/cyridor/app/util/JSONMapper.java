/*
 * Wraps one shared Jackson ObjectMapper for converting between objects and JSON text, and bridges
 * to org.json JSONObject by going through the string form. The read and write helpers catch every
 * Jackson and IO failure, log it at SEVERE and return null instead of throwing, so callers must
 * check for null. toJSON is the only method that can throw, and only JSONException.
 */
package com.cyridor.app.util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapper {
	/**
	 * Created once in the static initializer and used by all methods here; any configuration
	 * change made through getMapper affects every helper.
	 */
	static ObjectMapper mapper;
	static { mapper = new ObjectMapper(); }
	public static ObjectMapper getMapper() {
		return mapper;
	}

	/*
	 * Read JSON from String into object
	 */
	public static <T> T readValue(String jsonString, Class<T> valueType) {
		// Stays null when parsing or mapping fails, which is how failure reaches the caller.
		T value = null;
		try {
			value = mapper.readValue(jsonString, valueType);
		} catch (JsonParseException ex) {
			Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JsonMappingException ex) {
			Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
		}
		return value;
	}
	public static String writeString( Object value ) {
		String s = null;
		try {
			s = mapper.writeValueAsString(value);
		} catch (JsonGenerationException ex) {
			Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JsonMappingException ex) {
			Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
		}
		return s;
	}
    /**
     * Serializes the JSONObject back to text and lets Jackson bind that text, so any field the
     * target class can't map makes this return null.
     */
    public static <T> T fromJSON( JSONObject jsonObject, Class<T> valueType) {
        T value = null;
        try {
            value = mapper.readValue(jsonObject.toString(), valueType);
        }  catch (JsonParseException ex) {
            Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JsonMappingException ex) {
            Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(com.cyridor.app.util.JSONMapper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return value;
    }
    /**
     * Serializes with writeString, then parses the text; org.json throws JSONException if the text
     * is not a JSON object, e.g. when the value serializes to an array or a bare string.
     */
    public static JSONObject toJSON( Object object ) throws JSONException {
        return new JSONObject(writeString(object));
    }
}
