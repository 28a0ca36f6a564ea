/*
 * Creates outgoing CompanionMessage objects. Each factory method chooses a fixed message id, and
 * the transaction id comes from a single counter held by the factory. createMessage is the only
 * place that counter advances, so messages from one factory instance get 0, 1, 2 and so on in
 * creation order, while separate instances count independently. Methods that carry a payload fill
 * it through the package-private setters before returning.
 */
package de.melledor.cop.zx1companion.messaging;

import org.webrtc.IceCandidate;

/**
 * Manages message creation.
 */
class MessageFactory {

    private int nextTransactionId = 0;

    private CompanionMessage createMessage(int id) {
        // The post-increment hands out the current value and then advances it, so the first
        // message gets transaction id 0 and the second gets 1.
        return new CompanionMessage(id, nextTransactionId++);
    }

    CompanionMessage createCheckVideoRecording() {
        return createMessage(34);
    }

    CompanionMessage createDeleteMediaFile(String fileId) {
        CompanionMessage msg = createMessage(21);
        msg.setFileName(fileId);
        return msg;
    }

    CompanionMessage createHello() {
        return createMessage(12);
    }

    CompanionMessage createListCameraParams() {
        return createMessage(0);
    }

    CompanionMessage createIceCandidate(IceCandidate iceCandidate) {
        CompanionMessage msg = createMessage(14);
        msg.setCandidate(new IceCandidateInfo(iceCandidate));
        return msg;
    }

    CompanionMessage createAnswerSdp(String sdp) {
        CompanionMessage msg = createMessage(5);
        msg.setSdp(sdp);
        return msg;
    }

    /**
     * Wraps the value in a single EXPOSURE_VALUE parameter, so the camera parameter array always
     * has length 1.
     */
    CompanionMessage createSetCameraParams(int exposure) {
        CompanionMessage msg = createMessage(2);
        CameraParameter camParam = new CameraParameter("EXPOSURE_VALUE",
                exposure);
        msg.setCameraParameters(new CameraParameter[]{camParam});
        return msg;
    }

    CompanionMessage createSetFocus(float x, float y) {
        CompanionMessage msg = createMessage(31);
        msg.setCoordinates(x, y);
        return msg;
    }

    CompanionMessage createStartStream() {
        return createMessage(6);
    }

    CompanionMessage createStartVideo() {
        return createMessage(15);
    }

    CompanionMessage createStopStream() {
        return createMessage(26);
    }

    CompanionMessage createStopVideo() {
        return createMessage(17);
    }

    CompanionMessage createTakePicture() {
        return createMessage(10);
    }

}
