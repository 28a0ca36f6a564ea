/*
 * Holds the state of the remote-control preview so it survives configuration changes: a thumbnail
 * bitmap and whether it was scaled, visibility, orientation, rotation, the current MediaInfo
 * session, and a LiveData of service-discovery state. The setters for visibility and orientation
 * return whether the value changed. The thumbnail bitmap belongs to this model, which recycles it
 * when it is replaced or when the model is cleared.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.camera.ScreenOrientation;

import java.util.Objects;

import app.nsd.NsdData;
import app.nsd.NsdLiveData;

import app.connectivity.MediaInfo;

public class PreviewViewModel extends AndroidViewModel {
    // fields:

    private Bitmap thumbnail;
    private boolean thumbnailScaled;
    private ScreenOrientation orientation;
    private boolean visible = true;
    private int rotation;
    private MediaInfo session;
    /**
     * Created once from the application context, so it does not depend on any single activity.
     */
    final LiveData<NsdData> stateLive;

    // constructor:

    public PreviewViewModel(@NonNull Application application) {
        super(application);

        stateLive = new NsdLiveData(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // The bitmap is recycled here because its owning screen is gone for good.
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    // properties:

    public boolean isVisible() {
        return visible;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean hasThumbnail() {
        return thumbnail != null;
    }

    public boolean isThumbnailScaled() {
        // A scaled flag left over from earlier is ignored while no thumbnail is held.
        return thumbnail != null && thumbnailScaled;
    }

    public boolean hasSession() {
        return session != null;
    }

    public MediaInfo getSession() {
        // Throws NullPointerException when no session is set, so callers check hasSession first.
        return Objects.requireNonNull(session);
    }

    public ScreenOrientation requireOrientation() {
        return Objects.requireNonNull(orientation);
    }

    // methods:

    public void setThumbnail(Bitmap thumbnail, boolean scaled) {
        // The previous bitmap is recycled, so callers must not use it after handing in a new one.
        // The same bitmap handed in again is kept as it is.
        if (this.thumbnail != null && this.thumbnail != thumbnail) {
            this.thumbnail.recycle();
        }

        this.thumbnail = thumbnail;
        this.thumbnailScaled = scaled;
    }

    public boolean setVisible(boolean value) {
        // The result lets callers skip UI updates when the value stays the same. For example,
        // setVisible(true) on a visible preview returns false.
        boolean changed = visible != value;
        visible = value;

        return changed;
    }

    public void setSession(MediaInfo session) {
        this.session = session;
    }

    public boolean setOrientation(ScreenOrientation orientation) {
        // Compared by reference, so setting the same orientation again returns false.
        boolean changed = this.orientation != orientation;
        this.orientation = orientation;

        return changed;
    }

    public void setRotation(int rotation) { this.rotation = rotation; }
}
