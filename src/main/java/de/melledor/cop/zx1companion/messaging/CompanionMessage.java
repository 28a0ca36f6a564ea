/*
 * Holds one companion message as a flat set of optional fields and converts it between JSON and
 * Java objects. Incoming messages are built by the JSONObject constructor, which reads whichever
 * keys are present and leaves the rest at their field defaults. Outgoing messages are built by the
 * package-private id constructor, filled through the setters and serialized with toJson. Nested
 * values are passed to VersionInfo, IceCandidateInfo and CameraParameter, which read and write
 * their own JSON. The read and write key sets differ: toJson writes only the ids, camera
 * parameters, SDP, file name, download URL, candidate, IP with port, and coordinates.
 */
package de.melledor.cop.zx1companion.messaging;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.connectivity.Logger;

/**
 * A message of the messaging interface, read from and written to JSON.
 */
public class CompanionMessage {

    private long fileSize = 0L;
    private int transactionId;
    private int messageId;
    private int totalCount;
    private int partNumber;
    private byte[] pictureData;
    private String sdp;
    private VersionInfo versionInfo;
    private String fileName;
    private String downloadUrl;
    private IceCandidateInfo candidate;
    private String ipAddress;
    private int port;
    private CameraParameter[] cameraParameters;
    private boolean critical;
    private int percentage;
    private boolean charging;
    private String memoryStatus;
    private boolean memoryCritical;
    /**
     * -1 marks an unset coordinate. toJson leaves out any coordinate still equal to -1, so a
     * coordinate of exactly -1 is not sent.
     */
    private float coordinateX = -1;
    private float coordinateY = -1;

    private boolean cameraOnForeground = false;
    /**
     * These two getters return -1 when the incoming JSON lacks MaxTimeLeftForVideoRec or
     * RecordedTime, which keeps an absent value apart from 0.
     */
    private int maxTimeLeftForVideoRec = -1;
    private int recordedTime = -1;

    /**
     * Used for outgoing messages. Every field other than the two ids keeps its default until a
     * setter fills it.
     */
    CompanionMessage(int messageId, int transactionId) {
        this.messageId = messageId;
        this.transactionId = transactionId;
    }

    /**
     * MessageId and TransactionId are required. If either is missing, getInt throws, the exception
     * is logged and every other field stays at its default. Any JSONException stops parsing at
     * that key, so fields read before it keep their values and later ones do not.
     */
    public CompanionMessage(JSONObject jsonObject) {
        try {
            messageId = jsonObject.getInt("MessageId");
            transactionId = jsonObject.getInt("TransactionId");
            if (jsonObject.has("VersionInfo")) {
                versionInfo = new VersionInfo(jsonObject.getJSONObject("VersionInfo"));
            }
            if (jsonObject.has("SDP")) {
                sdp = jsonObject.getString("SDP");
            }
            if (jsonObject.has("PictureData")) {
                // Base64.decode throws IllegalArgumentException on malformed input, and the
                // JSONException handler below does not catch it.
                pictureData = Base64.decode(jsonObject.getString("PictureData"), Base64.DEFAULT);
            }
            if (jsonObject.has("PartNumber")) {
                partNumber = jsonObject.getInt("PartNumber");
            }
            if (jsonObject.has("TotalCount")) {
                totalCount = jsonObject.getInt("TotalCount");
            }
            if (jsonObject.has("FileName")) {
                fileName = jsonObject.getString("FileName");
            }
            if (jsonObject.has("DownloadUrl")) {
                downloadUrl = jsonObject.getString("DownloadUrl");
            }
            // Critical and Charging are read as battery flags only when Percentage is present.
            if (jsonObject.has("Percentage")) {
                percentage = jsonObject.getInt("Percentage");
                if (jsonObject.has("Critical")) {
                    critical = jsonObject.getBoolean("Critical");
                }
                if (jsonObject.has("Charging")) {
                    charging = jsonObject.getBoolean("Charging");
                }
            }
            if (jsonObject.has("MemoryStatus")) {
                memoryStatus = jsonObject.getString("MemoryStatus");
                // Critical is one key shared with the battery branch. For example, a message
                // carrying Percentage, MemoryStatus and Critical=true sets both critical and
                // memoryCritical to true.
                if (jsonObject.has("Critical")) {
                    memoryCritical = jsonObject.getBoolean("Critical");
                }
            }
            if (jsonObject.has("Candidate")) {
                candidate = new IceCandidateInfo(jsonObject.getJSONObject("Candidate"));
            }
            if (jsonObject.has("FileSize")) {
                fileSize = jsonObject.getLong("FileSize");
            }
            if(jsonObject.has("CauseCode")){
                causeCode = jsonObject.getInt("CauseCode");
            }
            if (jsonObject.has("CameraParameters")) {
                JSONArray array = jsonObject.getJSONArray("CameraParameters");
                // An empty array leaves cameraParameters null rather than zero-length, so
                // getCameraParameters returns null both when the key is absent and when its array
                // is empty.
                if (array.length() > 0) {
                    cameraParameters = new CameraParameter[array.length()];
                    for (int cntCP = 0; cntCP < array.length(); cntCP++) {
                        cameraParameters[cntCP] = new CameraParameter(array.getJSONObject(cntCP));
                    }

                }
            }
            if (jsonObject.has("IsCameraOnForeground")) {
                cameraOnForeground = jsonObject.getBoolean("IsCameraOnForeground");
            }
            if (jsonObject.has("MaxTimeLeftForVideoRec")) {
                maxTimeLeftForVideoRec = jsonObject.getInt("MaxTimeLeftForVideoRec");
            }
            if (jsonObject.has("RecordedTime")) {
                recordedTime = jsonObject.getInt("RecordedTime");
            }
        } catch (JSONException e) {
            Logger.error("MessageInterface", "JSONException ", e);
        }
    }

