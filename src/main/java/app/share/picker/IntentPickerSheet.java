/*
 * Shows a bottom sheet where the user picks an app to receive a send intent for plain text, an
 * email or an image URI. Each static show method packs a type code (0 text, 1 email, 2 stream) and
 * its extras into the fragment arguments. onCreate unpacks them into fields, and setupDialog
 * builds the ACTION_SEND intent from those fields and hands it to an IntentPickerView. Picking an
 * app starts a copy of the intent aimed at that app's component, then dismisses the sheet.
 */
package app.share.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class IntentPickerSheet extends BottomSheetDialogFragment {
    /**
     * onCreate fills these fields from the arguments and setupDialog reads them; streamUri is set
     * only for type 2, and emails and subject only for type 1, so for other types they stay null.
     */
    Uri streamUri;
    String shareText;
    String subject;
    String[] emails;
    /**
     * Selects the intent shape: 1 builds an email, 2 an image share, and any other value plain
     * text.
     */
    int intentType;


    /**
     * Show a new intent picker sheet for sharing images.
     *
     * @param activity The activity whose fragment manager shows the sheet.
     * @param uri      The URI to share.
     * @param message  The text to share along with the URI.
     */
    public static IntentPickerSheet showUriShare(AppCompatActivity activity, Uri uri, String message) {

        IntentPickerSheet sheet = new IntentPickerSheet();
        Bundle args = new Bundle();
        args.putInt("intent_type", 2);
        args.putParcelable(Intent.EXTRA_STREAM, uri);
        args.putString("share_content", message);
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager(), "intent_picker");

        return sheet;
    }


    /**
     * Shows a sheet of type 0 that sends message as plain text, and returns the sheet already
     * handed to the activity's fragment manager.
     */
    public static IntentPickerSheet showTextShare(AppCompatActivity activity, String message) {

        IntentPickerSheet sheet = new IntentPickerSheet();
        Bundle args = new Bundle();
        args.putInt("intent_type", 0);
        args.putString("share_content", message);
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager(), "intent_picker");

        return sheet;
    }


    /**
     * Shows a sheet of type 1 that sends an rfc822 message with the given recipients, subject and
     * body.
     */
    public static IntentPickerSheet showEmailShare(AppCompatActivity activity, String[] recipient, String subject, String message) {
        IntentPickerSheet sheet = new IntentPickerSheet();
        Bundle args = new Bundle();
        args.putInt("intent_type", 1);
        args.putStringArray(Intent.EXTRA_EMAIL, recipient);
        args.putString(Intent.EXTRA_SUBJECT, subject);
        args.putString("share_content", message);
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager(), "intent_picker");
        return sheet;

    }


    /**
     * Dismisses the fragment once the user drags the sheet fully closed, so the dialog fragment
     * goes away together with the hidden sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();

                    break;

            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        String title;
        // The type comes from the arguments read in onCreate(). Without arguments it stays 0, so the
        // sheet offers plain text.
        if (intentType == 1) {
            title = getString(R.string.label_send);
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.setType("message/rfc822");

        } else if (intentType == 2) {
            title = getString(R.string.label_share);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            // Lets the receiving app read the content URI passed as EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            title = getString(R.string.label_share);
            intent.setType("text/plain");
        }


        // The message is attached for every type, so image and email shares also carry it as text.
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        final View view = new IntentPickerView(requireContext(), intent, title, new IntentPickerView.PickListener() {
            @Override
            public void onPick(IntentPickerView.ResolvedApp app) {

                // When getActivity() returns null nothing is started, and dismiss() is not called either.
                if (getActivity() == null) {
                    return;
                }
                // withComponent copies the intent and pins it to the chosen activity, so that
                // activity is started directly.
                getActivity().startActivity(app.withComponent(intent));
                dismiss();
            }
        });
        dialog.setContentView(view);

        // setContentView places the picker inside the bottom sheet container, whose
        // CoordinatorLayout params hold the BottomSheetBehavior; the state callback can only be
        // attached there.
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(sheetCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setupDialog, which depends on these fields; without arguments every field
        // keeps its default.
        if (getArguments() != null) {
            shareText = getArguments().getString("share_content");
            intentType = getArguments().getInt("intent_type");
            if (intentType == 1) {
                emails = getArguments().getStringArray(Intent.EXTRA_EMAIL);
                subject = getArguments().getString(Intent.EXTRA_SUBJECT);
            }
            if (intentType == 2) {
                streamUri = (Uri) getArguments().getParcelable(Intent.EXTRA_STREAM);
            }
        }

    }

}
