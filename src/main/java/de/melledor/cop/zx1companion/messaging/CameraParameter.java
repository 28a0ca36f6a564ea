/*
 * Holds one camera setting as a name and a string value, read from and written to a JSON object
 * with the keys Name and Value; the int constructor stores the decimal text, so both constructors
 * yield the same string form.
 */
package de.melledor.cop.zx1companion.messaging;

import org.json.JSONException;
import org.json.JSONObject;

import app.connectivity.Logger;

/**
 * A parameter of the connected camera as a name/value pair that can be converted to and from JSON.
 */
class CameraParameter {
    private String name;
    private String value;

    CameraParameter(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
    }

    /**
     * A missing key is only logged: a field read before the failing key keeps its value and the
     * rest stay null.
     */
    CameraParameter(JSONObject json) {
        try {
            name = json.getString("Name");
            value = json.getString("Value");
        } catch (JSONException e) {
            Logger.error("CameraParameter", "JSONException ", e);
        }
    }

    JSONObject toJson() {
        JSONObject camParam = new JSONObject();
        try {
            camParam.put("Name", name);
            camParam.put("Value", value);
        } catch (JSONException e) {
            Logger.error("CameraParameter", "JSONException: ", e);
        }
        return camParam;
    }

    public String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
