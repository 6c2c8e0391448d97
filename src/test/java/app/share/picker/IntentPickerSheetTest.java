/*
 * Robolectric tests for IntentPickerSheet. Fake ACTION_SEND activities are registered with the
 * shadow package manager, and a sheet is shown for plain text or for a content URI. The tests then
 * check which apps its grid offers and what intent a tap starts. The helpers follow one pattern:
 * idle the main looper so queued work runs, then read the grid adapter of the sheet's dialog. The
 * last test keeps the icon loads in a queue so it can run them out of order.
 */
package app.share.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valrimex.library.plugins.DroidFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.R;

@RunWith(RobolectricTestRunner.class)
public class IntentPickerSheetTest {

    /** Registers a fake activity that takes ACTION_SEND with the given MIME type. */
    static ComponentName addSendActivity(AppCompatActivity activity, String packageName, String mimeType) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".SendActivity");
        // The activity has to exist in the shadow package manager before an intent filter can be
        // attached to it.
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(mimeType);
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Lists the labels the sheet's grid shows, in order. */
    static List<String> shownApps(IntentPickerSheet sheet) {
        // Idling first lets work the sheet posted to the main thread run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = sheet.getDialog().findViewById(R.id.grid);
        ListAdapter adapter = grid.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            labels.add(((IntentPickerView.ResolvedApp) adapter.getItem(i)).component.getPackageName());
        return labels;
    }

    /** Picks the app at the position, as a tap on the grid would. */
    static Intent pick(AppCompatActivity activity, IntentPickerSheet sheet, int position) {
        GridView grid = sheet.getDialog().findViewById(R.id.grid);
        // A null view is passed, so this goes straight to the grid's item-click listener without a
        // laid-out row.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes and returns the oldest intent the activity started, or
        // null when there is none, so each start is seen once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void textShareListsTextAppsAndStartsTheChosenOne() throws Exception {
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();
        addSendActivity(activity, "com.example.notes", "text/plain");
        ComponentName chat = addSendActivity(activity, "com.example.chat", "text/plain");
        addSendActivity(activity, "com.example.gallery", "image/*");

        IntentPickerSheet sheet = IntentPickerSheet.showTextShare(activity, "Look at this");
        assertEquals("[com.example.chat, com.example.notes]", shownApps(sheet).toString());
        assertEquals(activity.getString(R.string.label_share),
                ((android.widget.TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());

        Intent started = pick(activity, sheet, 0);
        assertEquals(chat, started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("Look at this", started.getStringExtra(Intent.EXTRA_TEXT));
        // After the pick, no fragment remains under the "intent_picker" tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("intent_picker"));
    }

    @Test
    public void uriShareSendsTheStreamWithReadPermission() throws Exception {
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();
        addSendActivity(activity, "com.example.notes", "text/plain");
        ComponentName gallery = addSendActivity(activity, "com.example.gallery", "image/*");
        Uri uri = Uri.parse("content://com.obdeto.compareapp.fileprovider/photos/a.jpeg");

        IntentPickerSheet sheet = IntentPickerSheet.showUriShare(activity, uri, "My progress");
        assertEquals("[com.example.gallery]", shownApps(sheet).toString());

        Intent started = pick(activity, sheet, 0);
        assertEquals(gallery, started.getComponent());
        assertEquals(uri, started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My progress", started.getStringExtra(Intent.EXTRA_TEXT));
        // The read-grant flag lets the receiving app open the content URI it is handed.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Confirms the pick started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recycledRowShowsTheIconOfItsNewApp() throws Exception {
        DroidFeedbackActivity activity = Robolectric.buildActivity(DroidFeedbackActivity.class).setup().get();
        addSendActivity(activity, "com.example.chat", "text/plain");
        addSendActivity(activity, "com.example.notes", "text/plain");
        List<Runnable> loads = new ArrayList<>();
        // Each background task is added to loads instead of running, so the test decides when, and
        // in what order, icon loads finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        IntentPickerSheet sheet = IntentPickerSheet.showTextShare(activity, "Hi");
        // Called only to idle the looper so the grid is filled before rows are requested.
        shownApps(sheet);
        GridView grid = sheet.getDialog().findViewById(R.id.grid);

        // A row showing chat is recycled for notes while chat's icon loads; chat's load ends last.
        View row = grid.getAdapter().getView(0, null, grid);
        // Passing row as the convertView reuses it for position 1 while the load for position 0 is
        // still queued.
        grid.getAdapter().getView(1, row, grid);
        // Running the queue backwards finishes the notes load first and the chat load last, so a
        // stale chat result arrives after the current one.
        for (int i = loads.size() - 1; i >= 0; i--)
            loads.get(i).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The recycled row must show the icon of position 1, so the late chat result must not
        // replace it.
        assertSame(((IntentPickerView.ResolvedApp) grid.getAdapter().getItem(1)).icon,
                ((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }
}
