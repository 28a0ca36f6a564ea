/*
 * Resolves data binding lookups for 47 layouts. A static table maps each layout resource id to an
 * ordinal from 1 to 47. layoutNames and the switch in getDataBinder both index by that same
 * ordinal, so all three must stay aligned. getDataBinder turns a resource id into an ordinal,
 * checks the root view's tag against "layout/<name>_0" and constructs the matching binding.
 * getLayoutId runs the reverse path, from tag to resource id. convertBrIdToString reads variable
 * names by id, and collectDependencies names the one further mapper.
 */
package de.melledor.cop.zx1companion;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.FragmentHotspotFirstStepBinding;
import app.databinding.LayoutStatusStackBluetoothBinding;
import app.databinding.ActivityAboutBinding;
import app.databinding.FragmentHotspotSecondStepBindingImpl;
import app.databinding.LayoutCameraConnectionBindingImpl;
import app.databinding.ActivityCameraStreamImageLandBindingImpl;
import app.databinding.ActivityCameraStreamImagePortBindingImpl;
import app.databinding.LayoutStatusStackGeotaggingBindingImpl;
import app.databinding.FragmentHotspotThirdStepBindingImpl;
import app.databinding.LayoutExposureCompensationImageLandBindingImpl;
import app.databinding.LayoutStatusStackLocationBindingImpl;
import app.databinding.FragmentLocationFirstStepBindingImpl;
import app.databinding.LayoutExposureCompensationImagePortBindingImpl;
import app.databinding.LayoutStatusStackRemoteControlBindingImpl;
import app.databinding.ActivityCameraStreamVideoLandBindingImpl;
import app.databinding.FragmentLocationSecondStepBindingImpl;
import app.databinding.LayoutExposureCompensationVideoBindingImpl;
import app.databinding.LayoutToggleButtonGeotaggingBindingImpl;
import app.databinding.ActivityCameraStreamVideoPortBindingImpl;
import app.databinding.FragmentSameWifiFirstStepBindingImpl;
import app.databinding.LayoutHeaderBindingImpl;
import app.databinding.LayoutToggleButtonHotspotBindingImpl;
import app.databinding.ActivityConnectionSetupBinding;
import app.databinding.FragmentSameWifiSecondStepBindingImpl;
import app.databinding.LayoutHomeButtonGroupBindingImpl;
import app.databinding.LayoutToggleButtonWifiBindingImpl;
import app.databinding.ActivityHomeScreenBindingImpl;
import app.databinding.LayoutBodyHotspotFirstStepBindingImpl;
import app.databinding.LayoutHomeStatusGroupBindingImpl;
import app.databinding.WifiConnectivityBindingImpl;
import app.databinding.PairedWifiListBindingImpl;
import app.databinding.LayoutBodyHotspotSecondStepBindingImpl;
import app.databinding.InfoTextBinding;
import app.databinding.WebViewBinding;
import app.databinding.PairingBinding;
import app.databinding.LayoutParamsBindingImpl;
import app.databinding.CustomSeekBarHorizontalBindingImpl;
import app.databinding.LayoutBodyLocationFirstStepBindingImpl;
import app.databinding.LayoutSetupGeotaggingGroupBindingImpl;
import app.databinding.CustomSeekBarVerticalBindingImpl;
import app.databinding.LayoutBodyLocationSecondStepBindingImpl;
import app.databinding.LayoutSetupRemoteControlGroupBindingImpl;
import app.databinding.FragmentConnectionHelpBindingImpl;
import app.databinding.LayoutBodySameWifiFirstStepBinding;
import app.databinding.LayoutStatusRowBinding;
import app.databinding.FragmentHelpMainBinding;

