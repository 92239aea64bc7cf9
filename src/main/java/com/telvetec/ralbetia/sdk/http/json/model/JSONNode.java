package com.telvetec.ralbetia.sdk.http.json.model;

import org.json.JSONObject;

/**
 * A stop point of the network: id, name and position.
 */
public class JSONNode extends JSONBase {

    public JSONNode(JSONObject json) {
        super(json);
    }

    public String getName() {
        return getString("name", null);
    }

    public JSONPosition getPosition() {
        return getObject(JSONPosition.class, "position", null);
    }
}
