/*
 * Holds a provider's aggregate rating: service and value star counts and the number of ratings
 * behind them. It also has a JSON form, which Provider embeds only when isValid reports at least
 * one rating.
 */
package com.cyridor.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderRating 
{

	public int service 	= 0;		// stars
	public int value 	= 0;		// stars
	public int ratings 	= 0;		// numbers of ratings


	/**
	 * The argument order differs from the fields: stars goes to service and valueStars to value.
	 */
	public ProviderRating(int ratings, int stars, int valueStars) 
	{
		this.service = stars;
		this.value = valueStars;
		this.ratings = ratings;
	}

	public ProviderRating(JSONObject jobj) 
	{
		fromJSON(jobj);
	}

	public  ProviderRating() 
	{
		service = 0;		
		value = 0;			
		ratings = 0;		
	}
	
	public boolean isValid() {
		return (ratings > 0);
	}
	
	public void fromJSON(JSONObject jobj) {
		
		// Missing keys read as 0, and a null object resets all three counts, making the rating
		// invalid.
		if (jobj != null) {
    		value	= jobj.optInt("value");
    		service	= jobj.optInt("service");
    		ratings	= jobj.optInt("ratings");
		}
		else {
			value = 0;			
			service = 0;		
			ratings = 0;			
		}
	}


  	public JSONObject toJSONObject() {
		JSONObject  jobj = new JSONObject();

		try {
    		jobj.put("value", value);
    		jobj.put("service", service);
    		jobj.put("ratings", ratings);
    	} catch (JSONException je) {
    		System.out.println("JSONException: " + je.toString());
    	}
	    return jobj;
	}
}
