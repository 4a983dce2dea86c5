package com.cyridor.social.post;

import org.json.JSONObject;

/**
 * A post offered to the user for sharing on a network: the text shown and published, the
 * company it names, a description and a link, plus the ride details attached to it.
 */
public class SocialPost
{
    private String name;
    private String caption;
    private String description;
    private String link;
    /**
     * May be null; FacebookHandler then leaves the data field out of the published object.
     */
    private JSONObject rideDetails;

    /**
     * All values are kept as given with no null checks; the JSONObject is stored as passed, not
     * copied.
     */
    public SocialPost(String name, String caption, String description, String link, JSONObject rideDetails)
    {
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.link = link;
        this.rideDetails = rideDetails;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public JSONObject getRideDetails() {
        return rideDetails;
    }
}
