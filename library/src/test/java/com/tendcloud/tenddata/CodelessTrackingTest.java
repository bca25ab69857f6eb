/*
 * Exercises codeless event tracking under Robolectric. Rule JSON goes to
 * CodelessInstrumentation.onSaveConfig, then resuming the activity through
 * DotActivityLifeCycleManager makes the rules load, and CodelessConfigHelper.findEventRule is
 * asked which rule a view matches. setUp builds a fresh activity holding a text view, a button and
 * a two-row list, with the app's listeners wrapped in the Dot wrappers so taps reach the tracker
 * and still reach the app. Each test must build its views, then call load, then query, because
 * rules are read only on resume and handled on the instrumentation's handler, which load drains.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.dot.DotActivityLifeCycleManager;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Codeless tracking: rules saved through onSaveConfig, loaded on resume, matched on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class CodelessTrackingTest {

    /**
     * A fragment whose whole view is one button with id button2, used for rules that match by page
     * path plus view id.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            Button go = new Button(getActivity());
            // The id gives a rule's "#button2" suffix something to match; the third test clears it
            // to NO_ID.
            go.setId(android.R.id.button2);
            return go;
        }
    }

    private Activity activity;
    private TextView name;
    private Button buy;
    private ListView list;
    /**
     * Counts runs of the app's own wrapped listeners, to show the tracking wrappers still hand
     * each tap on.
     */
    private int appCalls;

    @Before
    public void setUp() throws Exception {
        // Reset before start() so no application context from an earlier test carries over into
        // this one.
        AppContextHolder.appContext = null;
        SdkTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        name = new TextView(activity);
        name.setText("Alice");
        buy = new Button(activity);
        buy.setText("Buy");
        // Wrapping through getDotOnclickListener sends the tap to the tracker as well as to this
        // listener, which bumps appCalls.
        buy.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appCalls++;
            }
        }));
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                appCalls++;
            }
        }));
        // The order of these adds fixes the child indices that path rules name, such as
        // TextView[0] under LinearLayout[0].
        root.addView(name);
        root.addView(buy);
        root.addView(list);
        activity.setContentView(root);
        // Idling the main looper runs the layout pass so the list creates its row views;
        // list.getChildAt(1) later depends on this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the rules as the host app hands them over, then resumes the activity to load them. */
    private void load(String config) throws Exception {
        CodelessInstrumentation codeless = CodelessInstrumentation.getInstance();
        // The rules are saved first, the resume then makes the instrumentation load them for this
        // activity, and draining its handler waits for that load so findEventRule sees them.
        codeless.onSaveConfig(new JSONObject(config));
        DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(activity);
        SdkTestSupport.drain(codeless.getHandler());
    }

    @Test
    public void rulesAreSavedUpdatedAndLoadedOnResume() throws Exception {
        // First load: one rule under the activity's class name that matches the button by its
        // text.
        load("{\"native\":{\"android.app.Activity\":[{\"eventId\":\"old\",\"eventValue\":\"Buy\"}]}}");
        assertEquals("old", CodelessConfigHelper.findEventRule(buy, false).getEventId());
        // The second load replaces the native rule, adds a currentElements rule matched by the
        // text view's value and a hybrid rule keyed by page URL; the old eventId must no longer
        // come back.
        load("{\"native\":{\"android.app.Activity\":[{\"eventId\":\"new\",\"eventValue\":\"Buy\"}]},"
                + "\"currentElements\":{\"native_value\":[{\"eventId\":\"ce\",\"eventValue\":\"Alice\"}]},"
                + "\"hybrid\":{\"https://h/p.html\":[{\"eventId\":\"web\"}]}}");
        CodelessDatabase db = CodelessDatabase.getInstance();
        // Hybrid rules are stored by URL in CodelessDatabase and read back with TYPE_HYBRID.
        assertTrue(db.queryEvents("https://h/p.html", CodelessDatabase.TYPE_HYBRID).contains("web"));
        assertEquals("new", CodelessConfigHelper.findEventRule(buy, false).getEventId());
        assertEquals("ce", CodelessConfigHelper.findEventRule(name, false).getEventId());
    }

    @Test
    public void eachKindOfMatchAndNoMatch() throws Exception {
        Page page = new Page();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Reporting the fragment's view to DotFragmentManager ties the button to Page, which the
        // byId rule's pagePath needs.
        DotFragmentManager.onViewCreated(page, page.getView(), null);
        // Four rules, each meant to hit one view by another route: page plus id path, full path
        // from the root, text ("buy" is expected to match the button's "Buy"), and eventSame, the
        // list's own path with a trailing slash, for list rows.
        load("{\"currentElements\":{\"native_value\":[]},\"native\":{\"android.app.Activity\":["
                + "{\"eventId\":\"byId\",\"pagePath\":\"Page\",\"eventPath\":\"Page/Button[0]#button2\"},"
                + "{\"eventId\":\"byPath\",\"eventPath\":\"X[0]/MainContentView[0]/LinearLayout[0]/TextView[0]\"},"
                + "{\"eventId\":\"byText\",\"eventValue\":\"buy\"},"
                + "{\"eventId\":\"bySame\",\"eventSame\":\"" + ViewPathTracker.getViewPath(list) + "/\"}]}}");
        assertEquals("byId", CodelessConfigHelper.findEventRule(page.getView(), false).getEventId());
        assertEquals("byPath", CodelessConfigHelper.findEventRule(name, false).getEventId());
        assertEquals("byText", CodelessConfigHelper.findEventRule(buy, false).getEventId());
        // A row of the list; the assertions show it matches bySame only when the second argument
        // of findEventRule is true.
        View item = list.getChildAt(1);
        assertEquals("bySame", CodelessConfigHelper.findEventRule(item, true).getEventId());
        assertNull(CodelessConfigHelper.findEventRule(item, false));
        // The list view itself matches none of the rules, not even bySame, whose value is its own
        // path plus a slash.
        assertNull(CodelessConfigHelper.findEventRule(list, false));
    }

    @Test
    public void tapOnAViewWithoutAnIdInAFragmentGoesOnToTheLaterRules() throws Exception {
        Page page = new Page();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Button skip = (Button) page.getView();
        // With no id the byId rule, which asks for button3, cannot match, so the lookup must go on
        // to the text rule instead of stopping at the fragment rule.
        skip.setId(View.NO_ID);
        skip.setText("Skip");
        // A null app listener: the wrapper is still expected to report the tap with nothing to
        // forward to.
        skip.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        DotFragmentManager.onViewCreated(page, skip, null);
        load("{\"native\":{\"android.app.Activity\":[{\"eventId\":\"byId\",\"pagePath\":\"Page\",\"eventPath\":\"Page/Button[0]#button3\"},"
                + "{\"eventId\":\"skip_tap\",\"eventValue\":\"Skip\"}]}}");
        // The event is built on the instrumentation handler, so it must be drained before stored
        // events are read.
        skip.performClick();
        SdkTestSupport.drain(CodelessInstrumentation.getInstance().getHandler());
        assertEquals(1, SdkTestSupport.events("G8").size());
        assertEquals("skip_tap", SdkTestSupport.events("G8").get(0).getString("actionID"));
    }

    @Test
    public void tapSendsEventWithCollectedValuesAndCallsAppListener() throws Exception {
        // The eventParams entry has the tracker read the text of the view at that path and send it
        // under the key "player".
        load("{\"native\":{\"android.app.Activity\":[{\"eventId\":\"tap_buy\",\"eventValue\":\"Buy\","
                + "\"eventParams\":[{\"key\":\"player\",\"xpath\":\"X[0]/MainContentView[0]/LinearLayout[0]/TextView[0]\"}]}]}}");
        buy.performClick();
        // No rule matches the list row, so this click only reaches the app listener and bumps
        // appCalls.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SdkTestSupport.drain(CodelessInstrumentation.getInstance().getHandler());
        String events = SdkTestSupport.storedEvents().toString();
        // Two means both wrapped listeners, button and list item, still called the app code once
        // each.
        assertEquals(2, appCalls);
        assertTrue(events, events.contains("\"actionID\":\"tap_buy\"") && events.contains("\"player\":\"Alice\"")
                && events.contains("\"_td_from_codeless\":\"1\""));
        // Splitting on the marker and subtracting one counts its occurrences, e.g.
        // "a_td_from_codelessb" splits into 2 parts, giving 1, so only the button tap was stored
        // as a codeless event.
        assertEquals(events, 1, events.split("_td_from_codeless").length - 1);
    }
}
