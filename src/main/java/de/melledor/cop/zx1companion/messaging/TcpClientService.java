/*
 * Keeps the TCP link to the camera for bound app components and relays its traffic: binding
 * connects, unbinding disconnects, and each received message passes through dispatchMessage, which
 * picks a handler by message id that turns it into a local broadcast. The public send methods
 * build requests with MessageFactory and hand them to TcpClientManager. Picture and video results
 * arrive in chunks that one shared FileReceiver assembles before the finished file is broadcast. A
 * download makes the service a started foreground service with a progress notification, and the
 * download callbacks stop it once no download is active.
 */
package de.melledor.cop.zx1companion.messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.nsd.NsdLiveData;
import app.nsd.NsdPairingObserver;
import app.connectivity.FileReceiver;
import app.connectivity.FileUtils;
import app.connectivity.Logger;
import app.connectivity.MediaInfo;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.tcp.TcpClientListener;
import app.tcp.TcpClientManager;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.common.ServiceClient;

import java.io.File;
import java.net.URL;
import java.util.Objects;

import org.webrtc.IceCandidate;

/**
 * A service that communicates with the camera via TCP. Received messages are broadcast locally,
 * while download progress is shown in a notification.
 */
public class TcpClientService extends LifecycleService
        implements DownloadListener, TcpClientListener, NsdPairingObserver.PairingListener {

    /**
     * Returned from onBind so clients in the same process can call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public TcpClientService getService() {
            return TcpClientService.this;
        }
    }

    private static final String TAG = "TcpClientService";
    private final IBinder binder = new LocalBinder();
    private DownloadManager downloadManager;
    private Handler mainHandler;
    private MessageFactory messageFactory;
    /**
     * Set once a stream start request was handed over successfully, so startStream won't send a
     * second one; cleared on disconnect, lost connection, stop stream, a failed send of message id
     * 6 and destroy.
     */
    private boolean streamRequested;
    private TcpClientManager tcpClient;
    /**
     * Set by startDownload and cleared by stopStreamingService; while it is null, progress
     * callbacks post no notification.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created lazily by getFileReceiver, shared by all chunked picture and video results, and
     * reset only in onDestroy.
     */
    private FileReceiver fileReceiver;

    // Sends the current TCP connection status to all listeners
    private void sendConnectionStatus(boolean connected) {
        Intent intent = new Intent();
        intent.setAction("TCP_CLIENT_CONNECTION");
        intent.putExtra("TCP_CLIENT_CONNECTION_STATUS", connected);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Sends the battery status indication of the camera to all listeners
    private void sendBatteryStatus(CompanionMessage message) {
        Logger.debug(TAG, "BATTERY_STATUS_IND");
        Intent intent = new Intent();
        intent.setAction("BATTERY_IND");
        intent.putExtra("BATTERY_STATE", message.getPercentage());
        intent.putExtra("CRITICAL", message.isCritical());
        intent.putExtra("BATTERY_CHARGING", message.isCharging());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Sends the current foreground status of the camera app to all listeners
    private void sendCameraForegroundStatus(CompanionMessage message) {
        Logger.debug(TAG, "receiveCameraSetToForegroundInd message.getIsCameraOnTheForeground()" + message.isCameraOnForeground());
        Intent intent = new Intent();
        intent.setAction("CAMERA_SET_TO_FOREGROUND");
        intent.putExtra("EXTRA_CAMERA_APP_IN_FOREGROUND", message.isCameraOnForeground());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Handles the response to a request to delete a file on the server. Informs all listeners about
    // the result of the request to delete the selected file on the server.
    private void handleDeleteMediaFileResponse(CompanionMessage message) {
        Logger.debug(TAG, "DELETE_MEDIA_FILE_RESP");
        Intent intent = new Intent();
        intent.setAction("DELETE_RESPONSE");
        // The file name is only added when the cause code is 0, while CAUSE_CODE is put in every
        // case, so listeners should read FILE_NAME only on success.
        if (message.getCauseCode() == 0) {
            Logger.debug(TAG, "status ok");
            intent.putExtra("FILE_NAME", message.getFileName());
        }
        intent.putExtra("CAUSE_CODE", message.getCauseCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void releaseFileReceiver() {
        if (fileReceiver != null) {
            fileReceiver.reset();
        }
    }

    // Sends a message to the server via TCP
    private boolean sendMessage(CompanionMessage message) {
        return tcpClient.send(message);
    }

    // Shows the download progress to the user via the notification
    private void updateNotificationProgress(int progress) {
        if (notificationBuilder != null) {
            // A maximum of 100 turns the progress value into a percentage on a determinate bar.
            notificationBuilder.setProgress(100, progress, false);
            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Id 1 matches the id passed to startForeground in startDownload, so this replaces
                // the foreground notification instead of adding a second one.
                manager.notify(1, notificationBuilder.build());
            }
        }
    }

    // Broadcasts updated video information to all listeners
    private void broadcastVideoMessage(String action, CompanionMessage message) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("CAUSE_CODE", message.getCauseCode());
        int maxTimeLeft = message.getMaxTimeLeftForVideoRec();
        int recordedTime = message.getRecordedTime();
        // Negative values are left out of the intent: maxTimeLeft -1 with recordedTime 30 yields
        // only RECORDED_TIME=30 besides CAUSE_CODE.
        if (maxTimeLeft >= 0) {
            intent.putExtra("MAX_TIME_LEFT_FOR_VIDEO_REC", maxTimeLeft);
        }
        if (recordedTime >= 0) {
            intent.putExtra("RECORDED_TIME", recordedTime);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Cancels all downloads and stops the foreground service
    private void stopStreamingService() {
        // Nulling the builder makes later onProgress calls skip the notification, so the one
        // removed by stopForeground(true) is not posted again.
        downloadManager.cancelAll();
        notificationBuilder = null;
        stopForeground(true);
        // This ends the started state begun in startDownload. Bound clients keep the service
        // alive until they unbind.
        stopService(new Intent(this, TcpClientService.class));
    }

    private void connect() {
        // A false result means no new attempt was started; the log then shows whether the client
        // is already connected or its reader is still running.
        boolean started = tcpClient.connect();
        Logger.debug(TAG, started ? "Started creating TCP connection.."
                : "TCP connection not created: connected=" + tcpClient.isConnected() + ", " +
                  "connecting=" + tcpClient.isReaderRunning());
    }

    private void disconnect() {
        Logger.debug(TAG, "disconnect()");
        // Cleared before disconnecting so the stream is requested again after the next connection.
        streamRequested = false;
        tcpClient.disconnect();
    }

    private FileReceiver getFileReceiver() {
        // Built on first use in the app cache dir; if that dir can't be made, null is returned and
        // the next call tries again.
        if (fileReceiver == null) {
            File cacheDir = FileUtils.ensureCacheDir(this);
            if (cacheDir != null) {
                fileReceiver = new FileReceiver("thumb", ".tmp", cacheDir);
            }
        }
        return fileReceiver;
    }

    // Processes the responses and indications received via TCP
    private void dispatchMessage(CompanionMessage message) {
        // Ids without a case, and id 20, are only logged; nothing is broadcast for them.
        switch (message.getMessageId()) {
            case 1: // LIST_CAMERA_PARAMS_RESP
                handleListCameraParamsResp(message);
                break;
            case 3: // SET_CAMERA_PARAMS_RESP
                handleSetCameraParamsResp(message);
                break;
            case 20: // DOWNLOAD_MEDIA_FILE_RESP
                Logger.error(TAG, "DOWNLOAD_MEDIA_FILE_RESP (unexpected)");
                break;
            case 22: // DELETE_MEDIA_FILE_RESP
                handleDeleteMediaFileResponse(message);
                break;
            case 25: // LIST_CAMERA_PARAMS_IND
                handleListCameraParamsInd(message);
                break;
            case 23: // BATTERY_STATUS_IND
                sendBatteryStatus(message);
                break;
            case 7: // START_STREAM_RESP
                handleStartStreamResp(message);
                break;
            case 11: // TAKE_PICTURE_RESP
                handleTakePictureResponse(message);
                break;
            case 4: // OFFER_SDP
                handleOfferSdp(message);
                break;
            case 14: // ICE_CANDIDATE_IND
                handleIceCandidate(message);
                break;
            case 13: // HELLO_RESP
                handleHelloResponse(message);
                break;
            case 32: // focus failed
                handleFocusFailed(message);
                break;
            case 24: // MEMORY_STATUS_IND
                handleMemoryStatus(message);
                break;
            case 16: // START_VIDEO_RESP
                handleStartVideoResp(message);
                break;
            case 18: // STOP_VIDEO_RESP
                handleStopVideoResp(message);
                break;
            case 29: // camera set to foreground
                sendCameraForegroundStatus(message);
                break;
            case 33: // START_VIDEO_IND
                handleStartVideoInd(message);
                break;
            case 28: // STOP_VIDEO_IND
                handleStopVideoInd(message);
                break;
            default:
                Logger.warn(TAG, "Got unexpected message: " + message);
                break;
        }
    }

    private void handleFocusFailed(CompanionMessage message) {
        int errorCode = message.getCauseCode();
        // Cause code 0 produces no broadcast; only non-zero codes reach FOCUS_FAILED listeners.
        if (errorCode != 0) {
            Intent intent = new Intent();
            intent.setAction("FOCUS_FAILED");
            intent.putExtra("CAUSE_CODE", errorCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void handleHelloResponse(CompanionMessage message) {
        Logger.debug(TAG, "HELLO_RESP");
        VersionInfo serverVersion = message.getVersionInfo();
        VersionInfo localVersion = new VersionInfo();
        int causeCode;
        // The camera's cause code is replaced by 15 when the app's own version is older by major,
        // or by minor with an equal major: local 1.2 against server 1.3 gives 15, while local 2.0
        // against server 1.9 passes on the camera's code.
        if (localVersion.getMajor() < serverVersion.getMajor() || (
                localVersion.getMajor() == serverVersion.getMajor() &&
                localVersion.getMinor() < serverVersion.getMinor())) {
            causeCode = 15;
        } else {
            causeCode = message.getCauseCode();
        }
        Intent intent = new Intent();
        intent.setAction("HELLO_RESPONSE");
        intent.putExtra("CAUSE_CODE", causeCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleIceCandidate(CompanionMessage message) {
        Logger.debug(TAG, "receive ICE_CANDIDATE_IND");
        // The candidate is split into three extras (id, m-line label, SDP line) so a receiver can
        // rebuild an IceCandidate from them.
        IceCandidateInfo candidateInfo = message.getCandidate();
        Intent intent = new Intent();
        intent.setAction("ICE_CANDIDATE");
        intent.putExtra("ICE_CANDIDATE_ID", candidateInfo.getId());
        intent.putExtra("ICE_CANDIDATE_LABEL", candidateInfo.getLabel());
        intent.putExtra("ICE_CANDIDATE_CANDIDATE", candidateInfo.getCandidate());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleListCameraParamsInd(CompanionMessage message) {
        Logger.debug(TAG, "LIST_CAMERA_PARAMS_IND");
        CameraParameter[] params = message.getCameraParameters();
        Intent intent = new Intent();
        // Both branches send the same action and cause code; when parameters exist, each becomes
        // an extra keyed by its name with its string value, a later duplicate name replacing an
        // earlier one.
        if (params != null && params.length > 0) {
            intent.putExtra("CAUSE_CODE", message.getCauseCode());
            intent.setAction("LIST_CAMERA_PARAMS_IND");

            for (CameraParameter param : params) {
                intent.putExtra(param.getName(), param.getValue());
            }
        } else {
            intent.setAction("LIST_CAMERA_PARAMS_IND");
            intent.putExtra("CAUSE_CODE", message.getCauseCode());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleListCameraParamsResp(CompanionMessage message) {
        Logger.debug(TAG, "LIST_CAMERA_PARAMS_RESP");
        Intent intent = new Intent();
        intent.setAction("LIST_CAMERA_PARAMS");
        intent.putExtra("CAUSE_CODE", message.getCauseCode());

        // Same extras layout as the indication, but under the action LIST_CAMERA_PARAMS.
        CameraParameter[] parameters = message.getCameraParameters();
        if (parameters != null && parameters.length > 0) {
            for (CameraParameter parameter : parameters) {
                intent.putExtra(parameter.getName(), parameter.getValue());
            }
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleMemoryStatus(CompanionMessage message) {
        Logger.debug(TAG, "MEMORY_STATUS_IND");
        Intent intent = new Intent();
        intent.setAction("MEMORY_IND");
        intent.putExtra("MEMORY_STATE", message.getMemoryStatus());
        intent.putExtra("CRITICAL", message.isMemoryCritical());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleOfferSdp(CompanionMessage message) {
        Logger.debug(TAG, "OFFER_SDP");
        // The offer SDP is forwarded unchanged; the reply goes back to the camera through
        // sendAnswerSdp.
        String sdp = message.getSdp();
        Logger.debug(TAG, "sdp: " + sdp);
        Intent intent = new Intent();
        intent.setAction("STREAM_OFFER");
        intent.putExtra("STREAM_OFFER_PARAM", sdp);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleSetCameraParamsResp(CompanionMessage message) {
        Logger.debug(TAG, "SET_CAMERA_PARAMS_RESP");
        Intent intent = new Intent();
        intent.setAction("SET_PARAM");
        intent.putExtra("CAUSE_CODE", message.getCauseCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleStartStreamResp(CompanionMessage message) {
        Logger.debug(TAG, "START_STREAM_RESP");
        Intent intent = new Intent();
        intent.setAction("START_STREAM");
        intent.putExtra("CAUSE_CODE", message.getCauseCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleStartVideoInd(CompanionMessage message) {
        Logger.debug(TAG, "START_VIDEO_Ind");
        // Start replies and start indications both go through broadcastVideoMessage, but under
        // different actions, START_VIDEO and START_VIDEO_IND.
        broadcastVideoMessage("START_VIDEO_IND", message);
    }

    private void handleStartVideoResp(CompanionMessage message) {
        Logger.debug(TAG, "START_VIDEO_RESP");
        broadcastVideoMessage("START_VIDEO", message);
    }

    private void handleStopVideoInd(CompanionMessage message) {
        Logger.debug(TAG, "STOP_VIDEO_Ind");
        // The stop indication shares the action STOP_VIDEO with the stop response and takes the
        // same chunked file path.
        broadcastFileResponse("STOP_VIDEO", message);
    }

    private void handleStopVideoResp(CompanionMessage message) {
        Logger.debug(TAG, "STOP_VIDEO_RESP");
        broadcastFileResponse("STOP_VIDEO", message);
    }

    private void handleTakePictureResponse(CompanionMessage message) {
        Logger.debug(TAG, "TAKE_PICTURE_RESP");
        broadcastFileResponse("PICTURE", message);
    }

    private boolean isFileDataValid(CompanionMessage message) {
        // Each check runs even after an earlier one failed, so every missing field is logged: a
        // chunk with no data and TotalCount 0 logs both and returns false.
        boolean result = true;
        byte[] pictureData = message.getPictureData();
        if (pictureData == null || pictureData.length == 0) {
            Logger.warn(TAG, "PictureData missing");
            result = false;
        }
        if (TextUtils.isEmpty(message.getFileName())) {
            Logger.warn(TAG, "FileName missing");
            result = false;
        }
        if (TextUtils.isEmpty(message.getDownloadUrl())) {
            Logger.warn(TAG, "DownloadUrl missing");
            result = false;
        }
        int totalCount = message.getTotalCount();
        if (totalCount <= 0) {
            Logger.warn(TAG, "Invalid TotalCount: " + totalCount);
            result = false;
        }
        return result;
    }

    private void stopIfNoDownloads() {
        // Called from each download end callback; the service keeps running while any download is
        // still active.
        if (!getDownloadManager().hasActiveDownloads()) {
            stopStreamingService();
        }
    }

    // Notifies all listeners of the response to a request sent via TCP
    private void broadcastFileResponse(String responseType, CompanionMessage message) {
        // Only these two actions are accepted; any other value throws before anything is
        // broadcast.
        boolean validResponse =
                "PICTURE".equals(responseType) || "STOP_VIDEO".equals(responseType);

        if (validResponse) {
            Intent intent = new Intent();
            intent.setAction(responseType);
            intent.putExtra("CAUSE_CODE", message.getCauseCode());

            // Cause codes 0, 6 and 12 carry file chunks; any other code is broadcast as received,
            // with no file handling.
            switch (message.getCauseCode()) {
                case 0:
                case 6:
                case 12:
                    FileReceiver receiver = getFileReceiver();
                    // Invalid chunk fields, or no receiver because the cache dir is unavailable,
                    // make the broadcast report cause code 2 in place of the camera's code.
                    if (isFileDataValid(message) && receiver != null) {
                        // Each chunk goes in with its part number and total count, and the status
                        // of the result decides what, if anything, is broadcast.
                        FileReceiver.ChunkResult result = receiver.receiveChunk(
                                message.getPartNumber(),
                                message.getTotalCount(),
                                Objects.requireNonNull(message.getPictureData()));
                        Logger.debug(TAG, "FileReceiver result: " + result.status);
                        switch (result.status) {
                            // Returning here skips the broadcast, so listeners hear nothing until
                            // the file is complete or a chunk fails.
                            case PROGRESS:
                                // do nothing, wait for next chunk
                                return;
                            case ERROR:
                                // A failed assembly overrides the camera's cause code with 2, and
                                // no MEDIA_INFO is attached.
                                intent.putExtra("CAUSE_CODE", 2);
                                break;
                            case COMPLETED:
                                // PICTURE results become images and STOP_VIDEO results videos; the
                                // MediaInfo pairs the assembled file with the camera's file name
                                // and download URL.
                                MediaInfo.MediaType mediaType = "PICTURE".equals(responseType) ?
                                        MediaInfo.MediaType.IMAGE : MediaInfo.MediaType.VIDEO;
                                intent.putExtra("MEDIA_INFO",
                                                new MediaInfo(
                                                        mediaType,
                                                        Objects.requireNonNull(result.file),
                                                        message.getFileName(),
                                                        message.getDownloadUrl()));
                                break;
                            default:
                                throw new IllegalArgumentException("Unknown status: " + result.status);
                        }
                    } else {
                        intent.putExtra("CAUSE_CODE", 2);
                    }
                    break;
                default:
                    intent.putExtra("CAUSE_CODE", message.getCauseCode());
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            throw new IllegalArgumentException("Unsupported responseType: " + responseType);
        }
    }

    /**
     * Completes the exchange that began with a STREAM_OFFER broadcast by sending the local answer
     * back to the camera.
     */
    public void sendAnswerSdp(String sdp) {
        Logger.debug(TAG, "Send ANSWER_SDP");
        sendMessage(messageFactory.createAnswerSdp(sdp));
    }

    public void sendDeleteMediaFile(String fileUri) {
        Logger.debug(TAG, "Send DELETE_MEDIA_FILE_REQ");
        sendMessage(messageFactory.createDeleteMediaFile(fileUri));
    }

    public void sendHello() {
        Logger.debug(TAG, "Send HELLO_REQ");
        sendMessage(messageFactory.createHello());
    }

    public void sendListCameraParams() {
        Logger.debug(TAG, "Send LIST_CAMERA_PARAMS_REQ");
        sendMessage(messageFactory.createListCameraParams());
    }

    /**
     * Local candidates go out here, while the camera's candidates arrive as ICE_CANDIDATE
     * broadcasts.
     */
    public void sendIceCandidate(IceCandidate candidate) {
        Logger.debug(TAG, "Send ICE_CANDIDATE_IND");
        sendMessage(messageFactory.createIceCandidate(candidate));
    }

    public void sendSetCameraParams(int value) {
        Logger.debug(TAG, "Send SET_CAMERA_PARAMS_REQ");
        sendMessage(messageFactory.createSetCameraParams(value));
    }

    @Override
    public void onCompleted(int requestId, Uri fileUri) {
        stopIfNoDownloads();
    }

    public void sendSetFocus(float x, float y) {
        Logger.debug(TAG, "Send SET_FOCUS_REQ");
        sendMessage(messageFactory.createSetFocus(x, y));
    }

    public void startStream() {
        // The flag is set only when sendMessage reports success, so a refused send allows an
        // immediate retry; a later failure for message id 6 clears it again in onMessageFailed.
        if (!streamRequested) {
            if (sendMessage(messageFactory.createStartStream())) {
                streamRequested = true;
            }
        } else {
            Logger.debug(TAG, "Stream start already requested");
        }
    }

    @Override
    public void onMessageReceived(CompanionMessage message) {
        Logger.debug(TAG, "onTcpMessage: " + message.getMessageId());
        dispatchMessage(message);
    }

    public void sendStartVideo() {
        Logger.debug(TAG, "Send START_VIDEO_REQ");
        sendMessage(messageFactory.createStartVideo());
    }

    @Override
    public void onCanceled(int requestId) {
        stopIfNoDownloads();
    }

    public void sendStopStream() {
        Logger.debug(TAG, "Send STOP_STREAM_IND");
        sendMessage(messageFactory.createStopStream());
        // Cleared whether or not the stop message could be sent, so the next startStream sends a
        // new request.
        streamRequested = false;
    }

    @Override
    public void onError(int requestId, int errorCode) {
        stopIfNoDownloads();
    }

    public void sendStopVideo() {
        Logger.debug(TAG, "Send STOP_VIDEO_REQ");
        sendMessage(messageFactory.createStopVideo());
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        Logger.debug(TAG, "onTcpConnectionStatus: connected=" + connected);
        if (!connected) {
            // make sure that stream will be requested after next connection has been established
            streamRequested = false;
        }
        sendConnectionStatus(connected);
    }

    public void sendTakePicture() {
        Logger.debug(TAG, "Send TAKE_PICTURE_REQ");
        sendMessage(messageFactory.createTakePicture());
    }

    public void sendCheckVideoRecording() {
        Logger.debug(TAG, "Send CHECK_VIDEO_RECORDING_STARTED_IND");
        sendMessage(messageFactory.createCheckVideoRecording());
    }

    public int startDownload(URL url, String directory, String fileName, NotificationCompat.Builder builder) {
        // startService gives the service a started state so it outlives unbinding while the
        // download runs, and startForeground under id 1 shows the notification that onProgress
        // keeps updating.
        startService(new Intent(this, TcpClientService.class));
        startForeground(1, builder.build());
        notificationBuilder = builder;
        // Returns whatever DownloadManager.startDownload returns; the DownloadListener callbacks
        // end the started state once no download is active.
        return getDownloadManager().startDownload(url, directory, fileName);
    }

    @Override
    public void onMessageSent(CompanionMessage message) {
        Logger.debug(TAG, "onTcpMessageSent: " + message.getMessageId());
    }

    @Override
    public void onProgress(int requestId, int progress) {
        // Progress from every download goes to the one shared notification, so parallel downloads
        // show on a single bar.
        updateNotificationProgress(progress);
    }

    @Override
    public void onMessageFailed(CompanionMessage message) {
        int messageId = message.getMessageId();
        Logger.warn(TAG, "onTcpMessageSendFailed: " + messageId);
        // a failed stream start request may be requested again
        if (messageId == 6) {
            streamRequested = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LifecycleService needs super.onBind to advance its lifecycle; each new bind then starts
        // a connection attempt.
        super.onBind(intent);
        Logger.debug(TAG, "onBind()");
        connect();
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate");
        downloadManager = new DownloadManager(this);
        downloadManager.addListener(this);
        // The main-looper Handler is passed to TcpClientManager, and onDestroy clears its pending
        // messages.
        mainHandler = new Handler(Looper.getMainLooper());
        messageFactory = new MessageFactory();
        streamRequested = false;
        tcpClient = new TcpClientManager(this, mainHandler);
        NsdLiveData nsdLiveData = new NsdLiveData(this);
        // Pairing changes are observed with this service as lifecycle owner, so observation ends
        // when the service is destroyed; a lost pairing arrives in onUnpaired.
        nsdLiveData.observe(this, new NsdPairingObserver(this));
        new ServiceClient(this, getLifecycle(), null, NsdHelperService.class);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // Downloads, the chunk receiver and the TCP client are released before pending main-thread
        // messages are dropped.
        downloadManager.destroy();
        releaseFileReceiver();
        tcpClient.release();
        mainHandler.removeCallbacksAndMessages(null);
        streamRequested = false;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug(TAG, "onRebind()");
        // Reached because onUnbind returns true; reconnects the same way as onBind.
        connect();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug(TAG, "onTaskRemoved(), " + rootIntent);
        // Removing the app's task cancels downloads and ends the started state, the same as a lost
        // pairing does.
        stopStreamingService();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnbind()");
        disconnect();
        // Returning true makes Android call onRebind instead of onBind when clients bind again.
        return true;
    }

    public DownloadManager getDownloadManager() {
        // Throws if called before onCreate has run, rather than returning null.
        return Objects.requireNonNull(downloadManager);
    }

    public boolean isConnected() {
        return tcpClient.isConnected();
    }

    @Override
    public void onUnpaired() {
        Logger.debug(TAG, "NSD pairing lost -> disconnect and clear downloads");
        // Disconnecting first also resets streamRequested; the downloads are then cancelled and
        // the service leaves the foreground.
        disconnect();
        stopStreamingService();
    }
}
