package com.telvetec.ralbetia.sdk.http.json.model;

import org.json.JSONObject;

/**
 * A message the server attaches to a successful reply (key popup), shown before the reply is
 * handled. Without a URL button title it has a single button.
 */
public class JSONPopup extends JSONBase {

    public JSONPopup(JSONObject json) {
        super(json);
    }

    public String getTitle() {
        return getString("title", null);
    }

    public String getMessage() {
        return getString("message", null);
    }

    public String getImageUrl() {
        return getString("image_url", null);
    }

    public String getCancelButtonTitle() {
        return getString("cancel_button_title", null);
    }

    public String getUrlButtonTitle() {
        return getString("url_button_title", null);
    }

    public String getUrlButtonLink() {
        return getString("url_button_link", null);
    }
}