    boolean isCharging() {
        return charging;
    }

    boolean isCritical() {
        return critical;
    }

    int getPercentage() {
        return percentage;
    }

    /**
     * Null when CameraParameters was absent or empty in the parsed JSON and no setter filled it.
     */
    CameraParameter[] getCameraParameters() {
        return cameraParameters;
    }

    IceCandidateInfo getCandidate() {
        return candidate;
    }

    int getCauseCode() {
        return causeCode;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    String getFileName() {
        return fileName;
    }

    public int getMaxTimeLeftForVideoRec() {
        return maxTimeLeftForVideoRec;
    }

    boolean isMemoryCritical() {
        return memoryCritical;
    }

    String getMemoryStatus() {
        return memoryStatus;
    }

    public int getMessageId() {
        return messageId;
    }

    int getPartNumber() {
        return partNumber;
    }

    /**
     * Null unless PictureData was present in the parsed JSON.
     */
    byte[] getPictureData() {
        return pictureData;
    }

    String getSdp() {
        return sdp;
    }

    int getTotalCount() {
        return totalCount;
    }

    VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public int getRecordedTime() {
        return recordedTime;
    }

    public boolean isCameraOnForeground() {
        return cameraOnForeground;
    }

    void setCameraParameters(CameraParameter[] cameraParameters) {
        this.cameraParameters = cameraParameters;
    }

    void setCandidate(IceCandidateInfo candidate) {
        this.candidate = candidate;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Both coordinates are set together. Passing -1 for either one keeps it out of toJson.
     */
    void setCoordinates(float x, float y) {
        this.coordinateX = x;
        this.coordinateY = y;
    }

    void setSdp(String sdp) {
        this.sdp = sdp;
    }

    /**
     * Builds a new JSONObject on each call. Strings are written only when non-null and non-empty,
     * camera parameters only when the array is non-empty, and Port only together with a non-empty
     * IP. Returns null if a put fails; JSONObject.put throws for NaN or infinite coordinates.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MessageId", messageId);
            jsonObject.put("TransactionId", transactionId);
            if (cameraParameters != null && cameraParameters.length > 0) {
                JSONArray cameraParams = new JSONArray();
                for (CameraParameter cp : cameraParameters) {
                    cameraParams.put(cp.toJson());
                }
                jsonObject.put("CameraParameters", cameraParams);
            }
            if (sdp != null && !sdp.isEmpty()) {
                jsonObject.put("SDP", sdp);
            }
            if (fileName != null && !fileName.isEmpty()) {
                jsonObject.put("FileName", fileName);
            }
            if (downloadUrl != null && !downloadUrl.isEmpty()) {
                jsonObject.put("DownloadUrl", downloadUrl);
            }
            if (candidate != null) {
                jsonObject.put("Candidate", candidate.toJson());
            }
            if (ipAddress != null && !ipAddress.isEmpty()) {
                jsonObject.put("IP", ipAddress);
                jsonObject.put("Port", port);
            }
            if (coordinateX != -1) {
                jsonObject.put("CoordinateX", coordinateX);
            }
            if (coordinateY != -1) {
                jsonObject.put("CoordinateY", coordinateY);
            }
            return jsonObject;
        } catch (JSONException e) {
            Logger.error("MessageInterface", "Failed to parse JSON", e);
        }

        return null;
    }

    /**
     * Read from CauseCode, and 0 when that key is absent.
     */
    private int causeCode;
}
