/*
 * Keeps one process-wide set of Facebook app details in static fields and copies them into each
 * new FacebookPost. setup must run before createPost, which returns null until then.
 */
package com.cyridor.social.handler.facebook;

import org.json.JSONObject;

public class FacebookPosting
{
    private static String sNamespace;
    private static String sCompanyName;
    private static String sDescription;
    private static String sWebsite;
    private static String sLogo;

    public static void setup(String namespace, String companyName, String description, String website, String logo)
    {
        // The colon is added once here so createPost can prefix directly: namespace "app" and
        // action "share" give "app:share".
        sNamespace = namespace + ":";
        sCompanyName = companyName;
        sDescription = description;
        sWebsite = website;
        sLogo = logo;
    }
    
    public static FacebookPost createPost(String message, String action, String object, JSONObject rideDetails)
    {
    	// Only sNamespace is tested, because setup always leaves it non-null, even for a null
    	// namespace.
    	return (sNamespace != null) ? new FacebookPost(message, sCompanyName, sDescription, sWebsite, sLogo, sNamespace + action, sNamespace + object, rideDetails) : null;
    }
    
}
