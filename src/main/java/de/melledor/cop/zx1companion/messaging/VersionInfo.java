/*
 * Holds a major and minor version number, read from the Major and Minor keys of a JSON object or
 * left at the defaults 0 and 3.
 */
package de.melledor.cop.zx1companion.messaging;

import org.json.JSONException;
import org.json.JSONObject;

import app.connectivity.Logger;

/**
 * Contains version information.
 */
class VersionInfo {
    VersionInfo(){
    }
    /**
     * If Major is missing, getInt throws before either field changes, so both keep their defaults.
     * If only Minor is missing, major is read and minor stays 3.
     */
    VersionInfo(JSONObject jsonObject) {
        try {
            major = jsonObject.getInt("Major");
            minor = jsonObject.getInt("Minor");
        } catch (JSONException e) {
            Logger.error("VersionInfo", "JSONException: ", e);
        }
    }

    int getMajor() {
        return major;
    }

    int getMinor() {
        return minor;
    }

    private int major = 0;
    private int minor = 3;
}
