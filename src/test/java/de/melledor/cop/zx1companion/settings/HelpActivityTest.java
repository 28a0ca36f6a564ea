/*
 * Robolectric tests of the help screen, which holds a topic-list fragment and swaps in a topic
 * fragment whose questions fill an ExpandableListView. A topic is opened either by a click or
 * straight from the EXTRA_HELP_TOPIC intent extra. Each time, the list is laid out by hand so its
 * rows exist as children, and the rows are compared with the string arrays. The tests also cover
 * the support link intent and back navigation from topic to list to closing. They also check that
 * a topic survives recreation as a single fragment.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;

import help.HelpFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** The screen does not use the services it binds: they stay out of reach. */
    @Before
    public void servicesOutOfReach() {
        // Runs before every test because each test gets a fresh Application and its shadow.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> service : new Class<?>[] {BleLocationService.class, NsdHelperService.class, FileTransferService.class}) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions committed by
        // clicks, so the following asserts see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListView laidOutList(HelpActivity activity) {
        // Robolectric lays out nothing by itself. Measuring and laying out at an exact 1080x1920
        // makes the list create child views for its visible rows, which getChildCount and
        // getChildAt then read.
        ExpandableListView list = activity.findViewById(R.id.expandable_help_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The topic's questions are the groups, in order, and the title is in the header. */
    private static void assertTopicShown(HelpActivity activity, int title, int questionsRes) {
        String[] questions = activity.getResources().getStringArray(questionsRes);
        ExpandableListView list = laidOutList(activity);
        // Matching the child count to the array length assumes all questions fit on screen and no
        // group is open, so each child is one group row.
        assertEquals(questions.length, list.getChildCount());
        for (int i = 0; i < questions.length; i++) {
            assertEquals(questions[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
        // The header belongs to the topic fragment's own view, reached through the container. It
        // is not part of the activity layout.
        View topic = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view).requireView();
        assertEquals(activity.getString(title), topic.<TextView>findViewById(R.id.headerTitle).getText().toString());
    }

    @Test
    public void aTopicShowsItsQuestionsAndExpandsAnAnswer() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();

        activity.findViewById(R.id.wifi_connection_help).performClick();
        idle();
        assertTopicShown(activity, R.string.wifi_connection_help, R.array.wifi_questions);

        ExpandableListView list = laidOutList(activity);
        // Clicking group row 0 with its adapter id expands that group, just as a tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        // A fresh layout turns the expanded answer into a child view: with group 0 open, child 1
        // is its first answer.
        list = laidOutList(activity);
        String[] answers = activity.getResources().getStringArray(R.array.wifi_answers);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(answers[0], ((TextView) list.getChildAt(1)).getText().toString());

        activity.findViewById(R.id.melledor_support).performClick();
        // getNextStartedActivity returns the intent last passed to startActivity, so no browser
        // has to exist.
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(activity.getString(R.string.melledor_support_page), support.getDataString());

        // The topic's back button returns to the topic list; back from the list closes the screen.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view)
                .requireView().findViewById(R.id.backButton).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof HelpMainFragment);
        assertFalse(activity.isFinishing());
        // With the list showing again, back closes the activity instead of stepping through
        // fragments.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTopicOpenedStraightFromASetupStepSurvivesRecreation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra(HelpActivity.EXTRA_HELP_TOPIC, HelpActivity.HelpTopic.GEOTAGGING);
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        idle();
        assertTopicShown(controller.get(), R.string.geotagging, R.array.geotagging_questions);

        // recreate destroys the activity and creates a new one from saved state, as on a
        // configuration change.
        controller.recreate();
        idle();
        HelpActivity recreated = controller.get();
        // Exactly one fragment shows that the restored topic was reused and not added again on top
        // of itself.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        assertTrue(recreated.getSupportFragmentManager().getFragments().get(0) instanceof HelpFragment);
        assertTopicShown(recreated, R.string.geotagging, R.array.geotagging_questions);

        // System back from a topic goes to the topic list, not out of help.
        recreated.onBackPressed();
        idle();
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof HelpMainFragment);
        assertFalse(recreated.isFinishing());
    }
}
