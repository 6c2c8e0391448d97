/*
 * Lists the activities that can handle a given intent in a grid of labels and icons, and reports
 * the tapped entry through a PickListener. Each time the view is attached, a new adapter queries
 * the PackageManager for matching activities, wraps each as a ResolvedApp, keeps those the filter
 * accepts and sorts them with the comparator. Icons load lazily in background tasks started from
 * getView and cached on each ResolvedApp. Those tasks are cancelled when a row is rebound and when
 * the view leaves the window. onMeasure derives the grid's column count from the available width.
 */
package app.share.picker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.R;
import app.util.DimenUtils;

import com.valrimex.library.widgets.basic.DroidTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ViewConstructor")
class IntentPickerView extends FrameLayout {
    /**
     * Entries handed to the adapter ahead of the queried activities; they bypass the filter but
     * are sorted with the rest.
     */
    protected final List<ResolvedApp> apps = new ArrayList<>();
    /**
     * Target column width in dp, used by onMeasure to derive the column count.
     */
    private final int maxColumnDp = 100;
    protected final Intent intent;
    protected AppListAdapter adapter;
    protected final GridView grid;
    protected final DroidTextView titleView;
    /**
     * Applied only to queried activities; the default keeps every one of them.
     */
    protected ResolveFilter filter = new AcceptAllFilter();
    /**
     * The default orders by label with String.compareTo, which is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    protected Comparator<ResolvedApp> comparator = new AppNameComparator();

    /**
     * Construct a new App Picker view.
     *
     * @param context  A context for the view.
     * @param intent   The intent to match.
     * @param message  The title shown above the apps.
     * @param listener Selection listener.
     */
    public IntentPickerView(final Context context, final Intent intent, String message, final PickListener listener) {
        super(context);
        this.intent = intent;

        inflate(context, R.layout.layout_intent_picker, this);
        grid = (GridView) findViewById(R.id.grid);
        titleView = (DroidTextView) findViewById(R.id.title);

        titleView.setText(message);

        // Looks the item up through the current adapter, which onAttachedToWindow installs before
        // the grid can show any items.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onPick(adapter.getItem(position));
            }
        });

        // 16 dp elevation; the rectangular outline set in onSizeChanged gives the shadow its
        // shape.
        ViewCompat.setElevation(this, DimenUtils.dpToPx(16.0f, getContext().getResources()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new adapter on each attach re-queries the installed apps, so the list reflects apps
        // added or removed while detached; icons load again because the entries are new objects.
        adapter = new AppListAdapter(getContext(), intent, apps);
        grid.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A task cancelled here never reaches onPostExecute, so its app keeps a null icon and is
        // loaded again on its next binding.
        for (ResolvedApp item : adapter.items) {
            if (item.loadTask != null) {
                item.loadTask.cancel(true);
                item.loadTask = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final float density = getResources().getDisplayMetrics().density;
        getResources().getDimensionPixelSize(R.dimen.bottomsheet_default_sheet_width);
        // Column count is the width divided by 100 dp in pixels, truncated: 1080 px at density
        // 2.75 gives 1080 / 275 = 3.9, so 3 columns, and a width under 100 dp gives 0.
        grid.setNumColumns((int) (viewWidth / (maxColumnDp * density)));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


        // On Lollipop or above, give the view a rectangular outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new RectOutlineProvider(w, h));
        }
    }

    /**
     * Interface to handle app selection.
     */
    public interface PickListener {

        /**
         * An item has been selected
         *
         * @param app The selected app.
         */
        void onPick(ResolvedApp app);
    }

    /**
     * Interface for filtering app items.
     */
    public interface ResolveFilter {

        /**
         * Return true to keep the app in the list.
         */
        boolean accept(ResolvedApp app);
    }

    /**
     * container class for apps
     */
    public static class ResolvedApp {
        final ComponentName component;
        final String label;
        final ResolveInfo info;
        Drawable icon;
        /**
         * At most one icon load runs per app: getView cancels any running task before starting
         * another, and the task clears this field when it finishes.
         */
        private AsyncTask<Void, Void, Drawable> loadTask;

        ResolvedApp(final ResolveInfo info, CharSequence label, ComponentName component) {
            this.info = info;
            this.label = label.toString();
            this.component = component;
        }

        /**
         * Returns a copy of baseIntent aimed at this app's activity, leaving the base intent
         * unchanged.
         */
        public Intent withComponent(Intent baseIntent) {
            Intent intent = new Intent(baseIntent);
            intent.setComponent(component);
            return intent;
        }

    }

    /**
     * The List adapter for apps.
     */
    private class AppListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        final List<ResolvedApp> items;
        private PackageManager packageManager;


        public AppListAdapter(Context context, Intent intent, List<ResolvedApp> items) {
            inflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();

            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

            // Capacity covers the supplied entries plus every queried activity, though rejected
            // ones are never added.
            this.items = new ArrayList<>(apps.size() + items.size());
            this.items.addAll(items);
            for (ResolveInfo app : apps) {
                // Pairs the package with the activity class so the chosen intent can target
                // exactly this activity.
                ComponentName cn = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                ResolvedApp resolvedApp = new ResolvedApp(app, app.loadLabel(packageManager), cn);
                if (filter.accept(resolvedApp)) {
                    this.items.add(resolvedApp);
                }
            }

            // Sorts the supplied entries and the queried ones together.
            Collections.sort(this.items, comparator);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public ResolvedApp getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the component, so it stays tied to the app however the list is
            // ordered.
            return this.items.get(position).component.hashCode();
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder;
            View view;

            // Rows are recycled: a new row stores a fresh ItemHolder in its tag, and a recycled
            // row reuses the holder stored there.
            if (convertView == null) {
                view = inflater.inflate(R.layout.widget_intent_picker_item, parent, false);
                holder = new ItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                view = convertView;
            }

            final ResolvedApp app = this.items.get(position);
            // Records which app the row now shows; onPostExecute compares against it before
            // setting an icon.
            holder.app = app;

            // If this app's icon was still loading for an earlier binding, that load is dropped
            // and restarted for this row.
            if (app.loadTask != null) {
                app.loadTask.cancel(true);
                app.loadTask = null;
            }

            if (app.icon != null) {
                holder.icon.setImageDrawable(app.icon);
            } else {
                // A divider-colored placeholder is shown until the icon arrives.
                holder.icon.setImageDrawable(getResources().getDrawable(R.color.utils_divider));

                final ItemHolder capturedHolder = holder;
                app.loadTask = new AsyncTask<Void, Void, Drawable>() {

                    @Override
                    protected Drawable doInBackground(Void... params) {
                        // Runs on a background thread; onPostExecute then runs on the main thread,
                        // where the views may be touched.
                        return app.info.loadIcon(packageManager);
                    }

                    @Override
                    protected void onPostExecute(Drawable icon) {

                        // Caching the icon lets later bindings of this app skip loading.
                        app.icon = icon;
                        app.loadTask = null;
                        // A row recycled for another app meanwhile keeps that app's icon.
                        if (capturedHolder.app == app) capturedHolder.icon.setImageDrawable(icon);
                    }
                };
                app.loadTask.execute();
            }

            holder.label.setText(app.label);

            return view;
        }

        /**
         * A view holder for app items.
         */
        class ItemHolder {
            final ImageView icon;
            final TextView label;
            ResolvedApp app;

            ItemHolder(final View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.label);
            }
        }
    }


    /**
     * A resolve filter that accepts every app.
     */
    private class AcceptAllFilter implements ResolveFilter {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accept(ResolvedApp app) {
            return true;
        }
    }


    /**
     * A simple comparator for App labels.
     */
    private class AppNameComparator implements Comparator<ResolvedApp> {

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(ResolvedApp one, ResolvedApp two) {
            return one.label.compareTo(two.label);
        }
    }


    /**
     * Outline provider for a rectangle of the given size.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static class RectOutlineProvider extends ViewOutlineProvider {
        /**
         * Size captured in onSizeChanged; a new provider replaces the old one on every size
         * change.
         */
        int width;
        int height;

        RectOutlineProvider(int w, int h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Covers the whole view from its top-left corner to the captured size.
            outline.setRect(0, 0, width, height);
        }
    }
}
