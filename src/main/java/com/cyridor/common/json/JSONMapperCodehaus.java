/*
 * Wraps one shared Jackson ObjectMapper, set to ignore JSON properties that the target class
 * lacks. Its helpers read and write objects and convert to and from jettison JSONObjects. The read
 * and write helpers log any failure at SEVERE and return null instead of throwing, so callers must
 * check for null.
 */
package com.cyridor.common.json;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JSONMapperCodehaus {
	static final ObjectMapper mapper = new ObjectMapper(); 
	
	static {
		// Runs once at class load, before any helper can reach the mapper, so every read skips
		// unknown keys: {"a":1,"b":2} maps onto a class that has only a.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	/**
	 * Returns the shared instance itself, so configuring it changes behaviour for all callers.
	 */
	public static ObjectMapper getMapper() {
		return mapper;
	}
	
	
	public static <T> T readValue(String json, Class<T> objClass) {
		T t = null;
		try {
			t=mapper.readValue(json, objClass);
	
		} catch (JsonParseException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JsonMappingException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		}
		return t;
	}
	
	public static String writeString(Object obj) {
		String output = null;
		
		try {
			output = mapper.writeValueAsString(obj);
		} catch (JsonGenerationException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JsonMappingException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return output;
	}
	
	public static <T> T fromJSON(JSONObject jsonObject,Class<T> objClass) {
		T output=null;
		
		try {
			output=mapper.readValue(jsonObject.toString(), objClass);
		} catch (JsonParseException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JsonMappingException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(JSONMapperCodehaus.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return output;
	}
	
	/**
	 * Serializes with writeString, then parses the text into a jettison JSONObject; the parse step
	 * throws JSONException on bad text.
	 */
	public static JSONObject toJSON(Object obj) throws JSONException {
		String jsonString=writeString(obj);
		
		JSONObject output=new JSONObject(jsonString);
	
		return output;
	}
}
