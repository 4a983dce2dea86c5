/*
 * Holds a SocialPost plus three Facebook fields: an image link, an action and an object. All three
 * are set in the constructor and can be replaced later through setters. FacebookPosting builds
 * these posts with namespaced action and object values.
 */
package com.cyridor.social.handler.facebook;

import com.cyridor.social.post.SocialPost;

import org.json.JSONObject;

public class FacebookPost extends SocialPost
{
    private String imageLink;
    private String action;
    private String object;

    public FacebookPost(String message, String companyName, String description, String website, String imageLink, String action, String object, JSONObject rideDetails)
    {
        // The shared text fields and the ride-details JSON go to SocialPost; only the three
        // Facebook fields are stored here.
        super(message, companyName, description, website, rideDetails);
        this.imageLink = imageLink;
        this.action = action;
        this.object = object;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getAction() {
        return action;
    }

    public String getObject() {
        return object;
    }
}
