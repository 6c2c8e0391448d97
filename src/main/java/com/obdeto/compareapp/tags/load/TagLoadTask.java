/*
 * Loads all tags off the main thread: the default tags from TagDialogs first, then the custom tags
 * from CustomTagDao. The combined list goes to the listener only if validateContext accepts the
 * result.
 */
package com.obdeto.compareapp.tags.load;

import android.content.Context;

import droid.framework.core.model.Tag;

import com.obdeto.compareapp.task.WeakContextTask;
import com.obdeto.compareapp.database.dao.CustomTagDao;
import com.obdeto.compareapp.tags.dialog.TagDialogs;

import java.util.ArrayList;

public class TagLoadTask extends WeakContextTask {

    private ArrayList<Tag> tags;

    public TagLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        tags = new ArrayList<>();
        try {

            ArrayList<Tag> defaultTags = TagDialogs.getDefaultTags(contextRef.get());
            tags.addAll(defaultTags);

            // If either call throws, the method returns FALSE, and tags keeps whatever was added
            // before the failure.
            ArrayList<Tag> customTags = CustomTagDao.getAllTags();
            tags.addAll(customTags);

            return Boolean.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!validateContext(result, true)) {
            return;
        }

        if (listener != null) {
            listener.onResults(tags);
        }
    }
}
