/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

import android.graphics.Point;
import android.view.View;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /** The stand-in draws nothing, so a drawer is only a type. */
    public interface GlDrawer {
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** Sizes a view to a frame: all of the frame visible (FIT), none cut (FILL), or a middle way. */
    public static class VideoLayoutMeasure {
        private ScalingType scalingType = ScalingType.SCALE_ASPECT_BALANCED;

        /**
         * One type for every frame. The library can also take two: one for when the frame and the
         * view share an orientation and one for when they do not.
         */
        public void setScalingType(ScalingType scalingType) {
            this.scalingType = scalingType;
        }

        public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
            int maxWidth = View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
            int maxHeight = View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
            if (frameWidth == 0 || frameHeight == 0 || maxWidth == 0 || maxHeight == 0) {
                return new Point(maxWidth, maxHeight);
            }
            float visibleFraction = scalingType == ScalingType.SCALE_ASPECT_FIT ? 1f
                    : scalingType == ScalingType.SCALE_ASPECT_FILL ? 0f : 0.5625f;
            float frameAspect = frameWidth / (float) frameHeight;
            Point size = new Point(maxWidth, maxHeight);
            if (visibleFraction != 0) {
                size.x = Math.min(maxWidth, Math.round(maxHeight / visibleFraction * frameAspect));
                size.y = Math.min(maxHeight, Math.round(maxWidth / visibleFraction / frameAspect));
            }
            if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
                size.x = maxWidth;
            }
            if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
                size.y = maxHeight;
            }
            return size;
        }
    }
}
