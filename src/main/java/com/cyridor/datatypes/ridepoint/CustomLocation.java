/*
 * A user-defined location with an original name, an optional edited name and coordinates held in
 * the inherited geo point. Wherever text is produced, a non-empty edited name takes precedence
 * over the original, with newlines turned into ", ". It serialises to JSON with lat, lon, edited
 * and name, which createFromJSON reads back, and copy builds a separate duplicate.
 */
package com.cyridor.datatypes.ridepoint;

import android.content.Context;

import com.cyridor.app.util.LevenshteinDistance;
import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLocation extends Location {
	private String name;
	private String editedName;
	
	public CustomLocation()
	{
		super(LOCATIONTYPE_CUSTOM);
	}
	

	/**
	 * The point takes the given coordinates.
	 */
	public CustomLocation(String name, Coords coords)
	{
		super(LOCATIONTYPE_CUSTOM);
		this.name=name;
		// Updates the existing default geo point rather than replacing it.
		setCoords(coords);
	}


	@Override
	public String stringify() {
		// Returns null when neither name is set; "Home\nGate 2" becomes "Home, Gate 2".
		if(getUseName()!=null&&getUseName().length()>0)
		{
			return getUseName().trim().replaceAll("\n", ", ");
		}
		return null;
		
	}
	
	@Override
	public String stringifyLocal() {
		// Has no empty check, so at least one of the two names must be non-null.
		return getUseName().trim().replaceAll("\n", ", ");
	}
	

	public String stringifyWithOriginal(Context context) 
	{
		if(getUseName()!=null&&getUseName().length()>0)
		{
			StringBuilder sb=new StringBuilder();
			sb.append(getUseName().trim().replaceAll("\n", ", "));

			// append the original name when the edited one differs from it notably
			if((name!=null)&&(name.length()>0)&&(editedName!=null)&&(editedName.length()>0))
			{
				String n1=editedName;
				String n2=name;
				
				// The edited name is first cut to the original's length, so text only added at its
				// end is ignored: with name "Home" and edited "Home back door", "Home" is compared
				// with "Home" at distance 0.
				n1=n1.substring(0, Math.min(n1.length(),n2.length()));

	
				int threshold=6;
				int distance=LevenshteinDistance.computeLevenshteinDistance(n1, n2);
				// The original is appended only at seven or more edits, because the threshold of 6
				// is exclusive.
				if(distance>threshold)
				{
					sb.append(" ("+getName()+")");
				}
			}
			
			return sb.toString();
		}
		return null;
	}
	
	public Coords getCoords()
	{
		return getGeoPoint().getCoords();
	}
	

	private String getUseName()
	{
		if(editedName!=null&&editedName.length()>0)
		{
			return editedName;
		}
		else
		{
			return name;
		}
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Never returns null: falls back to the original name, then to an empty string.
	 */
	public String getEditedName()
	{
		if(editedName!=null&&editedName.length()>0)
		{
			return editedName;
		}
		else
		{
			if(name!=null&&name.length()>0)
			{
				return name;
			}
			else
			{
				return "";
			}
		}
	}

	public void setName(String name)
	{
		this.name=name;
	}
	
	public void setEditedName(String name)
	{
		this.editedName=name;
	}

	public void setCoords(Coords coords)
	{
		getGeoPoint().updateCoords(coords);
	}

	@Override
	public boolean isValid() {
		// Needs valid coordinates and at least one non-empty name.
		return (this.getGeoPoint().getCoords().isValid()&&((name!=null&&name.length()>0)||(editedName!=null&&editedName.length()>0)));
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject json  = null;
		try {
			json = new JSONObject();
			json.put("lat", getGeoPoint().getCoords().lat);
			json.put("lon", getGeoPoint().getCoords().lon);
			// A null name is not stored, because put with a null value removes the key;
			// createFromJSON then reads it as an empty string.
			json.put("edited", editedName);
			json.put("name", name);

		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;

	}
	
	public static CustomLocation createFromJSON(JSONObject j)
	{
		CustomLocation l=null;
		try
		{
			l=new CustomLocation();
			// lat and lon are required and are written straight into the default geo point's
			// coordinates; a missing one gives null.
			l.getGeoPoint().getCoords().lat=j.getDouble("lat");
			l.getGeoPoint().getCoords().lon=j.getDouble("lon");

			l.editedName=j.optString("edited","");
			l.name=j.optString("name","");

		} catch (JSONException e) {
			e.printStackTrace();
			l=null;
		}
		return l;
	}
	
	public CustomLocation copy()
	{
		CustomLocation newTL=new CustomLocation();
		
		if(editedName!=null)
		{
			newTL.editedName=new String(editedName);
		}
		if(name!=null)
		{
			newTL.name=new String(name);
		}
		// The copy gets its own new Coords, so it shares no Coords object with this location.
		if(getCoords()!=null)
		{
			newTL.setCoords(new Coords(getCoords().lon,getCoords().lat));
		}
		return newTL;
	}
}
