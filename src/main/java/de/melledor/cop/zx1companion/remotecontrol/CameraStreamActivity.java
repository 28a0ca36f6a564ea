/*
 * Runs the remote control for a camera: it shows the camera's live WebRTC video, mirrors its
 * exposure, focus, battery and memory state, and sends shutter, video, exposure and focus commands
 * through the bound TcpClientService. Service messages arrive as local broadcasts in
 * messageReceiver, which walks the handshake from HELLO_RESPONSE through LIST_CAMERA_PARAMS,
 * START_STREAM and STREAM_OFFER. PeerConnectionClient callbacks return the SDP answer and local
 * ICE candidates through the same service. refreshLayout picks one of four data-bound layouts from
 * orientation and shooting mode and rebuilds the views, while two ViewModels keep state across
 * rebuilds.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.location.ServiceBoundActivity;
import blur.Blur;
import app.camera.AnimatorSetBuilder;
import app.camera.CameraParams;
import app.camera.CameraParamsViewModel;
import app.camera.CheckState;
import app.camera.ScreenOrientation;
import app.camera.ShootingMode;
import app.camera.VolumeTutorFragment;
import app.databinding.ActivityCameraStreamImagePortBinding;
import app.databinding.ActivityCameraStreamVideoLandBinding;
import app.databinding.ActivityCameraStreamVideoPortBinding;
import app.databinding.ActivityCameraStreamImageLandBinding;
import app.download.DownloadListener;
import app.ui.ErrorDialogHelper;
import app.nsd.NsdPairingObserver;
import app.ui.SystemUiHelper;
import app.connectivity.ConnectionErrors;
import app.connectivity.DialogResult;
import app.connectivity.DialogUtils;
import app.connectivity.DisplayUtils;
import app.connectivity.FileUtils;
import app.connectivity.Logger;
import app.connectivity.MediaInfo;
import app.connectivity.MessageDialogFragment;
import app.connectivity.OrientationListener;
import app.connectivity.SecondsCountDownTimer;
import app.connectivity.WifiUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import de.melledor.cop.zx1companion.Companion;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.messaging.TcpClientService;
import de.melledor.cop.zx1companion.settings.HelpActivity;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;

/**
 * Activity showing the camera remote control.
 */
