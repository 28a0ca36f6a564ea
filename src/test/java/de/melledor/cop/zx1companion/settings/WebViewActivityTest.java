/*
 * Robolectric tests of WebViewActivity. The first test reaches the screen the way a user does: it
 * builds MenuActivity, clicks the list entry titled with the data protection notice string and
 * starts the intent that click produced. It then checks that the WebView loaded a page from the
 * app's assets that contains HTML, and that the back button finishes the screen. The second test
 * starts the screen with an extra that is not a URL and expects it to finish without loading
 * anything.
 */
package de.melledor.cop.zx1companion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The screens do not use the services they bind: they stay out of reach. */
    @Before
    public void servicesOutOfReach() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> service : new Class<?>[] {BleLocationService.class, NsdHelperService.class, FileTransferService.class}) {
            // Robolectric makes bindService return false for an unbindable component, so the
            // screens' bind calls start none of these services.
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
    }

    /** The intent the menu's "Data protection notice" entry starts. */
    private static Intent intentFromMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Runs the tasks the menu posted to the main looper during setup, so the list is filled
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = menu.findViewById(R.id.menuItemList);
        // Nothing lays the views out here, so the RecyclerView has no child rows until it is
        // measured and laid out with a real size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String title = menu.getString(R.string.data_protection_notice);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is taken to be a TextView; a row of another kind throws ClassCastException
            // and fails the test.
            TextView label = (TextView) list.getChildAt(i);
            if (title.contentEquals(label.getText())) {
                label.performClick();
            }
        }
        // Null when no row matched the title, because then no click started an activity.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void theDataProtectionPageLoadsTheBundledFile() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intentFromMenu()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        // Strips the asset URL prefix to get the asset path; open throws if the page is not
        // bundled, which fails the test.
        try (InputStream page = activity.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInvalidUrlClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, "no url");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The screen finishes during setup, so the test needs no looper idle before checking; a
        // null URL shows loadUrl was never called.
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