/**
 * Maps a layout resource id and its root view to the binding class for that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are layout resource ids and values are the ordinals 1 to 47. The capacity 47 equals the
     * number of puts below. A missing key reads back as 0, which getDataBinder treats as an
     * unknown layout.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(47);

    static {
        // Ordinal 1 here must match layoutNames[1] and case 1 in getDataBinder. Adding a layout
        // therefore needs a put, a layoutNames entry at the same index and a case.
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_about, 1);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_camera_stream_image_land, 2);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_camera_stream_image_port, 3);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_camera_stream_video_land, 4);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_camera_stream_video_port, 5);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_connection_setup, 6);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_home_screen, 7);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_paired, 8);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.activity_web_view, 9);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.custom_seek_bar_horizontal, 10);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.custom_seek_bar_vertical, 11);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_connection_help, 12);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_help_main, 13);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_hotspot_first_step, 14);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_hotspot_second_step, 15);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_hotspot_third_step, 16);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_location_first_step, 17);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_location_second_step, 18);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_same_wifi_first_step, 19);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_same_wifi_second_step, 20);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_hotspot_first_step, 21);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_hotspot_second_step, 22);
        // Ordinals 23 and 27 are distinct values, yet both of their cases construct
        // PairingBinding, so one binding class serves two layouts.
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_hotspot_third_step, 23);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_location_first_step, 24);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_location_second_step, 25);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_same_wifi_first_step, 26);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_body_same_wifi_second_step, 27);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_camera_connection, 28);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_exposure_compensation_image_land, 29);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_exposure_compensation_image_port, 30);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_exposure_compensation_video, 31);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_header, 32);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_home_button_group, 33);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_home_status_group, 34);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_info_row, 35);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_params, 36);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_setup_geotagging_group, 37);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_setup_remote_control_group, 38);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_status_row, 39);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_status_stack_bluetooth, 40);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_status_stack_geotagging, 41);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_status_stack_location, 42);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_status_stack_remote_control, 43);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_toggle_button_geotagging, 44);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_toggle_button_hotspot, 45);
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_toggle_button_wifi, 46);
        // The last ordinal, 47, equals layoutNames.length - 1, which bounds the loop in
        // getLayoutId.
        layoutIds.put(de.melledor.cop.zx1companion.googleplay.R.layout.layout_wifi_connectivity, 47);
    }

    /** The layout names by ordinal, as the root tags "layout/<name>_0" carry them. */
    private static final String[] layoutNames = {null,
            "activity_about", "activity_camera_stream_image_land", "activity_camera_stream_image_port",
            "activity_camera_stream_video_land", "activity_camera_stream_video_port",
            "activity_connection_setup", "activity_home_screen", "activity_paired", "activity_web_view",
            "custom_seek_bar_horizontal", "custom_seek_bar_vertical", "fragment_connection_help",
            "fragment_help_main", "fragment_hotspot_first_step", "fragment_hotspot_second_step",
            "fragment_hotspot_third_step", "fragment_location_first_step", "fragment_location_second_step",
            "fragment_same_wifi_first_step", "fragment_same_wifi_second_step",
            "layout_body_hotspot_first_step", "layout_body_hotspot_second_step",
            "layout_body_hotspot_third_step", "layout_body_location_first_step",
            "layout_body_location_second_step", "layout_body_same_wifi_first_step",
            "layout_body_same_wifi_second_step", "layout_camera_connection",
            "layout_exposure_compensation_image_land", "layout_exposure_compensation_image_port",
            "layout_exposure_compensation_video", "layout_header", "layout_home_button_group",
            "layout_home_status_group", "layout_info_row", "layout_params", "layout_setup_geotagging_group",
            "layout_setup_remote_control_group", "layout_status_row", "layout_status_stack_bluetooth",
            "layout_status_stack_geotagging", "layout_status_stack_location",
            "layout_status_stack_remote_control", "layout_toggle_button_geotagging",
            "layout_toggle_button_hotspot", "layout_toggle_button_wifi", "layout_wifi_connectivity"};

    /** The variable names by BR id, as the bindings' setters notify them. */
    private static final String[] brNames = {"_all", "state", "toggleState", "viewModel", "connected",
            "toggleState", "enabledFlag", "visibleFlag", "primaryText", "secondaryText", "headerText",
            "detailText", "title", "isConnected", "state", "connectionState", "statusEnabled",
            "statusTitle", "viewModel", "wifiState", "isHotspot", "visible"};

    /**
     * Builds the expected tag for each ordinal in turn and, on the first match, maps the ordinal
     * back to its resource id. For "layout/layout_header_0" the loop stops at ordinal 32 and
     * returns the id stored for layout_header. A tag with another suffix, an unknown name or null
     * matches nothing and gives 0. Each call may build up to 47 strings.
     */
    @Override
    public int getLayoutId(String tag) {
        // Starts at 1 because index 0 of layoutNames is the null placeholder for the unused
        // ordinal 0.
        for (int ordinal = 1; ordinal < layoutNames.length; ordinal++) {
            if (("layout/" + layoutNames[ordinal] + "_0").equals(tag)) {
                // indexOfValue scans the values linearly and returns the first hit. Each ordinal
                // is stored once, so that hit is the one entry for this layout, and keyAt reads
                // its resource id.
                return layoutIds.keyAt(layoutIds.indexOfValue(ordinal));
            }
        }
        // Returned for any tag that names no layout in the table, including a null tag.
        return 0;
    }

    /**
     * Ids outside 0 to 21 give null instead of throwing. Names repeat at some ids: 2 and 5 both
     * give "toggleState", 1 and 14 both give "state", and 3 and 18 both give "viewModel". A name
     * therefore does not identify a single id.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < brNames.length ? brNames[localId] : null;
    }

    /**
     * Builds a new one-element list on each call, holding the androidx base adapters mapper as the
     * dependency of this mapper.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Works in three steps. First, the resource id becomes an ordinal; any id not in the table
     * gives 0 and ends in null. Second, a missing root tag throws. Third, the case for the ordinal
     * accepts only the exact tag "layout/<name>_0", and any other tag throws
     * IllegalArgumentException naming the layout and the received tag. For R.layout.layout_header
     * on a view tagged "layout/layout_header_0", the ordinal is 32 and a LayoutHeaderBindingImpl
     * is returned. The same view passed with R.layout.layout_params reaches case 36 and throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // R.layout.activity_about reads back 1 here, and an id that was never put reads back 0.
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only 1 to 47 are stored, so a non-positive result means the id is unknown and the method
        // falls through to return null.
        if(localizedLayoutId > 0) {
            // The cases expect this tag to be the string "layout/<name>_0" for the layout whose id
            // was passed.
            final Object tag = view.getTag();
            // The tag is checked before the switch, so a null tag throws for any known layout
            // before its name is compared.
            if(tag == null) {
                // This is a plain RuntimeException rather than IllegalArgumentException, so code
                // that catches only the wrong-tag case does not catch a missing tag.
                throw new RuntimeException("view must have a tag");
            }
            // Every stored ordinal, 1 to 47, has a case below, and each case either returns a
            // binding or throws.
            switch(localizedLayoutId) {
                // equals is called on the string literal, so a tag of another type, such as an
                // Integer, simply fails the comparison and reaches the throw.
                case  1:
                    if ("layout/activity_about_0".equals(tag)) {
                        return new ActivityAboutBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
                case  2:
                    // The landscape and portrait image layouts have separate ordinals, 2 and 3,
                    // each with its own tag and binding class.
                    if ("layout/activity_camera_stream_image_land_0".equals(tag)) {
                        return new ActivityCameraStreamImageLandBindingImpl(dataBindingComponent, view);
                    }
                    // A view tagged "layout/activity_camera_stream_image_port_0" but passed with
                    // the land layout id ends here, because each case accepts only its own name.
                    throw new IllegalArgumentException("The tag for activity_camera_stream_image_land is invalid. Received: " + tag);
                case  3:
                    if ("layout/activity_camera_stream_image_port_0".equals(tag)) {
                        return new ActivityCameraStreamImagePortBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera_stream_image_port is invalid. Received: " + tag);
                case  4:
                    if ("layout/activity_camera_stream_video_land_0".equals(tag)) {
                        return new ActivityCameraStreamVideoLandBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera_stream_video_land is invalid. Received: " + tag);
                case  5:
                    if ("layout/activity_camera_stream_video_port_0".equals(tag)) {
                        return new ActivityCameraStreamVideoPortBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera_stream_video_port is invalid. Received: " + tag);
                case  6:
                    if ("layout/activity_connection_setup_0".equals(tag)) {
                        // Some cases construct a class without the Impl suffix, as here. The
                        // mapper treats both kinds alike and needs only a constructor taking the
                        // component and the view.
                        return new ActivityConnectionSetupBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_connection_setup is invalid. Received: " + tag);
                case  7:
                    if ("layout/activity_home_screen_0".equals(tag)) {
                        return new ActivityHomeScreenBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home_screen is invalid. Received: " + tag);
                case  8:
                    if ("layout/activity_paired_0".equals(tag)) {
                        // activity_paired is bound by PairedWifiListBindingImpl, a class name that
                        // does not follow the layout name. Renaming either one means keeping this
                        // case in step.
                        return new PairedWifiListBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_paired is invalid. Received: " + tag);
                case  9:
                    if ("layout/activity_web_view_0".equals(tag)) {
                        // activity_web_view maps to WebViewBinding, without the Activity prefix
                        // that other activity layouts' classes carry here.
                        return new WebViewBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
                case  10:
                    if ("layout/custom_seek_bar_horizontal_0".equals(tag)) {
                        return new CustomSeekBarHorizontalBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for custom_seek_bar_horizontal is invalid. Received: " + tag);
                case  11:
                    if ("layout/custom_seek_bar_vertical_0".equals(tag)) {
                        return new CustomSeekBarVerticalBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for custom_seek_bar_vertical is invalid. Received: " + tag);
                case  12:
                    if ("layout/fragment_connection_help_0".equals(tag)) {
                        return new FragmentConnectionHelpBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_connection_help is invalid. Received: " + tag);
                case  13:
                    if ("layout/fragment_help_main_0".equals(tag)) {
                        return new FragmentHelpMainBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_help_main is invalid. Received: " + tag);
                case  14:
                    if ("layout/fragment_hotspot_first_step_0".equals(tag)) {
                        return new FragmentHotspotFirstStepBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_hotspot_first_step is invalid. Received: " + tag);
                case  15:
                    if ("layout/fragment_hotspot_second_step_0".equals(tag)) {
                        return new FragmentHotspotSecondStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_hotspot_second_step is invalid. Received: " + tag);
                case  16:
                    if ("layout/fragment_hotspot_third_step_0".equals(tag)) {
                        return new FragmentHotspotThirdStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_hotspot_third_step is invalid. Received: " + tag);
                case  17:
                    if ("layout/fragment_location_first_step_0".equals(tag)) {
                        return new FragmentLocationFirstStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_location_first_step is invalid. Received: " + tag);
                case  18:
                    if ("layout/fragment_location_second_step_0".equals(tag)) {
                        return new FragmentLocationSecondStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_location_second_step is invalid. Received: " + tag);
                case  19:
                    if ("layout/fragment_same_wifi_first_step_0".equals(tag)) {
                        return new FragmentSameWifiFirstStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_same_wifi_first_step is invalid. Received: " + tag);
                case  20:
                    if ("layout/fragment_same_wifi_second_step_0".equals(tag)) {
                        return new FragmentSameWifiSecondStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_same_wifi_second_step is invalid. Received: " + tag);
                case  21:
                    if ("layout/layout_body_hotspot_first_step_0".equals(tag)) {
                        return new LayoutBodyHotspotFirstStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_hotspot_first_step is invalid. Received: " + tag);
                case  22:
                    if ("layout/layout_body_hotspot_second_step_0".equals(tag)) {
                        return new LayoutBodyHotspotSecondStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_hotspot_second_step is invalid. Received: " + tag);
                case  23:
                    if ("layout/layout_body_hotspot_third_step_0".equals(tag)) {
                        // PairingBinding serves this layout and also
                        // layout_body_same_wifi_second_step in case 27, so a change to that class
                        // affects both layouts.
                        return new PairingBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_hotspot_third_step is invalid. Received: " + tag);
                case  24:
                    if ("layout/layout_body_location_first_step_0".equals(tag)) {
                        return new LayoutBodyLocationFirstStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_location_first_step is invalid. Received: " + tag);
                case  25:
                    if ("layout/layout_body_location_second_step_0".equals(tag)) {
                        return new LayoutBodyLocationSecondStepBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_location_second_step is invalid. Received: " + tag);
                case  26:
                    if ("layout/layout_body_same_wifi_first_step_0".equals(tag)) {
                        return new LayoutBodySameWifiFirstStepBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_same_wifi_first_step is invalid. Received: " + tag);
                case  27:
                    if ("layout/layout_body_same_wifi_second_step_0".equals(tag)) {
                        // Second use of PairingBinding, shared with case 23.
                        return new PairingBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_body_same_wifi_second_step is invalid. Received: " + tag);
                case  28:
                    if ("layout/layout_camera_connection_0".equals(tag)) {
                        return new LayoutCameraConnectionBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_camera_connection is invalid. Received: " + tag);
                case  29:
                    if ("layout/layout_exposure_compensation_image_land_0".equals(tag)) {
                        return new LayoutExposureCompensationImageLandBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_exposure_compensation_image_land is invalid. Received: " + tag);
                case  30:
                    if ("layout/layout_exposure_compensation_image_port_0".equals(tag)) {
                        return new LayoutExposureCompensationImagePortBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_exposure_compensation_image_port is invalid. Received: " + tag);
                case  31:
                    if ("layout/layout_exposure_compensation_video_0".equals(tag)) {
                        return new LayoutExposureCompensationVideoBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_exposure_compensation_video is invalid. Received: " + tag);
                case  32:
                    if ("layout/layout_header_0".equals(tag)) {
                        return new LayoutHeaderBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_header is invalid. Received: " + tag);
                case  33:
                    if ("layout/layout_home_button_group_0".equals(tag)) {
                        return new LayoutHomeButtonGroupBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_home_button_group is invalid. Received: " + tag);
                case  34:
                    if ("layout/layout_home_status_group_0".equals(tag)) {
                        return new LayoutHomeStatusGroupBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_home_status_group is invalid. Received: " + tag);
                case  35:
                    if ("layout/layout_info_row_0".equals(tag)) {
                        // layout_info_row is bound by InfoTextBinding, whose name does not follow
                        // the layout name.
                        return new InfoTextBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_info_row is invalid. Received: " + tag);
                case  36:
                    if ("layout/layout_params_0".equals(tag)) {
                        return new LayoutParamsBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_params is invalid. Received: " + tag);
                case  37:
                    if ("layout/layout_setup_geotagging_group_0".equals(tag)) {
                        return new LayoutSetupGeotaggingGroupBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_setup_geotagging_group is invalid. Received: " + tag);
                case  38:
                    if ("layout/layout_setup_remote_control_group_0".equals(tag)) {
                        return new LayoutSetupRemoteControlGroupBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_setup_remote_control_group is invalid. Received: " + tag);
                case  39:
                    if ("layout/layout_status_row_0".equals(tag)) {
                        return new LayoutStatusRowBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_status_row is invalid. Received: " + tag);
                case  40:
                    if ("layout/layout_status_stack_bluetooth_0".equals(tag)) {
                        return new LayoutStatusStackBluetoothBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_status_stack_bluetooth is invalid. Received: " + tag);
                case  41:
                    if ("layout/layout_status_stack_geotagging_0".equals(tag)) {
                        return new LayoutStatusStackGeotaggingBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_status_stack_geotagging is invalid. Received: " + tag);
                case  42:
                    if ("layout/layout_status_stack_location_0".equals(tag)) {
                        return new LayoutStatusStackLocationBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_status_stack_location is invalid. Received: " + tag);
                case  43:
                    if ("layout/layout_status_stack_remote_control_0".equals(tag)) {
                        return new LayoutStatusStackRemoteControlBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_status_stack_remote_control is invalid. Received: " + tag);
                case  44:
                    if ("layout/layout_toggle_button_geotagging_0".equals(tag)) {
                        return new LayoutToggleButtonGeotaggingBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toggle_button_geotagging is invalid. Received: " + tag);
                case  45:
                    if ("layout/layout_toggle_button_hotspot_0".equals(tag)) {
                        return new LayoutToggleButtonHotspotBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toggle_button_hotspot is invalid. Received: " + tag);
                case  46:
                    if ("layout/layout_toggle_button_wifi_0".equals(tag)) {
                        return new LayoutToggleButtonWifiBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toggle_button_wifi is invalid. Received: " + tag);
                case  47:
                    if ("layout/layout_wifi_connectivity_0".equals(tag)) {
                        // In the last case, layout_wifi_connectivity is bound by
                        // WifiConnectivityBindingImpl, a name without the layout_ prefix.
                        return new WifiConnectivityBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_wifi_connectivity is invalid. Received: " + tag);
            }
        }
        // Reached only for ids not in the table, because every known ordinal either returns a
        // binding or throws.
        return null;
    }

    // No layout is bound from multiple root views; only the tag check remains.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is read; the other views in the array are never inspected.
            // A tagged first view still ends in the null below, so this overload never returns a
            // binding.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