public class CameraStreamActivity extends ServiceBoundActivity implements PeerConnectionClient.PeerConnectionEvents, ThumbnailLoader.ThumbnailCallback,
        NsdPairingObserver.PairingListener
{
    /**
     * Keys read from the extra result data of the error dialog; KEY_ERROR is also read from the
     * result Intent that PreviewActivity returns.
     */
    private static final String KEY_ERROR = "ErrorCase";
    private static final String KEY_ERROR_ACTION = "ErrorAction";

    /**
     * showErrorFragment passes this request key to the dialog builder, and the result listener in
     * onCreate filters on it, so only this screen's error dialog results are handled there.
     */
    private static final String ERROR_REQUEST_KEY = "CameraStreamActivity.error_request_key";

    /**
     * Guards that make registerMessageReceiver and unregisterMessageReceiver act once each,
     * however often onStart and onStop run.
     */
    private boolean receiverRegistered = false;
    /**
     * Set from bindService's return and again in onServiceConnected; unbindTcpService only unbinds
     * while it is true.
     */
    private boolean serviceBound = false;
    /**
     * True from startRecordingTimer until onRecordingStopped; it picks the stop or record shutter
     * icon and whether onShutterPressed starts or stops a video.
     */
    private boolean recording = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes; most senders check it first.
     */
    private TcpClientService tcpService;
    /**
     * Drives the recording time display once a video starts; it is cancelled before a new one
     * starts and whenever recording stops.
     */
    private CountDownTimer recordTimer;
    private SimpleDateFormat timeFormat;
    /**
     * Renderer view of the current layout. refreshLayout releases it before inflating a new
     * layout, findViews replaces it, and releaseRenderer leaves it null.
     */
    private CaptureRenderer videoRenderer;
    /**
     * Created once by setupRenderer and reused by every renderer and the peer client across layout
     * rebuilds; onDestroy releases it after the peer connection and renderer are closed.
     */
    private EglBase eglBase;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Main-looper handler that carries the loading hide, the 75-second capture timeout and the
     * volume tutor dismissal; onDestroy drops all of them.
     */
    private Handler handler;
    private AudioManager audioManager;
    /**
     * Created lazily by playSound, only when a sound is due.
     */
    private MediaActionSound actionSound;
    /**
     * True while the camera reports a usable focus state; isFocusPointShown also needs the seek
     * bar and spinner hidden before the focus frame appears.
     */
    private boolean focusVisible = false;
    /**
     * Starts at 0, which matches no layout, so the first refreshLayout always inflates and
     * modeForLayout returns null for it.
     */
    private int layoutId;

    // holds orientation, shooting mode and panel visibility
    private RemoteControlViewModel remoteControlViewModel;
    /**
     * Holds the exposure index, the ISO, shutter and aperture labels and the dual RAW/JPG flag
     * that the data-bound layouts display.
     */
    private CameraParamsViewModel viewModel;

    private ImageView progressSpinner;
    private View blackScreen;
    private ImageView noCameraView;
    private FocusPointView focusPointView;

    private Companion companion;
    private MediaInfo mediaInfo;
    // used for preview thumbnail and the blurred bitmap
    private Bitmap thumbnail;
    /**
     * Last blurred frame shown behind a connection error; recycled in onDestroy.
     */
    private Bitmap blurBitmap;
    private boolean listeningDownloads;
    /**
     * Focus centre as fractions 0 to 1 of the video in its landscape frame, so 0.5 and 0.5 is the
     * middle; the portrait code rotates them when it places the frame.
     */
    private float focusX;
    private float focusY;
    /**
     * Focus box size as fractions of the video; while either is 0, computeFocusSize uses its
     * default width.
     */
    private float focusWidth;
    private float focusHeight;
    /**
     * Set when the orientation changed before a layout rebuild; onContentViewUpdated then turns
     * and fades in the controls once and clears it.
     */
    private boolean contentViewPending;
    /**
     * True from startOrientationChange until onConfigurationChanged, so a second rotation
     * requested by the camera is ignored while one is under way.
     */
    private boolean orientationChanging;
    private PeerConnectionClient peerClient; // webrtc peer connection
    /**
     * Supplies the device angle for isRotationAligned; enabled in onStart and disabled in
     * onDestroy.
     */
    private OrientationListener orientationListener;

    // true while the preview activity is open
    private boolean awaitingActivityResult;
    /**
     * Starts true; updated by CAMERA_SET_TO_FOREGROUND and by the result of PreviewActivity, and
     * together with isDownloading it decides shouldFinish.
     */
    private boolean cameraAppInForeground = true;

    private final ActivityResultCallback<ActivityResult> activityResultCallback = this::onActivityResultReceived;
    /**
     * Registered as a field initializer, which meets the rule that registerForActivityResult is
     * called before the activity is started; openPreview launches through it and results go to
     * onActivityResultReceived.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResultCallback);

    /**
     * Posted through scheduleHideLoading. It stops the spinner, hides the black screen and then
     * checks the focus frame again, since isFocusPointShown keeps the frame hidden while the
     * spinner is visible.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            progressSpinner.clearAnimation();
            progressSpinner.setVisibility(View.GONE);
            blackScreen.setVisibility(View.GONE);
            updateFocusPointVisibility();
        }
    };

    /**
     * Raw value of EXTRA_MODE_T_SELECTED from the camera's parameter messages; onShutterPhoto
     * refuses to request a picture while it equals 1.
     */
    private int selectedModeT = 0;

    private GridLayout timerLayout;
    private TextView memoryText;
    private TextView batteryText;
    private GridLayout paramsLayout;
    private GridLayout indicatorsLayout;
    private TextView capturedTimeText;
    private TextView timeLeftText;
    private RelativeLayout buttonsLayout;
    private LinearLayout closeLayout;
    private ImageView shutterButton;
    private CircleImageView previewButton;
    private ImageButton exposureButton;
    private RelativeLayout exposureLayout;
    private CustomSeekBar exposureSeekBar;

    /**
     * Posted by startWaitTimer. It only runs if no PICTURE, START_VIDEO, START_VIDEO_IND or
     * STOP_VIDEO reply stopped it within 75 seconds; it then hides the spinner, shows the error
     * that describeCause builds for code 11 in the current mode, and enables the shutter again.
     */
    private final Runnable waitTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.debug("CameraStreamActivity", "Wait timer for image or video response expired");
            hideLoading();
            String cause = DialogUtils.describeCause(11);
            showErrorForMode(cause, remoteControlViewModel.requireStreamMode());
            shutterButton.setEnabled(true);
        }
    };

    /**
     * Registered with the service's download manager while the service is bound and the screen is
     * started. Completion, error and cancel each check whether the screen should close now that a
     * download has ended; progress is ignored.
     */
    private final DownloadListener downloadListener = new DownloadListener()
    {

        @Override
        public void onCompleted(int downloadId, Uri output)
        {
            finishIfCameraAppInBackground();
        }


        @Override
        public void onProgress(int downloadId, int progress)
        {

        }


        @Override
        public void onError(int downloadId, int errorCode)
        {
            finishIfCameraAppInBackground();
        }


        @Override
        public void onCanceled(int downloadId)
        {
            finishIfCameraAppInBackground();
        }
    };


    /**
     * Tag used by the log line of the fragment result listener; the other log calls in this class
     * pass the same text directly.
     */
    protected String getLogTag()
    {
        return "CameraStreamActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.debug("CameraStreamActivity", "onCreate");

        // The window goes fullscreen and uses a jump-cut rotation before the first layout is
        // inflated; the visible turn of the controls comes from onContentViewUpdated instead.
        new SystemUiHelper(this).toggleFullscreen();
        setFullscreenRotation();

        awaitingActivityResult = false;
        // The handler and helpers are created before refreshLayout, because the first inflation
        // calls showLoading, which posts through the handler.
        handler = new Handler(Looper.getMainLooper());
        thumbnailLoader = new ThumbnailLoader(this, this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        companion = Companion.getInstance();
        orientationListener = new OrientationListener(this);
        viewModel = new ViewModelProvider(this).get(CameraParamsViewModel.class);

        // The ViewModel outlives a recreated activity, so a stored orientation different from the
        // current configuration means the screen turned during recreation; contentViewPending then
        // makes onContentViewUpdated play the turn-in animation.
        ScreenOrientation initialOrientation = getOrientation();
        remoteControlViewModel = new ViewModelProvider(this).get(RemoteControlViewModel.class);
        ScreenOrientation previousOrientation = remoteControlViewModel.getOrientation();
        if (previousOrientation != null && previousOrientation != initialOrientation)
        {
            contentViewPending = true;
        }
        remoteControlViewModel.setOrientation(initialOrientation);
        // A fresh ViewModel starts in IMAGE mode until the camera reports its mode in
        // LIST_CAMERA_PARAMS.
        if (remoteControlViewModel.getStreamMode() == null)
        {
            remoteControlViewModel.setStreamMode(ShootingMode.IMAGE);
        }

        // Runs after orientation and mode are set, since refreshLayout reads both through the
        // require methods.
        refreshLayout();

        // Bound to this activity's lifecycle; it handles the result of the error dialog that
        // showErrorFragment shows.
        getSupportFragmentManager().setFragmentResultListener(CameraStreamActivity.ERROR_REQUEST_KEY, this,
                new FragmentResultListener()
                {
                    @Override
                    public void onFragmentResult(String requestKey, Bundle data)
                    {
                        Logger.debug(getLogTag(), "onFragmentResult(" + requestKey + ", " + data + ")");

                        if (!CameraStreamActivity.ERROR_REQUEST_KEY.equals(requestKey))
                        {
                            return;
                        }

                        DialogResult result = MessageDialogFragment.getResultCode(data);
                        // The neutral button opens the help screen and closes this one.
                        if (DialogResult.NEUTRAL.equals(result))
                        {
                            Intent helpIntent = new Intent(CameraStreamActivity.this, HelpActivity.class);
                            startActivity(helpIntent);
                            finish();
                        }
                        else
                        {
                            // Other buttons carry the error's case and action as an extra Bundle;
                            // a result without one is ignored.
                            Parcelable addData = MessageDialogFragment.getAdditionalResultData(data);
                            if (!(addData instanceof Bundle))
                            {
                                return;
                            }

                            Bundle extras = (Bundle) addData;
                            String action = getErrorAction(extras);
                            String errorCase = getErrorCase(extras);

                            // A failed START_STREAM or any connection error leaves nothing to
                            // control, so the screen closes; after other errors the dialog just
                            // closes and the stream stays.
                            if ("START_STREAM".equals(action) || ConnectionErrors.isConnectionError(errorCase))
                            {
                                finish();
                            }
                        }
                    }


                    private String getErrorAction(Bundle data)
                    {
                        return data != null ? data.getString(KEY_ERROR_ACTION) : null;
                    }


                    private String getErrorCase(Bundle data)
                    {
                        return data != null ? data.getString(KEY_ERROR) : null;
                    }
                });

        // This activity is the PairingListener handed to NsdPairingObserver; onUnpaired is the
        // method it implements.
        remoteControlViewModel.statusLiveData.observe(this, new NsdPairingObserver(this));

        // take session carrying the known media item (if any)
        mediaInfo = SessionHolder.getInstance().getSession();
        // A restored item gets its thumbnail built again right away, so the preview button comes
        // back after recreation.
        if (mediaInfo != null)
        {
            processThumbnail(mediaInfo.getFile());
        }
    }

    /**
     * Rebuilds the screen only when orientation or mode maps to a different layout. The old
     * renderer is released before setContentView replaces it, then findViews runs first because
     * setupRenderer, setupLayout and the focus updates all read the fields it fills. The global
     * layout listener holds onContentViewUpdated back until the new views have sizes.
     */
    private void refreshLayout()
    {
        int newLayoutId = getLayoutId(remoteControlViewModel.requireOrientation(), remoteControlViewModel.requireStreamMode());
        if (newLayoutId != layoutId)
        {
            // Example: turning the phone in IMAGE mode swaps image_port for image_land, both
            // IMAGE, so changeMode is false and no spinner appears; switching to VIDEO makes it
            // true, and so does the first call, where modeForLayout(0) gives null.
            boolean changeMode = modeForLayout(newLayoutId) != modeForLayout(layoutId);
            layoutId = newLayoutId;
            releaseRenderer();
            inflateContentView(newLayoutId);
            View mainFrame = findViewById(R.id.mainFrame);
            mainFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener removes itself first, so onContentViewUpdated runs once per
                    // inflated layout rather than on every later layout pass.
                    mainFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onContentViewUpdated();
                }
            });
            findViews();
            setupRenderer(changeMode);
            setupLayout();
            setupShutterTouch();
            updateFocusPointVisibility();
            updateFocusPointPosition();
        }
    }


    private void onContentViewUpdated()
    {
        Logger.debug("CameraStreamActivity", "onContentViewUpdated()");
        // The controls start turned by 90 or -90 degrees and rotate back to 0, so they appear to
        // turn with the device. The overlays fade in again after startOrientationChange faded
        // them out before the rotation.
        if (contentViewPending){
            ScreenOrientation orientation = remoteControlViewModel.requireOrientation();
            switch (orientation){
                case PORTRAIT:
                    new AnimatorSetBuilder().animateFloat("rotation", 90f, 0f, previewButton, exposureButton, closeLayout, exposureLayout).setDurationMs(500).build().start();
                    new AnimatorSetBuilder().animateFloat("alpha", 0f, 1f, paramsLayout, indicatorsLayout, noCameraView, timerLayout).build().start();
                    break;
                case LANDSCAPE:
                    new AnimatorSetBuilder().animateFloat("rotation", -90f, 0f, previewButton, exposureButton, closeLayout, exposureLayout).setDurationMs(500).build().start();
                    new AnimatorSetBuilder().animateFloat("alpha", 0f, 1f, paramsLayout, indicatorsLayout, noCameraView, timerLayout).build().start();
                    break;
                default:
                    // Only PORTRAIT and LANDSCAPE are handled; any other value stops with an
                    // exception.
                    throw new IllegalStateException("Unknown orientation: " + orientation);
            }
        }
        // Cleared after every rebuild, so a later rebuild for a mode change does not replay the
        // rotation.
        contentViewPending = false;
        // Checked after every rebuild as well as in onResume; the fragment tag keeps a second copy
        // from being added.
        showVolumeTutorIfFirst();
    }

    /**
     * The tutor shows while the first_stream flag is still true. The flag is only cleared when the
     * 5-second dismissal runs, and onDestroy removes pending handler posts, so leaving the screen
     * sooner shows the tutor again next time.
     */
    private void showVolumeTutorIfFirst()
    {
        FragmentManager fm = getSupportFragmentManager();
        SharedPreferences prefs = getSharedPreferences("first_stream", Context.MODE_PRIVATE);
        final boolean isFirst = prefs.getBoolean("first_stream", true);
        if (isFirst && fm.findFragmentByTag("volume_tutor") == null)
        {
            Logger.debug("CameraStreamActivity", "Show volume tutor fragment");

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new VolumeTutorFragment(), "volume_tutor")
                    .commit();


            // dismiss volume tutor after 5 secs
            handler.postDelayed(() -> onVolumeTutorDone(prefs), 5000L);
        }
    }

    /**
     * Removes the tutor and stores that it was seen; the flag is written even when removeFragment
     * had to skip the removal.
     */
    private void onVolumeTutorDone(SharedPreferences prefs)
    {
        removeFragment("volume_tutor");
        prefs.edit().putBoolean("first_stream", false).apply();
    }

    /**
     * Committing a transaction after the state is saved throws IllegalStateException, so removal
     * is skipped with a warning then; a tag with no fragment does nothing.
     */
    private void removeFragment(String tag)
    {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved())
        {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null)
            {
                Logger.debug("CameraStreamActivity", "removeFragment(" + tag + ")");
                fm.beginTransaction().remove(fragment).commit();
            }
        }
        else
        {
            Logger.warn("CameraStreamActivity", "FragmentManager's state saved, ignore remove: " + tag);
        }
    }

    /**
     * DataBindingUtil.setContentView replaces the whole content and returns the layout's binding.
     * Each binding gets the same CameraParamsViewModel, though the video portrait layout calls its
     * variable viewModel and the others call it state. An id outside these four throws.
     */
    private void inflateContentView(int id)
    {
        if (id == R.layout.activity_camera_stream_video_port)
        {
            ActivityCameraStreamVideoPortBinding binding = DataBindingUtil.setContentView(this, id);
            binding.setViewModel(viewModel);
        }
        else if (id == R.layout.activity_camera_stream_image_port)
        {
            ActivityCameraStreamImagePortBinding binding = DataBindingUtil.setContentView(this, id);
            binding.setState(viewModel);
        }
        else if (id == R.layout.activity_camera_stream_video_land)
        {
            ActivityCameraStreamVideoLandBinding binding = DataBindingUtil.setContentView(this, id);
            binding.setState(viewModel);
        }
        else if (id == R.layout.activity_camera_stream_image_land)
        {
            ActivityCameraStreamImageLandBinding binding = DataBindingUtil.setContentView(this, id);
            binding.setState(viewModel);
        }
        else
        {
            throw new IllegalArgumentException("Unknown content view: " + id);
        }
    }

    /**
     * Fields are read again after every inflation, so they point at the views of the current
     * layout. timerLayout, capturedTimeText and timeLeftText are null-checked where used, so a
     * layout may omit them.
     */
    private void findViews()
    {
        videoRenderer = findViewById(R.id.remote_video_view);
        blackScreen = findViewById(R.id.blackScreen);
        progressSpinner = findViewById(R.id.progressSpinner);
        focusPointView = findViewById(R.id.focusPoint);
        paramsLayout = findViewById(R.id.paramsLayout);
        indicatorsLayout = findViewById(R.id.indicatorsLayout);
        timerLayout = findViewById(R.id.timerLayout);
        memoryText = findViewById(R.id.memory);
        batteryText = findViewById(R.id.battery);
        noCameraView = findViewById(R.id.noCamera);
        buttonsLayout = findViewById(R.id.buttonsLayout);
        shutterButton = findViewById(R.id.shooter);
        capturedTimeText = findViewById(R.id.capturedTime);
        timeLeftText = findViewById(R.id.timeLeft);
        exposureLayout = findViewById(R.id.exposureLayout);
        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        previewButton = findViewById(R.id.previewButton);
        exposureButton = findViewById(R.id.exposureBtn);
        closeLayout = findViewById(R.id.closeLayout);
    }

    /**
     * Used for ICE disconnects: it drops the peer connection and renderer, then shows the
     * connection-lost dialog.
     */
    private void handleConnectionLost()
    {
        closePeerConnection();
        showError("CONNECTION_LOST");
    }

    /**
     * Dots at 0 to 18 in steps of 3 make index 9 the neutral value. Every move updates the
     * ViewModel, but the camera is told only on release, with the index shifted back by 9:
     * releasing on 12 sends 3, on 0 sends -9. LIST_CAMERA_PARAMS applies the reverse shift.
     */
    private void setupExposureSeekBar()
    {
        exposureSeekBar.setDots(new int[]{0, 3, 6, 9, 12, 15, 18});
        exposureSeekBar.restoreDefaultDot();
        exposureSeekBar.hideCenterDot();

        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                viewModel.setExposureIndex(progress);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Without a bound service nothing is sent, though the ViewModel already holds the
                // moved value.
                if (tcpService != null)
                {
                    int exposureValue = viewModel.exposureIndex.get() - 9;
                    tcpService.sendSetCameraParams(exposureValue);
                }
            }
        });
        // After a rebuild the panel is reopened if the ViewModel says it was open and the new
        // layout has it hidden.
        if (remoteControlViewModel.isExposureVisible() && exposureLayout.getVisibility() == View.GONE)
        {
            showExposureControls();
        }

    }

    /**
     * These click handlers are attached through updateButtons, which setupShutterTouch calls after
     * each inflation.
     */
    private void setupExposureClick()
    {
        exposureButton.setOnClickListener(this::onExposureClicked);
    }

    private void setupPreviewClick()
    {
        previewButton.setOnClickListener(this::onPreviewClicked);
    }

    private void setupCloseClick()
    {
        closeLayout.setOnClickListener(this::onCloseClicked);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupShutterTouch()
    {
        // onShutterTouch returns true for every event, so the button never turns the touch into a
        // click of its own.
        shutterButton.setOnTouchListener((v, event) -> onShutterTouch(v, event));

        updateButtons();
        updateShutterIcon();
    }

    /**
     * Portrait end action of the hide swipe; the check leaves an already hidden panel alone.
     */
    private void hideExposureIfVisible()
    {
        if (exposureSeekBar.getVisibility() == View.VISIBLE)
        {
            hideExposureControls();
        }
    }

    /**
     * The focus frame is checked only after the seek bar is GONE, because isFocusPointShown
     * returns false while it is visible. The ViewModel flag keeps the panel closed after a
     * rebuild.
     */
    private void hideExposureControls()
    {
        exposureSeekBar.setVisibility(View.GONE);
        exposureLayout.clearAnimation();
        exposureLayout.setVisibility(View.GONE);
        exposureButton.setBackgroundResource(0);
        updateFocusPointVisibility();
        remoteControlViewModel.setExposureVisible(false);
    }

    /**
     * The focus frame is hidden directly, since the seek bar and the frame never show together.
     */
    private void showExposureControls()
    {
        exposureSeekBar.setVisibility(View.VISIBLE);
        exposureLayout.setVisibility(View.VISIBLE);
        exposureButton.setBackgroundResource(R.drawable.tool_active);
        focusPointView.setVisibility(View.GONE);
        remoteControlViewModel.setExposureVisible(true);
    }

    /**
     * SwipeListener is attached to the layout's swipe view if it has one; without it the button
     * bar can't be swiped.
     */
    private void setupSwipe()
    {
        View swipeLayout = findViewById(R.id.swipeLayout);
        if (swipeLayout != null)
        {
            new SwipeListener(swipeLayout, (view, swipeDirection) ->
            {
                onSwipe(view, swipeDirection);
            });
        }
    }

    /**
     * Landscape end action of the hide swipe, with the same effect as hideExposureIfVisible.
     */
    private void hideExposureIfVisibleAction()
    {
        if (exposureSeekBar.getVisibility() == View.VISIBLE)
        {
            hideExposureControls();
        }
    }

    /**
     * The hidden state lives in the ViewModel, so setupLayout keeps the bar hidden and shifted
     * after a rebuild.
     */
    private void hideButtonBarAction()
    {
        buttonsLayout.setVisibility(View.GONE);
        remoteControlViewModel.setInteractive(false);
    }

    /**
     * Run when the show animation ends, so the bar is marked interactive only once it is back in
     * place.
     */
    private void showButtonBar()
    {
        buttonsLayout.setVisibility(View.VISIBLE);
        remoteControlViewModel.setInteractive(true);
    }

    /**
     * Portrait end actions, with the same effect as hideButtonBarAction and showButtonBar.
     */
    private void hideButtonsLayout()
    {
        buttonsLayout.setVisibility(View.GONE);
        remoteControlViewModel.setInteractive(false);
    }

    private void showButtonsLayout()
    {
        buttonsLayout.setVisibility(View.VISIBLE);
        remoteControlViewModel.setInteractive(true);
    }

    /**
     * Handle Swipe Event
     *
     * @param swipeDirection Direction of swipe event
     */
    private void onSwipe(View view, SwipeListener.SwipeDirection swipeDirection)
    {
        // Uses the live configuration, not the ViewModel's orientation. The bar, shutter and timer
        // move together by the bar's height along the axis that leads off-screen: X in landscape,
        // Y in portrait. A swipe only acts when it fits the bar's current state, so a hide swipe
        // with the bar already hidden does nothing.
        ScreenOrientation screenOrientation = getOrientation();
        float buttonBarHeight = getResources().getDimension(R.dimen.live_btn_bar_height);
        // the button bar moves horizontally in landscape and vertically in portrait
        if (screenOrientation == ScreenOrientation.LANDSCAPE)
        {
            if (swipeDirection == SwipeListener.SwipeDirection.RIGHT_TO_LEFT && buttonsLayout.getVisibility() == View.GONE)
            {
                // Example: with a bar height of 96 px the views slide from translationX 96 back to
                // 0, and the bar becomes interactive when the animation ends.
                AnimatorSetBuilder setBuilder = new AnimatorSetBuilder().animateFloat("translationX", buttonBarHeight, 0,
                        buttonsLayout, shutterButton, timerLayout);
                setBuilder.withEndAction(this::showButtonBar);
                setBuilder.build().start();
            }
            else if (swipeDirection == SwipeListener.SwipeDirection.LEFT_TO_RIGHT && buttonsLayout.getVisibility() == View.VISIBLE)
            {
                // Hiding runs from 0 to the bar height and also registers closing the exposure
                // panel as an end action.
                AnimatorSetBuilder setBuilder = new AnimatorSetBuilder().animateFloat("translationX", 0, buttonBarHeight,
                        buttonsLayout, shutterButton, timerLayout).withEndAction(this::hideExposureIfVisibleAction);
                setBuilder.withEndAction(this::hideButtonBarAction);
                setBuilder.build().start();
            }
        }
        else if (screenOrientation == ScreenOrientation.PORTRAIT)
        {
            if (swipeDirection == SwipeListener.SwipeDirection.BOTTOM_TO_TOP && buttonsLayout.getVisibility() == View.GONE)
            {
                // Portrait uses translationY, so the bar comes in from below on an upward swipe.
                AnimatorSetBuilder setBuilder = new AnimatorSetBuilder().animateFloat("translationY", buttonBarHeight, 0,
                        buttonsLayout, shutterButton, timerLayout).withEndAction(this::showButtonsLayout);
                setBuilder.build().start();
            }
            else if (swipeDirection == SwipeListener.SwipeDirection.TOP_TO_BOTTOM && buttonsLayout.getVisibility() == View.VISIBLE)
            {
                AnimatorSetBuilder setBuilder = new AnimatorSetBuilder().animateFloat("translationY", 0, buttonBarHeight,
                        buttonsLayout, shutterButton, timerLayout).withEndAction(this::hideExposureIfVisible);
                setBuilder.withEndAction(this::hideButtonsLayout);
                setBuilder.build().start();
            }
        }
    }

    /**
     * Restores transient state after a rebuild: the timer row shows again while recording, and a
     * bar that was hidden stays hidden and shifted by its height, so a later show swipe starts
     * from the right place. initTimeFormat must run before any time is formatted, and it resets
     * the timer texts.
     */
    private void setupLayout()
    {
        if (timerLayout != null && recording)
        {
            timerLayout.setVisibility(View.VISIBLE);
        }
        if (!remoteControlViewModel.isInteractive())
        {
            buttonsLayout.setVisibility(View.GONE);
            final float buttonBarHeight = getResources().getDimension(R.dimen.live_btn_bar_height);
            setViewsTranslation(buttonBarHeight, shutterButton, buttonsLayout, timerLayout);
        }
        initTimeFormat();
        setupExposureSeekBar();
        setupSwipe();
        updateShutterIcon();
    }

    /**
     * bindService returns false when the service can't be bound, which leaves serviceBound false
     * so the next onStart tries again.
     */
    private void bindTcpService()
    {
        if (!serviceBound)
        {
            serviceBound = bindService(new Intent(this, TcpClientService.class), tcpServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Clears serviceBound itself, since onServiceDisconnected is not called for a normal unbind.
     */
    private void unbindTcpService()
    {
        if (serviceBound)
        {
            unbindService(tcpServiceConnection);
            serviceBound = false;
        }
    }

    /**
     * Builds a shared-element transition for the preview button and the bar only when the device
     * is held at the displayed rotation; otherwise it returns null and the preview opens without
     * one.
     */
    private ActivityOptionsCompat buildTransitionOptions()
    {
        ActivityOptionsCompat options = null;
        // Set a transition effect only when no rotation is applied
        if (isRotationAligned())
        {
            View thumbnail = findViewById(R.id.previewButton);
            View buttonsLayout = findViewById(R.id.buttonsLayout);

            // Generate a transition name for each view and apply them
            thumbnail.setTransitionName("activity_image_transition");
            buttonsLayout.setTransitionName("activity_buttonslayout_transition");

            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(thumbnail, thumbnail.getTransitionName()),
                    Pair.create(buttonsLayout, buttonsLayout.getTransitionName()));
        }
        return options;
    }

    /**
     * One filter covers every message the service sends locally plus
     * ConnectivityManager.CONNECTIVITY_ACTION; LocalBroadcastManager calls onReceive on the main
     * thread.
     */
    private void registerMessageReceiver()
    {
        if (!receiverRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("TCP_CLIENT_CONNECTION");
            filter.addAction("HELLO_RESPONSE");
            filter.addAction("LIST_CAMERA_PARAMS_IND");
            filter.addAction("LIST_CAMERA_PARAMS");
            filter.addAction("SET_PARAM");
            filter.addAction("START_STREAM");
            filter.addAction("STREAM_OFFER");
            filter.addAction("ICE_CANDIDATE");
            filter.addAction("PICTURE");
            filter.addAction("START_VIDEO");
            filter.addAction("START_VIDEO_IND");
            filter.addAction("STOP_VIDEO");
            filter.addAction("BATTERY_IND");
            filter.addAction("MEMORY_IND");
            filter.addAction("FOCUS_FAILED");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("CAMERA_SET_TO_FOREGROUND");
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Compares the sensor angle with the display rotation. Example: sensor 180 with display
     * rotation 0 gives 180, aligned; sensor 90 with rotation 0 gives 90, not aligned. Exact values
     * are needed, so 175 is not aligned, and an unknown sensor angle also counts as not aligned.
     */
    private boolean isRotationAligned()
    {
        boolean aligned = false;
        int orientationValue = orientationListener.getOrientation();
        if (orientationValue != OrientationEventListener.ORIENTATION_UNKNOWN)
        {
            orientationValue = Math.abs(orientationValue - DisplayUtils.getRotationDegrees(this));
            // Only apply transition if orientation is not rotated
            aligned = ((orientationValue == 0) || (orientationValue == 180));
        }

        return aligned;
    }

    /**
     * Both volume keys are consumed on press and release, so they never change the volume on this
     * screen. Volume up acts on release: in IMAGE mode it takes a picture unless a download is
     * running, in VIDEO mode it starts or stops recording through onShutterPressed. Volume down
     * only logs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP)
                {
                    Logger.debug("CameraStreamActivity", "VOLUME UP");
                    ShootingMode streamMode = remoteControlViewModel.requireStreamMode();
                    switch (streamMode)
                    {
                        case IMAGE:
                            if (isDownloading())
                            {
                                Logger.debug("CameraStreamActivity", "Download ongoing -> prevent taking pictures");
                                showErrorForMode("CAUSE_DOWNLOAD_ONGOING", streamMode);
                                break;
                            }
                            onShutterPhoto();
                            break;
                        case VIDEO:
                            onShutterPressed();
                            break;
                        default:
                            throw new IllegalStateException("Unknown mode: " + streamMode);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN)
                {
                    Logger.debug("CameraStreamActivity", "VOLUME DOWN");
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs in place of recreation for the configuration changes this activity handles itself.
     * Clearing orientationChanging lets the camera request the next rotation, and setOrientation's
     * result serves as a changed flag, so an unchanged orientation skips the rebuild.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.debug("CameraStreamActivity", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        orientationChanging = false;
        ScreenOrientation orientation = ScreenOrientation.fromOrientationCode(newConfig.orientation);
        if (remoteControlViewModel.setOrientation(orientation))
        {
            Logger.debug("CameraStreamActivity", "Orientation changed: " + orientation);
            contentViewPending = true;
            refreshLayout();
        }
    }

    /**
     * Order matters: the media item goes back to SessionHolder for the next instance, the service
     * is unbound, the peer connection and renderer are closed, and only then is the EGL context
     * they share released. Pending handler posts are dropped so no runnable touches the released
     * views.
     */
    @Override
    public void onDestroy()
    {
        SessionHolder.getInstance().setSession(mediaInfo);

        orientationListener.disable();
        unbindTcpService();
        closePeerConnection();
        if (eglBase != null)
        {
            eglBase.release();
            eglBase = null;
        }
        if (actionSound != null)
        {
            actionSound.release();
            actionSound = null;
        }
        recycleBitmaps();
        DialogUtils.dismissDialogFragment(this, "error");
        thumbnailLoader.release();
        handler.removeCallbacksAndMessages(null);
        onRecordingStopped();
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.debug("CameraStreamActivity", "onStart");
        DialogUtils.enableImmersiveMode(this);
        // Undoes the pause that onStop applied, if a renderer exists.
        if (videoRenderer != null)
        {
            videoRenderer.disableFpsReduction();
        }
        // The receiver and service are registered here and undone in onStop and onDestroy.
        // registerDownloadListener does nothing until the service is bound, and onServiceConnected
        // repeats it.
        registerMessageReceiver();
        bindTcpService();
        registerDownloadListener();
        orientationListener.enable();
        // Sends the recording check when the service and a connected peer are already there, as on
        // a return to this screen; on a first start the handshake from onServiceConnected applies
        // instead.
        sendCameraReady();
    }

    /**
     * Needs both a bound service and a connected peer; otherwise nothing is sent.
     */
    private void sendCameraReady()
    {
        if (tcpService != null && peerClient != null && peerClient.isConnected())
        {
            tcpService.sendCheckVideoRecording();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger.debug("CameraStreamActivity", "onResume");
        // Also tried after each rebuild in onContentViewUpdated.
        showVolumeTutorIfFirst();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again every time window focus changes, for example when a
        // dialog closes.
        DialogUtils.enableImmersiveMode(this);
    }

    /**
     * Leaving the screen stops a running recording on the camera and resets the timer at once,
     * without waiting for STOP_VIDEO. stopWaitTimer also enables the shutter, so a capture still
     * pending does not keep it disabled.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Logger.debug("CameraStreamActivity", "onPause");
        hideLoading();
        if (recording)
        {
            if (tcpService != null)
            {
                tcpService.sendStopVideo();
                shutterButton.setImageResource(R.drawable.record);
                onRecordingStopped();
            }
        }
        stopWaitTimer();
        if (timerLayout != null)
        {
            timerLayout.clearAnimation();
            timerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Video is paused and both listeners are removed; onStart adds them back, while the service
     * stays bound until onDestroy.
     */
    @Override
    public void onStop()
    {
        Logger.debug("CameraStreamActivity", "onStop");
        if (videoRenderer != null)
        {
            videoRenderer.pauseVideo();
        }
        unregisterDownloadListener();
        unregisterMessageReceiver();

        super.onStop();
    }

    /**
     * Maps the normalized focus centre to the top-left corner of the focus view. Sizes come in
     * landscape terms, so in portrait the video's x runs down the screen and its y runs leftward
     * from the right edge. Example, portrait renderer 1080x1920: size 1920x1080, box 295x190,
     * focus 0.5/0.5 gives centre 960/540, so x = right - 635 and y = top + 812.5.
     */
    private void updateFocusPointPosition()
    {
        Size rendererSize = getRendererSize();

        if (rendererSize != null)
        {
            Size focusSize = computeFocusSize();
            float halfWidth = (float) (focusSize.getWidth()) / 2;
            float halfHeight = (float) (focusSize.getHeight()) / 2;

            float centerX = computeFocusCoordinate(focusX, halfWidth, rendererSize.getWidth());
            float centerY = computeFocusCoordinate(focusY, halfHeight, rendererSize.getHeight());

            float posX;
            float posY;
            ScreenOrientation orientation = getOrientation();
            if (orientation == ScreenOrientation.LANDSCAPE)
            {
                posX = videoRenderer.getLeft() + (centerX - halfWidth);
                posY = videoRenderer.getTop() + (centerY - halfHeight);
            }
            else
            {
                posX = videoRenderer.getRight() - (centerY + halfHeight);
                posY = videoRenderer.getTop() + (centerX - halfWidth);
            }
            // Duration 0 moves the view at once to absolute coordinates in its parent.
            focusPointView.animate().x(posX).y(posY).setDuration(0).start();
        }
    }

    /**
     * Clamps the centre so the whole box stays inside the video. Example: 0.02 of 1920 is 38.4,
     * below a half width of 147.5, so the centre becomes 147.5; 0.99 gives 1900.8, above 1772.5,
     * so it becomes 1772.5.
     */
    private float computeFocusCoordinate(float focusCoordinate, float halfFocusSize, float rendererCoordinate)
    {
        float center = focusCoordinate * rendererCoordinate;
        if (center < halfFocusSize)
        {
            center = halfFocusSize;
        }
        else if (center > (rendererCoordinate - halfFocusSize))
        {
            center = rendererCoordinate - halfFocusSize;
        }
        return center;
    }

    /**
     * Tells the camera to stop streaming if a service is bound, then closes either way.
     */
    private void onCloseClicked(View view)
    {
        Logger.debug("CameraStreamActivity", "Close button clicked");
        if (tcpService != null)
        {
            tcpService.sendStopStream();
        }
        finish();
    }

    private void onExposureClicked(View view)
    {
        Logger.debug("CameraStreamActivity", "clicked mExposureBtn");
        if (exposureSeekBar.getVisibility() != View.VISIBLE)
        {
            showExposureControls();
        }
        else
        {
            hideExposureControls();
        }
    }

    /**
     * The preview is refused while a download of another item runs, and an error for the current
     * mode is shown instead.
     */
    private void onPreviewClicked(View view)
    {
        if (isPreviewAvailable())
        {
            Logger.debug("CameraStreamActivity", "Preview clicked");
            openPreview();
        }
        else
        {
            Logger.debug("CameraStreamActivity", "Preview clicked: not available");
            showErrorForMode("CAUSE_DOWNLOAD_ONGOING_PREVIEW", remoteControlViewModel.requireStreamMode());
        }
    }

    /**
     * awaitingActivityResult stays true until onActivityResultReceived; meanwhile onUnpaired
     * finishes instead of showing a dialog over the preview.
     */
    private void openPreview()
    {

        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("MEDIA_INFO", mediaInfo);
        activityResultLauncher.launch(intent, buildTransitionOptions());
        awaitingActivityResult = true;

    }

    /**
     * Cancelled results and results without data leave the screen as it is. A result may update
     * cameraAppInForeground; with no error the screen either takes back the returned media item or
     * closes when shouldFinish says so, a connection error closes it, and any other error keeps it
     * open.
     */
    private void onActivityResultReceived(ActivityResult result)
    {
        awaitingActivityResult = false;
        if (isFinishing())
        {
            return;
        }
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        Logger.debug("CameraStreamActivity", "onActivityResult(resultCode=" + resultCode + ")");
        if (data != null && (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER))
        {
            if (data.hasExtra("EXTRA_CAMERA_APP_IN_FOREGROUND"))
            {
                cameraAppInForeground = data.getBooleanExtra("EXTRA_CAMERA_APP_IN_FOREGROUND", false);
            }
            String errorCase = data.getStringExtra(KEY_ERROR);
            if (TextUtils.isEmpty(errorCase))
            {
                if (!shouldFinish())
                {
                    // getParcelableExtra gives null when the extra is missing, and updateButtons
                    // then hides the preview button.
                    mediaInfo = data.getParcelableExtra("MEDIA_INFO");
                    updateButtons();
                    return;
                }
            }
            else
            {
                if (!ConnectionErrors.isConnectionError(errorCase))
                {
                    Logger.debug("CameraStreamActivity", "Error detected: " + errorCase);
                    return;
                }
                Logger.debug("CameraStreamActivity", "Blur error detected: " + errorCase);
            }
            finish();
        }
    }

    /**
     * Handles touches on the shutter button.
     *
     * @return always true
     */
    private boolean onShutterTouch(View v, MotionEvent event)
    {
        // Returns true for every event, so the view gets no click of its own. In IMAGE mode a
        // running download blocks each event with an error; a press greys the button, release
        // requests the picture, cancel restores the colour. VIDEO mode starts or stops recording
        // on release. Only press and cancel reach invalidate; moves and other actions return at
        // once.
        ShootingMode streamMode = remoteControlViewModel.requireStreamMode();
        if (ShootingMode.IMAGE == streamMode)
        {
            if (isDownloading())
            {
                Logger.debug("CameraStreamActivity", "Download ongoing -> prevent taking pictures");
                showErrorForMode("CAUSE_DOWNLOAD_ONGOING", streamMode);
                return true;
            }
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    shutterButton.setColorFilter(getResources().getColor(R.color.color_light_gray));
                    break;
                case MotionEvent.ACTION_UP:
                    boolean requested = onShutterPhoto();
                    shutterButton.clearColorFilter();
                    // Once a picture is requested, the shutter stays disabled until a PICTURE
                    // response or the 75 s timeout; both paths call setEnabled(true) again.
                    if (requested)
                    {
                        startWaitTimer();
                        shutterButton.setEnabled(false);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    shutterButton.clearColorFilter();
                    break;
                default:
                    return true;
            }
        }
        else
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    shutterButton.setColorFilter(getResources().getColor(R.color.color_light_gray));
                    break;
                case MotionEvent.ACTION_UP:
                    shutterButton.clearColorFilter();
                    onShutterPressed();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    shutterButton.clearColorFilter();
                    break;
                default:
                    return true;
            }
        }
        v.invalidate();

        return true;
    }


    /**
     * Translates along X in landscape and Y in portrait, the axis the bar slides on; null views
     * are skipped.
     */
    private void setViewsTranslation(float translation, View... views)
    {
        ScreenOrientation orientation = getOrientation();
        for (View view : views)
        {
            if (view != null)
            {
                if (orientation == ScreenOrientation.LANDSCAPE)
                {
                    view.setTranslationX(translation);
                }
                else
                {
                    view.setTranslationY(translation);
                }
            }
        }
    }

    /**
     * Reads the current resources configuration, not the orientation stored in the ViewModel.
     */
    private ScreenOrientation getOrientation()
    {
        return ScreenOrientation.fromOrientationCode(getResources().getConfiguration().orientation);
    }

    /**
     * Frames keep their aspect ratio and are not mirrored. Portrait forces a 90-degree rotation,
     * which is why the focus code swaps axes in portrait; requestLayout makes the view measure
     * again with these settings.
     */
    private void configureRenderer()
    {
        Logger.debug("CameraStreamActivity", "updateVideoView");

        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        videoRenderer.setMirror(false);
        if (remoteControlViewModel.getOrientation() == ScreenOrientation.PORTRAIT)
        {
            videoRenderer.setForcedRotation(90);
        }
        videoRenderer.requestLayout();
    }

    /**
     * Prepares the new renderer with the shared EGL context, sizes it for the mode and reattaches
     * the video. The loading animation runs only when the mode changed or the screen was first
     * built.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupRenderer(boolean animateLoading)
    {
        if (eglBase == null)
        {
            eglBase = EglBase.create();
        }

        videoRenderer.ensureInitialized(eglBase.getEglBaseContext());
        videoRenderer.setEnableHardwareScaler(false);

        float aspectRatio;
        int reservedSize;
        // Example: IMAGE mode keeps the bar's height free and assumes 3:2 frames until one
        // arrives, while VIDEO mode uses the full area and 16:9.
        if (remoteControlViewModel.requireStreamMode() == ShootingMode.IMAGE)
        {
            // reserve room for the button bar in image mode
            reservedSize = (int) getResources().getDimension(R.dimen.live_btn_bar_height);

            aspectRatio = 3.0f / 2.0f;
        }
        else
        {
            reservedSize = 0;
            aspectRatio = 16.0f / 9.0f;
        }
        videoRenderer.setReservedSize(reservedSize);
        videoRenderer.setDefaultAspectRatio(aspectRatio);

        if (animateLoading)
        {
            showLoading(true, 2000);
        }
        configureRenderer();

        // Create peer connection client if needed
        if (peerClient == null)
        {
            // The client outlives layout rebuilds. A connected client gets the new renderer as its
            // sink; an unconnected one receives the renderer later, when START_STREAM succeeds and
            // createPeerConnection runs.
            peerClient = new PeerConnectionClient();
            peerClient.initialize(getApplicationContext(), eglBase.getEglBaseContext(), this);
        }
        else if (peerClient.isConnected())
        {
            // reset remote sink.
            peerClient.setRemoteSink(videoRenderer);
        }

        // onPreviewTouch returns false, so the same events still reach the double-tap click
        // listener.
        videoRenderer.setOnTouchListener((view, event) -> onPreviewTouch(view, event));
        videoRenderer.setOnClickListener(new DoubleTapClickListener()
        {
            // A single tap needs nothing more, because onPreviewTouch already sent the point on
            // release.
            @Override
            void onSingleClick(View view)
            {
            }


            @Override
            void onDoubleClick(View view)
            {
                // The box size comes from computeFocusSize in landscape terms, while the centring
                // uses the view's own width and height.
                Size focusFrameSize = computeFocusSize();

                // set to center
                focusPointView.animate().x(view.getWidth() / 2.0f - focusFrameSize.getWidth() / 2.0f).y(view.getHeight() / 2.0f - focusFrameSize.getHeight() / 2.0f).setDuration(0).start();
                // A double tap resets focus to the centre of the video and sends it to the camera;
                // a single tap keeps the point onPreviewTouch sent.
                focusX = 0.5f;
                focusY = 0.5f;

                if (tcpService != null)
                {
                    tcpService.sendSetFocus(focusX, focusY);
                }
            }
        });

        // Keeps the focus frame sized and placed whenever the renderer's bounds change.
        videoRenderer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
        {
            onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
    }

    private Size getRendererSize()
    {
        // Null until the renderer has been laid out and after releaseRenderer; callers then fall
        // back to defaults or skip.
        if ((videoRenderer == null) || (videoRenderer.getWidth() == 0) || (videoRenderer.getHeight() == 0))
        {
            return null;
        }

        // Portrait swaps width and height so callers work in the video's landscape frame.
        if (getOrientation() == ScreenOrientation.LANDSCAPE)
        {
            return new Size(videoRenderer.getWidth(), videoRenderer.getHeight());
        }
        else
        {
            return new Size(videoRenderer.getHeight(), videoRenderer.getWidth());
        }
    }

    /**
     * Converts a touch into the normalized landscape focus used by updateFocusPointPosition and
     * the camera. Touches within half a box of an edge snap to 0 or 1. Example, landscape 1920
     * wide with a 295 box: x 100 gives 0, x 960 gives 0.5, x 1850 gives 1. The frame follows every
     * move, but the camera only gets the point on ACTION_UP.
     */
    private boolean onPreviewTouch(View view, MotionEvent motionEvent)
    {
        if (videoRenderer != null)
        {
            Size focusFrameSize = computeFocusSize();

            float halfWidth = focusFrameSize.getWidth() / 2f;
            float halfHeight = focusFrameSize.getHeight() / 2f;

            // get and round the touch coordinates into integer application coordinates
            int x = Math.round(motionEvent.getX());
            int y = Math.round(motionEvent.getY());

            final int maxWidth = videoRenderer.getWidth();
            final int maxHeight = videoRenderer.getHeight();

            if (getOrientation() == ScreenOrientation.LANDSCAPE)
            {
                if (x < halfWidth)
                {
                    focusX = 0f;
                }
                else if (x > maxWidth - halfWidth)
                {
                    focusX = 1f;
                }
                else
                {
                    focusX = x / (float) maxWidth;
                }

                if (y < halfHeight)
                {
                    focusY = 0f;
                }
                else if (y > maxHeight - halfHeight)
                {
                    focusY = 1f;
                }
                else
                {
                    focusY = y / (float) maxHeight;
                }
            }
            else
            {
                // Portrait is rotated by 90°
                if (y < halfWidth)
                {
                    focusX = 0f;
                }
                else if (y > maxHeight - halfWidth)
                {
                    focusX = 1f;
                }
                else
                {
                    focusX = y / (float) maxHeight;
                }
                // The video's y grows toward the left of the portrait screen, so it is measured
                // from the right edge and the snaps are reversed. Example, 1080 wide: x 270 gives
                // (1080 - 270) / 1080 = 0.75.
                if (x < halfHeight)
                {
                    focusY = 1f;
                }
                else if (x > maxWidth - halfHeight)
                {
                    focusY = 0f;
                }
                else
                {
                    focusY = (maxWidth - x) / (float) maxWidth;
                }
            }
            updateFocusPointPosition();
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && tcpService != null)
            {
                tcpService.sendSetFocus(focusX, focusY);
            }
        }
        // Not consuming the event lets the click listener see it too.
        return false;
    }

    /**
     * Triggered when content view layout was changed.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // update focus point drawable
        if (focusPointView != null && focusPointView.getVisibility() == View.VISIBLE)
        {
            // Only a visible frame is updated here; updateFocusPointVisibility lays it out again
            // when it is shown.
            updateFocusPointLayout();
            updateFocusPointPosition();
        }
    }

    /**
     * The view sits on the rotated screen, so portrait swaps the box's width and height.
     */
    private void updateFocusPointLayout()
    {
        Size focusFrameSize = computeFocusSize();

        ViewGroup.LayoutParams layoutParams = focusPointView.getLayoutParams();
        if (getOrientation() == ScreenOrientation.LANDSCAPE)
        {
            layoutParams.width = focusFrameSize.getWidth();
            layoutParams.height = focusFrameSize.getHeight();
        }
        else
        {
            layoutParams.width = focusFrameSize.getHeight();
            layoutParams.height = focusFrameSize.getWidth();
        }
        focusPointView.setLayoutParams(layoutParams);
    }

    /**
     * Computes focus frame size based on renderer view size or default size if renderer view is not
     * available.
     */
    private Size computeFocusSize()
    {
        // Example: a renderer 1920 wide with focusWidth 0.1 gives a box 192 wide and 124 tall;
        // with no reported size it is 295 by 190. focusHeight only picks between the default and
        // the reported width, since the height always follows the width. Before layout the
        // dimension resources give the size.
        int boxWidth;
        int boxHeight;

        final Size videoRendererSize = getRendererSize();

        if (videoRendererSize == null)
        {
            boxWidth = (int) (getResources().getDimension(R.dimen.live_focus_point_width));
            boxHeight = (int) (getResources().getDimension(R.dimen.live_focus_point_height));
        }
        else
        {
            // box size defaults to 15,4% of the renderer width
            if (focusWidth == 0f || focusHeight == 0f)
            {
                boxWidth = (int) (videoRendererSize.getWidth() * 0.154);
            }
            else
            {
                boxWidth = (int) (videoRendererSize.getWidth() * focusWidth);
            }

            // box height is 64.7% of its width
            boxHeight = (int) (boxWidth * 0.647);
        }
        return new Size(boxWidth, boxHeight);
    }

    /**
     * The frame is laid out before it becomes visible, so its size matches the current renderer.
     */
    private void updateFocusPointVisibility()
    {
        if (!isFocusPointShown())
        {
            focusPointView.setVisibility(View.GONE);
        }
        else
        {
            updateFocusPointLayout();
            focusPointView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The frame stays hidden while the exposure panel or the loading spinner shows, and otherwise
     * follows the camera's reported focus state.
     */
    private boolean isFocusPointShown()
    {
        if (exposureSeekBar != null && exposureSeekBar.getVisibility() == View.VISIBLE)
        {
            return false;
        }

        if (progressSpinner != null && progressSpinner.getVisibility() == View.VISIBLE)
        {
            return false;
        }

        return focusVisible;
    }

    /**
     * Any peer connection error is shown as a lost connection; the peer client is not closed here.
     */
    @Override
    public void onError(String description)
    {
        Logger.error("CameraStreamActivity", "onPeerConnectionError: " + description);

        // Reported on the WebRTC callback thread, so the dialog is shown on the UI thread.
        runOnUiThread(() -> showError("CONNECTION_LOST"));
    }

    /**
     * sendCameraReady runs on the reporting thread; only the renderer setup moves to the UI
     * thread.
     */
    @Override
    public void onConnected()
    {
        Logger.debug("CameraStreamActivity", "onIceConnected");
        this.sendCameraReady();
        runOnUiThread(this::onCallConnected);
    }

    private void onCallConnected()
    {
        Logger.info("CameraStreamActivity", "Call connected");

        // The client may have been closed between the callback and this posted run.
        if (peerClient == null)
        {
            Logger.warn("CameraStreamActivity", "Call is connected in closed or error state");
            return;
        }
        configureRenderer();
    }

    /**
     * An ICE disconnect is torn down on the UI thread like a lost TCP connection.
     */
    @Override
    public void onIceDisconnected()
    {
        Logger.debug("CameraStreamActivity", "onIceDisconnected");
        runOnUiThread(this::handleConnectionLost);
    }

    /**
     * Only logged; teardown comes from closePeerConnection.
     */
    @Override
    public void onClosed()
    {
        Logger.debug("CameraStreamActivity", "onPeerConnectionClosed");
    }

    /**
     * Local candidates are forwarded to the camera; with no bound service they are dropped.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate)
    {
        Logger.debug("CameraStreamActivity", "onIceCandidate");
        if (tcpService != null)
        {
            tcpService.sendIceCandidate(iceCandidate);
        }
    }

    /**
     * The answer follows applyRemoteOffer, and its SDP text goes to the camera.
     */
    @Override
    public void onLocalDescriptionReady(SessionDescription sessionDescription)
    {
        Logger.debug("CameraStreamActivity", "OnLocalDescription");
        if (tcpService != null)
        {
            tcpService.sendAnswerSdp(sessionDescription.description);
        }
    }

    /**
     * Handle communication between the camera app and the remote control.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        // These helpers run through runOnUiThread, and the peer client is checked for null before
        // they are posted.
        private void createPeerConnection()
        {
            // Attaches the renderer of the current layout as the video sink.
            peerClient.createPeerConnection(videoRenderer);
        }


        // The offer must be the remote description before createAnswer; the answer then arrives in
        // onLocalDescriptionReady.
        private void applyRemoteOffer(SessionDescription remoteDescription)
        {
            peerClient.setRemoteDescription(remoteDescription);
            Logger.debug("CameraStreamActivity", "Got remote description offer, create answer");
            peerClient.createAnswer();
        }


        private void applyRemoteCandidate(IceCandidate remoteCandidate)
        {
            peerClient.addRemoteIceCandidate(remoteCandidate);
        }


        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Messages that arrive after finish are ignored, so no dialog or layout work starts on
            // a closing screen.
            if (isFinishing())
            {
                Logger.debug("CameraStreamActivity", "Already finishing, ignore received message: " + action);
                return;
            }
            Logger.debug("CameraStreamActivity", "message received: " + action);
            if (action == null)
            {
                return;
            }
            String message;
            int causeCode;
            String cause;

            switch (action)
            {
                case "TCP_CLIENT_CONNECTION":
                {
                    // A connection opens the handshake with HELLO; a loss, or a connection while
                    // no service is bound, closes the peer connection and shows the
                    // connection-lost dialog.
                    boolean connected = intent.getBooleanExtra("TCP_CLIENT_CONNECTION_STATUS", false);
                    Logger.debug("CameraStreamActivity", "TCP client connection state: " + connected);

                    if (connected && tcpService != null)
                    {
                        tcpService.sendHello();
                    }
                    else
                    {
                        Logger.debug("CameraStreamActivity", "TCP disconnected");
                        closePeerConnection();
                        showError("CONNECTION_LOST");
                    }
                    break;
                }
                case "HELLO_RESPONSE":
                {
                    // A missing status reads as -1 and counts as failure. Success asks for the
                    // camera parameters next; failure stops the stream and shows the described
                    // cause.
                    int status = intent.getIntExtra("CAUSE_CODE", -1);
                    remoteControlViewModel.setConnected(status == 0);
                    if (status == 0)
                    {
                        Logger.debug("CameraStreamActivity", "HELLO_RESPONSE OK");

                        if (tcpService != null)
                        {
                            tcpService.sendListCameraParams();
                        }
                    }
                    else
                    {
                        cause = DialogUtils.describeCause(status);
                        Logger.error("CameraStreamActivity", "HELLO_RESPONSE failed with reason: " + cause);

                        if (tcpService != null)
                        {
                            tcpService.sendStopStream();
                        }
                        showError(cause);
                    }
                    break;
                }
                case "LIST_CAMERA_PARAMS":
                {
                    // Reply to this app's parameter request. Unlike LIST_CAMERA_PARAMS_IND, it
                    // starts the stream when the peer client exists but is not connected, and it
                    // does not clear the timers on a mode change.
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    if (causeCode == 0)
                    {
                        String stringExtra = null;
                        stringExtra = intent.getStringExtra("EXPOSURE_VALUE");
                        if (stringExtra != null && !stringExtra.isEmpty())
                        {
                            // Example: an EXPOSURE_VALUE of -3 becomes index 6 on the 0 to 18 seek
                            // bar.
                            int exposureIndex = Integer.parseInt(stringExtra) + 9;
                            viewModel.setExposureIndex(exposureIndex);
                        }

                        stringExtra = getIsoValue(intent);
                        if (!TextUtils.isEmpty(stringExtra))
                        {
                            viewModel.isoLabel.set(stringExtra);
                        }

                        stringExtra = getShutterSpeedValue(intent);
                        if (!TextUtils.isEmpty(stringExtra))
                        {
                            viewModel.shutterLabel.set(stringExtra);
                        }

                        stringExtra = getApertureValue(intent);
                        if (!TextUtils.isEmpty(stringExtra))
                        {
                            viewModel.apertureLabel.set(stringExtra);
                        }
                        boolean changeMode = false;
                        stringExtra = intent.getStringExtra("SHOOTING_MODE");
                        // setStreamMode's result serves as a changed flag; an unknown key leaves
                        // the mode as it is.
                        ShootingMode streamMode = ShootingMode.fromKey(stringExtra);
                        if (streamMode != null)
                        {
                            changeMode = remoteControlViewModel.setStreamMode(streamMode);
                        }

                        applyFocusState(intent.getStringExtra("FOCUS_POINT_CENTER_X"),
                                intent.getStringExtra("FOCUS_POINT_CENTER_Y"),
                                intent.getStringExtra("FOCUS_POINT_WIDTH"),
                                intent.getStringExtra("FOCUS_POINT_HEIGHT"),
                                intent.getStringExtra("FOCUS_POINT_STATE"));

                        stringExtra = intent.getStringExtra("EXTRA_MODE_T_SELECTED");
                        if (stringExtra != null && !stringExtra.isEmpty())
                        {
                            selectedModeT = Integer.parseInt(stringExtra);

                        }
                        boolean changeOrientation = false;
                        stringExtra = intent.getStringExtra("ORIENTATION");
                        // The camera reports its own orientation, and a different one turns this
                        // screen to match.
                        ScreenOrientation orientation = ScreenOrientation.fromDegreesString(stringExtra, false);
                        if (orientation != null && orientation != remoteControlViewModel.getOrientation())
                        {
                            changeOrientation = true;
                        }
                        stringExtra = intent.getStringExtra("DUAL_MODE_RAW_JPG");
                        Logger.debug("CameraStreamActivity", "LIST_CAMERA_PARAMS stringExtra DUAL_MODE_RAW_JPG " + stringExtra);
                        // A missing flag counts as false.
                        viewModel.dualModeRawJpg.setValue(stringExtra != null ? Boolean.parseBoolean(stringExtra) : false);
                        updateShutterIcon();
                        // A client that exists but is not connected needs the stream started; the
                        // START_STREAM reply then creates the peer connection.
                        if (peerClient != null && !peerClient.isConnected())
                        {
                            tcpService.startStream();
                        }
                        // Rotation wins over a mode change, because the rebuild after
                        // onConfigurationChanged reads the new mode too through getLayoutId.
                        if (changeOrientation)
                        {
                            startOrientationChange(orientation);
                        }
                        else if (changeMode)
                        {
                            refreshLayout();
                        }
                        message = "LIST PARAMS received";
                        Logger.debug("CameraStreamActivity", message);
                    }
                    else
                    {
                        String errorCause = DialogUtils.describeCause(causeCode);
                        Logger.debug("CameraStreamActivity", "LIST_CAMERA_PARAMS fail with reason: " + errorCause);

                        showError(errorCause);
                    }
                    break;
                }
                case "LIST_CAMERA_PARAMS_IND":
                {
                    // Sent by the camera when its parameters change; handled like
                    // LIST_CAMERA_PARAMS except that it never starts the stream.
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    if (causeCode == 0)
                    {
                        String stringExtra = null;
                        stringExtra = intent.getStringExtra("EXPOSURE_VALUE");
                        if (stringExtra != null && !stringExtra.isEmpty())
                        {
                            int exposureIndex = Integer.parseInt(stringExtra) + 9;
                            viewModel.setExposureIndex(exposureIndex);
                        }

                        stringExtra = getIsoValue(intent);
                        if (!TextUtils.isEmpty(stringExtra))
                        {
                            viewModel.isoLabel.set(stringExtra);
                        }

                        stringExtra = getShutterSpeedValue(intent);
                        if (!TextUtils.isEmpty(stringExtra))
                        {
                            viewModel.shutterLabel.set(stringExtra);
                        }

                        stringExtra = getApertureValue(intent);
                        if (!TextUtils.isEmpty(stringExtra))
                        {
                            viewModel.apertureLabel.set(stringExtra);
                        }
                        boolean changeMode = false;
                        stringExtra = intent.getStringExtra("SHOOTING_MODE");
                        ShootingMode streamMode = ShootingMode.fromKey(stringExtra);
                        if (streamMode != null)
                        {
                            changeMode = remoteControlViewModel.setStreamMode(streamMode);
                        }
                        // A mode switch drops the pending capture timeout, enables the shutter and
                        // resets the recording timer.
                        if (changeMode)
                        {
                            stopWaitTimer();
                            onRecordingStopped();
                        }

                        applyFocusState(intent.getStringExtra("FOCUS_POINT_CENTER_X"),
                                intent.getStringExtra("FOCUS_POINT_CENTER_Y"),
                                intent.getStringExtra("FOCUS_POINT_WIDTH"),
                                intent.getStringExtra("FOCUS_POINT_HEIGHT"),
                                intent.getStringExtra("FOCUS_POINT_STATE"));

                        stringExtra = intent.getStringExtra("EXTRA_MODE_T_SELECTED");
                        if (stringExtra != null && !stringExtra.isEmpty())
                        {
                            selectedModeT = Integer.parseInt(stringExtra);
                        }
                        boolean changeOrientation = false;
                        stringExtra = intent.getStringExtra("ORIENTATION");
                        ScreenOrientation orientation = ScreenOrientation.fromDegreesString(stringExtra, false);
                        if (orientation != null && orientation != remoteControlViewModel.getOrientation())
                        {
                            changeOrientation = true;
                        }
                        stringExtra = intent.getStringExtra("DUAL_MODE_RAW_JPG");
                        Logger.debug("CameraStreamActivity", "LIST_CAMERA_PARAMS_IND stringExtra DUAL_MODE_RAW_JPG " + stringExtra);
                        viewModel.dualModeRawJpg.setValue(stringExtra != null ? Boolean.parseBoolean(stringExtra) : false);
                        updateShutterIcon();
                        if (changeOrientation)
                        {
                            startOrientationChange(orientation);
                        }
                        else if (changeMode)
                        {
                            refreshLayout();
                        }
                        message = "LIST PARAMS_IND received";
                        Logger.debug("CameraStreamActivity", message);
                    }
                    else
                    {
                        String errorCause = DialogUtils.describeCause(causeCode);
                        Logger.debug("CameraStreamActivity", "LIST_CAMERA_PARAMS_IND fail with reason: " + errorCause);

                        showError(errorCause);
                    }
                    break;
                }
                // Only logged; the exposure shown was already set when the seek bar moved.
                case "SET_PARAM":
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    if (causeCode != 0)
                    {
                        message = "SET_PARAM fail with reason: " + DialogUtils.describeCause(causeCode);
                    }
                    else
                    {
                        message = "SET_PARAM status OK";
                    }
                    Logger.debug("CameraStreamActivity", message);
                    break;
                case "START_STREAM":
                {
                    // The spinner with the black screen hides itself after 2 seconds.
                    showLoading(true, 2000);
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    message = DialogUtils.describeCause(causeCode);

                    if (causeCode == 0)
                    {
                        if (peerClient != null)
                        {
                            runOnUiThread(this::createPeerConnection);
                        }
                        message = "START_STREAM with status: " + message;
                        Logger.debug("CameraStreamActivity", message);
                    }
                    else
                    {
                        Logger.debug("CameraStreamActivity", "START_STREAM fail with reason: " + message);

                        // START_STREAM as the action makes the dialog result listener close the
                        // screen after this error.
                        showErrorFragment(message, action, remoteControlViewModel.getStreamMode());
                    }
                    break;
                }
                case "STREAM_OFFER":
                {
                    Logger.debug("CameraStreamActivity", "STREAM_OFFER");
                    // The cause is only used when there is no peer client to take the offer.
                    String param = intent.getStringExtra("STREAM_OFFER_PARAM");
                    final SessionDescription remoteDescription = new SessionDescription(SessionDescription.Type.OFFER, param);
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    message = DialogUtils.describeCause(causeCode);
                    // Handle remote description
                    if (peerClient == null)
                    {
                        Logger.error("CameraStreamActivity", "Received remote description for non-initialized peerconnection");
                        showError(message);
                    }
                    else
                    {
                        runOnUiThread(() -> applyRemoteOffer(remoteDescription));
                    }
                    break;
                }
                case "ICE_CANDIDATE":
                {
                    String candidateId = intent.getStringExtra("ICE_CANDIDATE_ID");
                    // A missing label reads as 0.
                    int candidateLabel = intent.getIntExtra("ICE_CANDIDATE_LABEL", 0);
                    String candidateSdp = intent.getStringExtra("ICE_CANDIDATE_CANDIDATE");
                    final IceCandidate candidate = new IceCandidate(candidateId, candidateLabel, candidateSdp);
                    if (peerClient != null)
                    {
                        runOnUiThread(() -> applyRemoteCandidate(candidate));
                    }
                    message = "ICE_CANDIDATE";
                    Logger.debug("CameraStreamActivity", message);
                    break;
                }
                case "PICTURE":
                {
                    // Stopping the wait timer also enables the shutter again, whether the picture
                    // succeeded or failed.
                    stopWaitTimer();
                    hideLoading();
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    cause = DialogUtils.describeCause(causeCode);
                    if (causeCode == 0)
                    {
                        Logger.debug("CameraStreamActivity", "PICTURE");
                        final MediaInfo mediaInfo = intent.getParcelableExtra("MEDIA_INFO");
                        Objects.requireNonNull(mediaInfo);
                        Logger.debug("CameraStreamActivity", "mDualModeRawJpg " + viewModel.dualModeRawJpg.getValue()
                                + " Filename: " + mediaInfo.getFileName());

                        // in dual RAW/JPG mode the DNG item is not previewed
                        if (viewModel.dualModeRawJpg.getValue() && mediaInfo.getFileName().toLowerCase().endsWith("dng")){
                            return;
                        }

                        // The new item replaces the old one, whose file onShutterPhoto already
                        // deleted, and its thumbnail becomes the preview button image.
                        setMediaInfo(mediaInfo);
                        processThumbnail(mediaInfo.getFile());

                    }
                    else
                    {
                        Logger.debug("CameraStreamActivity", "PICTURE fail with reason: " + cause);
                        showErrorForMode(cause, ShootingMode.IMAGE);
                    }
                    break;
                }
                case "START_VIDEO":
                // The reply to this app's start and the camera's own start indication both set up
                // the recording display the same way.
                case "START_VIDEO_IND":
                    stopWaitTimer();
                    onVideoStarted(intent);
                    break;
                case "STOP_VIDEO":
                {
                    // Timeout and recording state are cleared first, for success and failure
                    // alike.
                    stopWaitTimer();
                    if (timerLayout != null)
                    {
                        timerLayout.clearAnimation();
                        timerLayout.setVisibility(View.GONE);
                    }
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    cause = DialogUtils.describeCause(causeCode);
                    shutterButton.clearColorFilter();
                    shutterButton.setImageResource(R.drawable.record);
                    onRecordingStopped();

                    if (causeCode != 0)
                    {
                        Logger.debug("CameraStreamActivity", "STOP_VIDEO fail with reason: " + cause);

                        // With cause 6 or 12 the camera still returns a media item, so its
                        // thumbnail is shown before the error.
                        if (causeCode == 6 || causeCode == 12)
                        {
                            MediaInfo stoppedMedia = intent.getParcelableExtra("MEDIA_INFO");
                            Objects.requireNonNull(stoppedMedia);
                            setMediaInfo(stoppedMedia);
                            processThumbnail(mediaInfo.getFile());
                        }

                        showErrorForMode(cause, ShootingMode.VIDEO);
                    }
                    else
                    {
                        Logger.debug("CameraStreamActivity", "STOP_VIDEO");

                        MediaInfo stoppedMedia = intent.getParcelableExtra("MEDIA_INFO");
                        Objects.requireNonNull(stoppedMedia);
                        setMediaInfo(stoppedMedia);
                        processThumbnail(mediaInfo.getFile());
                    }
                    break;
                }
                case "BATTERY_IND":
                {
                    // Shown only when critical or charging, with the matching icon. Example: level
                    // 15, critical and not charging, shows 15 and the unit with the low-battery
                    // icon. Otherwise only the text is hidden, not indicatorsLayout.
                    int level = intent.getIntExtra("BATTERY_STATE", 0);
                    boolean critical = intent.getBooleanExtra("CRITICAL", false);
                    boolean isCharging = intent.getBooleanExtra("BATTERY_CHARGING", false);

                    if (critical || isCharging)
                    {
                        String batteryUnit = getString(R.string.batteryUnit);
                        String levelText = level + batteryUnit;
                        int resourceId = isCharging ? R.drawable.o_battery_charging : R.drawable.o_battery_low;
                        batteryText.setCompoundDrawablesRelativeWithIntrinsicBounds(resourceId, 0, 0, 0);
                        batteryText.setText(levelText);
                        indicatorsLayout.setVisibility(View.VISIBLE);
                        batteryText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        batteryText.setVisibility(View.GONE);
                    }
                    message = "BATTERY_IND: " + level;
                    Logger.debug("CameraStreamActivity", message);
                    break;
                }
                case "MEMORY_IND":
                {
                    // The remaining time is shown through the memoryMark string only while
                    // critical.
                    String remainderTime = intent.getStringExtra("MEMORY_STATE");
                    boolean isCriticalTime = intent.getBooleanExtra("CRITICAL", false);

                    if (isCriticalTime)
                    {
                        memoryText.setText(getString(R.string.memoryMark, remainderTime));
                        indicatorsLayout.setVisibility(View.VISIBLE);
                        memoryText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        memoryText.setVisibility(View.GONE);
                    }
                    message = "MEMORY_IND: " + remainderTime;
                    Logger.debug("CameraStreamActivity", message);
                    break;
                }
                case "FOCUS_FAILED":
                    // Only logged; the focus frame keeps its last state.
                    causeCode = intent.getIntExtra("CAUSE_CODE", -1);
                    cause = DialogUtils.describeCause(causeCode);
                    message = "Focus resp failed " + cause;
                    Logger.debug("CameraStreamActivity", message);
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Any connectivity change without Wi-Fi shows the Wi-Fi-lost error.
                    if (!WifiUtils.isWifiConnected(context))
                    {
                        Logger.debug("CameraStreamActivity", "Network lost");
                        showError("WIFI_LOST");
                    }
                    break;
                case "CAMERA_SET_TO_FOREGROUND":
                    // A camera app that leaves the foreground closes this screen unless a download
                    // is still running; the download listener checks again when that download
                    // ends.
                    cameraAppInForeground = intent.getBooleanExtra("EXTRA_CAMERA_APP_IN_FOREGROUND", false);
                    Logger.debug("CameraStreamActivity", "CAMERA_SET_TO_FOREGROUND " + cameraAppInForeground);
                    finishIfCameraAppInBackground();
                    break;
            }
        }
    };

    /**
     * Resets the display to 00:00:00 recorded and 00:15:00 left, the 900-second default that
     * getMaxVideoTime also uses.
     */
    private void onRecordingStopped()
    {
        recording = false;
        if (recordTimer != null)
        {
            recordTimer.cancel();
        }
        updateTimeDisplay(0, 900);
    }

    private int getRecordedTime(Intent intent)
    {
        return intent.getIntExtra("RECORDED_TIME", 0);
    }

    private String getApertureValue(Intent intent)
    {
        final String value = intent.getStringExtra("APERTURE_VALUE");
        // Formatting goes through CameraParams; callers skip empty results so the label keeps its
        // last value.
        return CameraParams.formatAperture(this, value);
    }

    private String getIsoValue(Intent intent)
    {
        final String value = intent.getStringExtra("ISO_VALUE");
        return CameraParams.formatIso(this, value);
    }

    private String getShutterSpeedValue(Intent intent)
    {
        final String value = intent.getStringExtra("SHUTTER_SPEED_VALUE");
        return CameraParams.formatShutterSpeed(this, value);
    }

    /**
     * JUMPCUT makes the system switch orientation without its own rotation animation.
     */
    private void setFullscreenRotation()
    {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
        window.setAttributes(attributes);
    }

    /**
     * Starting a video only sends the request and waits for START_VIDEO to switch the icon and
     * timer. Stopping plays the stop sound, shows the spinner, disables the shutter and deletes
     * the previous item's file. Both paths start the 75-second wait unless no service is bound.
     */
    private void onShutterPressed()
    {
        if (!recording)
        {
            if (isDownloading())
            {
                Logger.debug("CameraStreamActivity", "Download ongoing -> prevent video recording");
                showErrorForMode("CAUSE_DOWNLOAD_ONGOING", ShootingMode.VIDEO);
                return;
            }

            if (tcpService == null)
            {
                return;
            }
            tcpService.sendStartVideo();
        }
        else
        {
            playSound(MediaActionSound.STOP_VIDEO_RECORDING);
            if (tcpService == null)
            {
                return;
            }
            tcpService.sendStopVideo();
            showLoading(false, 0);
            shutterButton.setEnabled(false);

            previewButton.setVisibility(View.GONE);
            if (mediaInfo != null)
            {
                FileUtils.deleteFile(mediaInfo.getFile());
                mediaInfo = null;
            }
        }
        startWaitTimer();
    }

    /**
     * @return whether a picture was requested from the camera
     */
    private boolean onShutterPhoto()
    {
        // Returns false without side effects when no service is bound or selectedModeT is 1.
        // Otherwise it removes the previous item, sends the request and shows the spinner, and the
        // caller starts the wait timer.
        if (tcpService == null)
        {
            return false;
        }
        if (selectedModeT == 1)
        {
            Logger.debug("CameraStreamActivity", "Camera in not supported mode.");
            return false;
        }

        previewButton.setVisibility(View.GONE);
        if (mediaInfo != null)
        {
            FileUtils.deleteFile(mediaInfo.getFile());
            mediaInfo = null;
        }
        Logger.debug("CameraStreamActivity", "Focus on position:  " + "X=" + focusX + " Y=" + focusY);
        tcpService.sendTakePicture();

        playSound(MediaActionSound.SHUTTER_CLICK);
        showLoading(false, 0);
        return true;
    }

    private void playSound(int sound)
    {
        // Sounds play only in normal ringer mode, so silent and vibrate stay quiet.
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
        {
            // One player is kept for the screen and released in onDestroy.
            if (actionSound == null)
            {
                actionSound = new MediaActionSound();
            }
            actionSound.play(sound);
        }
    }

    /**
     * Seconds become a Date in milliseconds and print through the GMT formatter as durations.
     * Example: 75 prints 00:01:15 and 900 prints 00:15:00. Layouts without the timer texts are
     * skipped.
     */
    private void updateTimeDisplay(int recordedTime, int timeLeft)
    {
        if (capturedTimeText != null && timeLeftText != null)
        {
            capturedTimeText.setText(timeFormat.format(new Date(recordedTime * 1000L)));
            timeLeftText.setText(timeFormat.format(new Date(timeLeft * 1000L)));
        }
    }

    /**
     * No item means no preview. While a download runs, the preview is allowed only if no active
     * URL is known or the active URL's text equals the item's name.
     */
    private boolean isPreviewAvailable()
    {
        if (mediaInfo == null)
        {
            return false;
        }

        if (isDownloading())
        {
            String fileName = mediaInfo.getName();
            String currentUrlName = getCurrentPreviewUrl();
            if (currentUrlName != null && !currentUrlName.equals(fileName))
            {
                // current session downloading is not linked to the displayed preview
                Logger.debug("CameraStreamActivity", "Preview not available: media=" + fileName + ", downloading=" + currentUrlName);
                return false;
            }
        }
        return true;
    }

    /**
     * Reports false while no service is bound, so checks that depend on downloads then let the
     * action go ahead.
     */
    private boolean isDownloading()
    {
        return tcpService != null && tcpService.getDownloadManager().hasActiveDownloads();
    }

    /**
     * Null when no service is bound or no download is active.
     */
    private String getCurrentPreviewUrl()
    {
        if (tcpService != null)
        {
            URL url = tcpService.getDownloadManager().findActiveUrl();
            if (url != null)
            {
                return url.toString();
            }
        }
        return null;
    }

    /**
     * Clears the spinner first. The thumbnail arrives later in onThumbnail, and if the loader
     * won't start at all the preview button is hidden at once.
     */
    private void processThumbnail(File file)
    {
        hideLoading();
        if (thumbnailLoader.requestThumbnail(file))
        {
            Logger.debug("CameraStreamActivity", "Process thumbnail: " + file.getAbsolutePath());
        }
        else
        {
            Logger.warn("CameraStreamActivity", "Failed to start processing thumbnail: " + file.getAbsolutePath());
            previewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes peer connection.
     */
    private void closePeerConnection()
    {
        // The client is nulled after close, so later callbacks and messages treat it as gone, and
        // the renderer is released even without a client. Failures are logged and rethrown to the
        // caller.
        try
        {
            if (peerClient != null)
            {
                Logger.debug("CameraStreamActivity", "Close peer connection client");

                peerClient.close();
                peerClient = null;
            }
            releaseRenderer();
        }
        catch (Exception e)
        {
            Logger.error("CameraStreamActivity", "Failed to disconnect: ", e);
            throw e;
        }
    }

    /**
     * Only an initialized renderer is cleared and released; the field is nulled either way, so
     * getRendererSize and applyFocusState see no renderer until findViews runs again.
     */
    private void releaseRenderer()
    {
        // close the video renderer
        if (videoRenderer != null)
        {
            Logger.debug("CameraStreamActivity", "Close renderer");
            if (videoRenderer.isInitialized())
            {
                videoRenderer.clearImage();
                videoRenderer.release();
            }
            videoRenderer = null;
        }
    }

    private void recycleBitmaps()
    {
        // Called from onDestroy, after which no view shows these bitmaps.
        if (thumbnail != null)
        {
            thumbnail.recycle();
            thumbnail = null;
        }

        if (blurBitmap != null)
        {
            blurBitmap.recycle();
        }
    }

    private void setMediaInfo(MediaInfo mediaInfo)
    {
        this.mediaInfo = mediaInfo;
    }

    /* Preview bitmap and background section */
    @Override
    public void onThumbnail(Bitmap bitmap)
    {
        // The new bitmap goes on the button before the old one is recycled, so the button never
        // draws a recycled bitmap. A null result hides the button and still recycles the old
        // bitmap.
        if (bitmap != null)
        {
            Logger.debug("CameraStreamActivity", "Update thumbnail");

            previewButton.setImageBitmap(bitmap);
            previewButton.setVisibility(View.VISIBLE);
        }
        else
        {
            Logger.warn("CameraStreamActivity", "Failed to process thumbnail");

            previewButton.setImageResource(android.R.color.transparent);
            previewButton.setVisibility(View.GONE);
        }

        if (thumbnail != null)
        {
            thumbnail.recycle();
        }
        thumbnail = bitmap;
    }

    private void setBlurredBitmap(Bitmap bitmap)
    {
        // A null bitmap leaves any earlier background in place.
        if (bitmap != null)
        {
            blurBitmap = bitmap;
            showBlurredBackground(blurBitmap);
        }
        else
        {
            Logger.debug("CameraStreamActivity", "Bitmap is null");
        }
    }

    private void showBlurredBackground(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            ImageView noCameraBackground = findViewById(R.id.blurImage);

            // The blur runs asynchronously into the view with radius 11 and sampling 1, reading
            // from the blurBitmap field.
            Blur.with(this).async().radius(11).sampling(1 /* scale */).from(blurBitmap).into(noCameraBackground);
            noCameraBackground.setVisibility(View.VISIBLE);
        }
    }

    private void startOrientationChange(final ScreenOrientation orientation)
    {
        // Ignored while another rotation waits for onConfigurationChanged, and when the screen
        // already has that orientation. The orientation request runs as the fade-out starts, so
        // the rebuild follows while the overlays fade.
        if (!orientationChanging)
        {
            if (orientation != getOrientation())
            {
                orientationChanging = true;
                // The overlays fade out while the new orientation is requested, and
                // onContentViewUpdated fades them in after the rebuild.
                new AnimatorSetBuilder()
                        .animateFloat("alpha", 1, 0, paramsLayout, indicatorsLayout, noCameraView, timerLayout) // hide views
                        .withStartAction(() -> applyRequestedOrientation(orientation))
                        .build()
                        .start();
            }
        }
        else
        {
            Logger.debug("CameraStreamActivity", "startOrientationChange(" + orientation + ") ignored, previous change not done yet");
        }
    }

    private void applyRequestedOrientation(ScreenOrientation orientation)
    {
        // Fixes the screen to the camera's orientation, so the device sensor no longer rotates
        // this activity.
        setRequestedOrientation(
                orientation == ScreenOrientation.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void showError(String cause)
    {
        // Shown with no action and no mode.
        showErrorFragment(cause, /* action= */ null, /* streamMode= */ null);
    }

    private void showErrorForMode(String cause, ShootingMode streamMode)
    {
        showErrorFragment(cause, /* action= */ null, streamMode);
    }

    /**
     * Show error message.
     *
     * @param cause    error cause
     * @param action   failed action, may be null
     * @param mode     the active camera mode (photo/video)
     */
    private void showErrorFragment(String cause, String action, ShootingMode mode)
    {
        // Shows at most one error dialog at a time, skips a null cause, and skips once state is
        // saved, when showing would fail. For connection errors the last frame is blurred behind
        // the dialog and the controls are hidden, leaving the no-camera view.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!DialogUtils.isDialogShowing(this, "error")
                && cause != null && !fragmentManager.isStateSaved())
        {
            DialogFragment newFragment = new ErrorDialogHelper.Builder(getResources())
                    .setRequestKey(CameraStreamActivity.ERROR_REQUEST_KEY)
                    .setErrorCause(cause)
                    .setErrorAction(action)
                    .setMediaType(mode)
                    .build();

            if (ConnectionErrors.isConnectionError(cause))
            {
                setBlurredBitmap(companion.loadLastFrame());
                newFragment.show(fragmentManager, "error");
                noCameraView.setVisibility(View.VISIBLE);
                if (timerLayout != null)
                {
                    timerLayout.setVisibility(View.GONE);
                }
                shutterButton.setVisibility(View.GONE);
                exposureSeekBar.setVisibility(View.GONE);
                exposureLayout.clearAnimation();
                exposureLayout.setVisibility(View.GONE);
                exposureButton.setBackgroundResource(0);
                focusPointView.setVisibility(View.GONE);
            }
            else
            {
                newFragment.show(fragmentManager, "error");
            }
        }
    }

    /**
     * Each call cancels a pending hide first, so an older timer can't cut the new spinner short.
     * Example: showLoading(true, 2000) shows the black screen and spinner for 2 seconds, while
     * showLoading(false, 0) keeps the live video visible until hideLoading runs.
     */
    private void showLoading(final boolean showBlack, int autoHideMillis)
    {
        if (focusPointView != null)
        {
            focusPointView.setVisibility(View.GONE);
        }
        handler.removeCallbacks(hideLoadingRunnable);
        progressSpinner.setVisibility(View.VISIBLE);
        blackScreen.setVisibility(showBlack ? View.VISIBLE : View.GONE);

        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        loadingAnim.setFillAfter(true); // Needed to keep the result of the animation
        loadingAnim.setInterpolator(new LinearInterpolator());
        progressSpinner.startAnimation(loadingAnim);

        if (autoHideMillis > 0)
        {
            scheduleHideLoading(autoHideMillis);
        }
    }

    private void hideLoading()
    {
        // Posts hideLoadingRunnable with no delay, so the spinner and black screen are removed on the
        // next loop pass.
        scheduleHideLoading(0);
    }

    /**
     * Removing first keeps only one pending hide, with the latest delay.
     */
    private void scheduleHideLoading(int delay)
    {
        handler.removeCallbacks(hideLoadingRunnable);
        handler.postDelayed(hideLoadingRunnable, delay);
    }

    private void unregisterDownloadListener()
    {
        // Removal needs the service; while it is missing the flag stays true, and
        // registerDownloadListener won't add a second copy.
        if (listeningDownloads && tcpService != null)
        {
            tcpService.getDownloadManager().removeListener(downloadListener);
            listeningDownloads = false;
        }
    }

    private void unregisterMessageReceiver()
    {
        if (receiverRegistered)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Posting again replaces any running timeout, so each new request gets the full 75 seconds.
     */
    private void startWaitTimer() // in case of image or video
    {
        Logger.debug("CameraStreamActivity", "startWaitTimerForImageOrVideoResponse");
        handler.removeCallbacks(waitTimeoutRunnable);
        handler.postDelayed(waitTimeoutRunnable, 75000L);
    }

    private void registerDownloadListener()
    {
        // Runs from onStart and again from onServiceConnected, since the service may not be bound
        // yet in onStart; the flag keeps the listener single.
        if (!listeningDownloads && tcpService != null)
        {
            tcpService.getDownloadManager().addListener(downloadListener);
            listeningDownloads = true;
        }
    }

    /**
     * Handles the START_VIDEO and START_VIDEO_IND responses.
     *
     * @param intent message containing recording parameters like duration etc.
     */
    private void onVideoStarted(Intent intent)
    {
        // On success the icon switches to stop, the timer row shows and counting starts from the
        // reported time. Example: RECORDED_TIME 120 with no reported maximum gives 900 - 120 = 780
        // seconds left, while any reported maximum other than 900 is used unchanged. The start
        // sound plays only for a fresh recording.
        final int causeCode = intent.getIntExtra("CAUSE_CODE", -1);
        final String cause = DialogUtils.describeCause(causeCode);

        shutterButton.clearColorFilter();
        if (causeCode == 0)
        {
            Logger.debug("CameraStreamActivity", "Video started: " + intent.getAction());

            shutterButton.setImageResource(R.drawable.remotecontrol_button_shutterkey_stop);

            if (timerLayout != null)
            {
                timerLayout.setVisibility(View.VISIBLE);
            }
            int maxTime = getMaxVideoTime(intent);
            int recordedTime = getRecordedTime(intent);

            if (recordedTime > 0 && maxTime == 900 && recordedTime < maxTime
                )
            {
                maxTime -= recordedTime;
            }

            if (!recording && recordedTime == 0)
            {
                playSound(MediaActionSound.START_VIDEO_RECORDING);
            }
            startRecordingTimer(recordedTime, maxTime);
        }
        else
        {
            Logger.warn("CameraStreamActivity", intent.getAction() + " fail with reason: " + cause);

            showErrorForMode(cause, ShootingMode.VIDEO);
        }
    }

    private int getMaxVideoTime(Intent intent)
    {
        // Defaults to 900 seconds when the camera sends no limit.
        return intent.getIntExtra("MAX_TIME_LEFT_FOR_VIDEO_REC", 900);
    }

    // Start Video recording mode
    private void startRecordingTimer(int recordedTime, final int timeLeft)
    {
        // Shows the start values at once; SecondsCountDownTimer then passes recorded and remaining
        // seconds to updateTimeDisplay.
        recording = true;
        if (recordTimer != null)
        {
            recordTimer.cancel();
        }
        updateTimeDisplay(recordedTime, timeLeft);
        recordTimer = new SecondsCountDownTimer((recorded, left) -> updateTimeDisplay(recorded, left),
                recordedTime, timeLeft).start();
    }

    private void stopWaitTimer() // in case of image or video
    {
        // Also enables the shutter that onShutterTouch or onShutterPressed disabled.
        Logger.debug("CameraStreamActivity", "stopWaitTimerForImageOrVideoResponse");
        handler.removeCallbacks(waitTimeoutRunnable);
        shutterButton.setEnabled(true);
    }

    private void initTimeFormat()
    {
        // GMT keeps the local time zone offset out of the durations; HH shows at most 23 hours.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        updateTimeDisplay(0, 900);
    }

    private void updateButtons()
    {
        // Click listeners are attached again to the current views on every call. The preview
        // button shows only for a local item whose thumbnail is loaded.
        Logger.debug("CameraStreamActivity", "update buttons");

        setupPreviewClick();
        setupExposureClick();
        setupCloseClick();

        if (mediaInfo != null && !mediaInfo.isRemote() && thumbnail != null)
        {
            previewButton.setImageBitmap(thumbnail);
            previewButton.setVisibility(View.VISIBLE);
        }
        else
        {
            previewButton.setVisibility(View.GONE);
        }
    }

    private void finishIfCameraAppInBackground()
    {
        if (shouldFinish())
        {
            finish();
        }
    }

    /**
     * Closing needs both: the camera app is not in front and no download is active.
     */
    private boolean shouldFinish()
    {
        return !cameraAppInForeground && !isDownloading();
    }

    private void updateShutterIcon()
    {
        // VIDEO mode shows stop while recording and record otherwise; IMAGE always shows the
        // shutter key.
        ShootingMode mode = remoteControlViewModel.requireStreamMode();
        Logger.debug("CameraStreamActivity", "MODE IS: " + mode);
        switch (mode)
        {
            case IMAGE:
                shutterButton.setImageResource(R.drawable.remotecontrol_button_shutterkey);
                break;
            case VIDEO:
                shutterButton.setImageResource(recording ? R.drawable.remotecontrol_button_shutterkey_stop : R.drawable.record);
                break;
            default:
                throw new IllegalStateException("Unknown mode: " + mode);
        }

    }

    // set focus frame and point visibility and position
    private void applyFocusState(String xPos, String yPos, String boxWidth, String boxHeight, String focusState)
    {
        // Needs all four numbers, a renderer and a state other than NONE; otherwise the frame is
        // hidden and focusVisible becomes false. The parsed values replace the stored focus centre
        // and box before the frame is shown and placed.
        CheckState state = CheckState.parse(focusState);
        if (state != CheckState.NONE && videoRenderer != null && !TextUtils.isEmpty(xPos) && !TextUtils.isEmpty(yPos) && !TextUtils.isEmpty(boxWidth)
                && !TextUtils.isEmpty(boxHeight))
        {
            Logger.debug("CameraStreamActivity", "Focus state: " + state);
            Logger.debug("CameraStreamActivity", "Focus X: " + xPos);
            Logger.debug("CameraStreamActivity", "Focus Y: " + yPos);
            // focus is given relative to the streaming video
            focusX = Float.parseFloat(xPos);
            focusY = Float.parseFloat(yPos);

            // box
            focusWidth = Float.parseFloat(boxWidth);
            focusHeight = Float.parseFloat(boxHeight);

            focusPointView.setState(state);
            focusVisible = true;
            updateFocusPointVisibility();
            updateFocusPointPosition();
        }
        else
        {
            focusVisible = false;
            focusPointView.setVisibility(View.GONE);
        }
    }

    private static int getLayoutId(ScreenOrientation orientation, ShootingMode mode)
    {
        // Anything but PORTRAIT uses a landscape layout, and anything but VIDEO an image layout.
        if (orientation == ScreenOrientation.PORTRAIT)
        {
            return mode == ShootingMode.VIDEO ? R.layout.activity_camera_stream_video_port : R.layout.activity_camera_stream_image_port;
        }
        return mode == ShootingMode.VIDEO ? R.layout.activity_camera_stream_video_land : R.layout.activity_camera_stream_image_land;
    }

    private static ShootingMode modeForLayout(int layoutId)
    {
        // Returns null for 0, the value before the first inflation.
        switch (layoutId)
        {
            case R.layout.activity_camera_stream_image_land:
            case R.layout.activity_camera_stream_image_port:
                return ShootingMode.IMAGE;
            case R.layout.activity_camera_stream_video_land:
            case R.layout.activity_camera_stream_video_port:
                return ShootingMode.VIDEO;
            default:
                return null;
        }
    }

    private final ServiceConnection tcpServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The download listener is added here because onStart may have run before the bind
            // finished. If TCP is already connected, a connected peer only needs fresh parameters
            // and otherwise the handshake starts with HELLO; without a connection nothing is sent
            // here, and TCP_CLIENT_CONNECTION sends HELLO when it reports one.
            Logger.debug("CameraStreamActivity", "onServiceConnected");
            TcpClientService.LocalBinder binder = (TcpClientService.LocalBinder) service;
            tcpService = binder.getService();
            serviceBound = true;
            registerDownloadListener();
            if (tcpService.isConnected())
            {
                if (peerClient != null && peerClient.isConnected()){
                    tcpService.sendListCameraParams();
                }else{
                    tcpService.sendHello();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            Logger.debug("CameraStreamActivity", "onServiceDisconnected");
            // The download listener is removed while tcpService is still set, since
            // unregisterDownloadListener needs it.
            unregisterDownloadListener();
            tcpService = null;
            serviceBound = false;
        }
    };

    /**
     * Called when the pairing with the camera is lost.
     */
    @Override
    public void onUnpaired()
    {
        // Ignored while finishing. With PreviewActivity open the screen just finishes instead of
        // placing a dialog behind it; otherwise the connection-lost dialog is shown.
        if (isFinishing())
        {
            return;
        }

        if (awaitingActivityResult)
        {
            Logger.debug("CameraStreamActivity", "NSD pairing lost -> finish");
            finish();
        }
        else
        {
            Logger.debug("CameraStreamActivity", "NSD pairing lost -> show dialog");
            showError("CONNECTION_LOST");
        }
    }
}
