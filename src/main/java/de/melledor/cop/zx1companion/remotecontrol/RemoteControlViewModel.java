/*
 * Keeps the remote-control screen's flags, orientation and stream mode in an AndroidViewModel, so
 * they outlive configuration changes, and exposes an NsdLiveData built from the application. Each
 * setter stores the new value and returns whether it differed, which lets callers update views
 * only on a change. Orientation and stream mode stay null until set, and the require methods throw
 * NullPointerException before then.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import app.nsd.NsdLiveData;
import app.camera.ScreenOrientation;
import app.camera.ShootingMode;

import java.util.Objects;

public class RemoteControlViewModel extends AndroidViewModel
{
    private       boolean           interactive;
    private       boolean           connected;
    private       boolean           exposureVisible;
    @Nullable
    private       ScreenOrientation orientation;
    @Nullable
    private       ShootingMode      streamMode;
    /**
     * Package-private and created once per view model, so every observer of this view model
     * watches the same NSD status stream.
     */
    final @NonNull
    LiveData<NsdData> statusLiveData;

    public RemoteControlViewModel(@NonNull
                                  Application application)
    {
        super(application);
        // Interactive starts true, while connected and exposureVisible start false.
        interactive = true;
        statusLiveData = new NsdLiveData(application);
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    @Nullable
    public ScreenOrientation getOrientation()
    {
        return orientation;
    }

    @Nullable
    public ShootingMode getStreamMode()
    {
        return streamMode;
    }

    public boolean isExposureVisible()
    {
        return exposureVisible;
    }

    public boolean isConnected()
    {
        return connected;
    }

    @NonNull
    public ScreenOrientation requireOrientation()
    {
        return Objects.requireNonNull(orientation);
    }

    @NonNull
    public ShootingMode requireStreamMode()
    {
        return Objects.requireNonNull(streamMode);
    }

    public boolean setInteractive(boolean interactive)
    {
        var changed = this.interactive != interactive;
        this.interactive = interactive;
        return changed;
    }

    public boolean setExposureVisible(boolean exposureVisible)
    {
        var changed = this.exposureVisible != exposureVisible;
        this.exposureVisible = exposureVisible;
        return changed;
    }

    public boolean setConnected(boolean connected)
    {
        var changed = this.connected != connected;
        this.connected = connected;
        return changed;
    }

    public boolean setOrientation(@NonNull
                                  ScreenOrientation newOrientation)
    {
        // Enum values compare by identity, and the first call while orientation is still null
        // always reports a change.
        var changed = this.orientation != newOrientation;
        this.orientation = newOrientation;
        return changed;
    }

    public boolean setStreamMode(@NonNull
                                 ShootingMode streamMode)
    {
        var changed = this.streamMode != streamMode;
        this.streamMode = streamMode;
        return changed;
    }
}
