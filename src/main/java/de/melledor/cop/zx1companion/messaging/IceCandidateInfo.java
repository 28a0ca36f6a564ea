/*
 * Carries a WebRTC ICE candidate's media id, m-line index and SDP line between the IceCandidate
 * type and a JSON object with the keys Id, Label and Candidate, so a candidate can travel inside a
 * message and be rebuilt on the other side.
 */
package de.melledor.cop.zx1companion.messaging;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

import app.connectivity.Logger;

/**
 * Information about an ICE candidate that can be converted to and from JSON.
 */
class IceCandidateInfo {
    private String id;
    private int label;
    private String candidate;

    IceCandidateInfo(String id, int label, String candidate) {
        this.id = id;
        this.label = label;
        this.candidate = candidate;
    }

    /**
     * A missing or malformed key is only logged; fields not yet read keep their defaults, so label
     * stays 0 and the strings stay null.
     */
    IceCandidateInfo(JSONObject json) {
        try {
            id = json.getString("Id");
            label = json.getInt("Label");
            candidate = json.getString("Candidate");
        } catch (JSONException e) {
            Logger.error("IceCandidateInfo", "IceCandidateInfo: ", e);
        }
    }

    IceCandidateInfo(IceCandidate candidate) {
        this(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
    }

    String getCandidate() {
        return candidate;
    }

    public String getId() {
        return id;
    }

    JSONObject toJson() {
        JSONObject message = new JSONObject();
        try {
            message.put("Id", id);
            message.put("Label", label);
            message.put("Candidate", candidate);
        } catch (JSONException e) {
            Logger.error("IceCandidateInfo", "getJSON: ", e);
        }
        return message;
    }

    int getLabel() {
        return label;
    }
}
