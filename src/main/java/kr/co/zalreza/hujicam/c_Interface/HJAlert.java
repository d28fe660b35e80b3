/*
 * Shows a modal AlertDialog in one of four styles and reports the user's choice as an int through
 * one OnResultListener. show picks a builder method by style. Each builder colours its button
 * labels with createColoredText and hands them to showDialog, which connects the buttons and the
 * cancel path to the listener. With two buttons the left reports 1 and the right or a cancel
 * reports 0. With one button every outcome reports 0, so setListener must be called before show
 * for any answer to arrive.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import app.media.AndroidUtils;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class HJAlert {
    public interface OnResultListener {
        public void onResult(int result);
    }
    public enum Style {
        LOCATION,
        DELETE,
        RESOLVE_PROBLEM,
        INAPP_ERROR,
        ;
    }

    private Context context;
    private HJAlert.OnResultListener listener;
    /**
     * Runs whenever a dialog of either shape is cancelled, since both are built cancelable. It
     * reports 0 but, unlike the button handlers, leaves the listener set.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onResult(0);
                dialog.cancel();
            }
        }
    };

    public HJAlert(Context context) {
        this.context = context;
    }

    /**
     * Wraps the whole text, from 0 to its length, in one foreground colour span; an empty string
     * gives a zero-length span.
     */
    private SpannableStringBuilder createColoredText(String text, int color) {
        SpannableStringBuilder colouredText = new SpannableStringBuilder(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        colouredText.setSpan(fcs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colouredText;
    }

    private void showDeleteDialog(String title, String message) {
        SpannableStringBuilder leftText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.delete), Color.RED);
        SpannableStringBuilder rightText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.cancel), Color.DKGRAY);
        showDialog(title, message, leftText, rightText);
    }

    /**
     * Builds and shows the dialog at once, and a null title leaves it untitled. Both button texts
     * non-null gives the two-button shape; any null, as showDoneDialog passes for the right, gives
     * one positive button labelled with leftButtonText.
     */
    private void showDialog(String title, String message, SpannableStringBuilder leftButtonText, SpannableStringBuilder rightButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (leftButtonText != null && rightButtonText != null) {
            builder.setCancelable(true);
            builder.setOnCancelListener(cancelListener);
            builder.setPositiveButton(leftButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onResult(1);  // left button clicked: OK
                        // Cleared so this dialog reports only one answer to the listener.
                        listener = null;
                    }
                }
            });
            builder.setNegativeButton(rightButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onResult(0);  // right button clicked
                        // Cleared before dialog.cancel() because cancel runs cancelListener, which
                        // would otherwise report a second 0 for the same press.
                        listener = null;
                        dialog.cancel();
                    }
                }
            });
        } else {
            builder.setCancelable(true);
            builder.setOnCancelListener(cancelListener);
            builder.setPositiveButton(leftButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The single button reports 0, the same as a cancel, and the listener stays
                    // set for later dialogs.
                    if (listener != null) {
                        listener.onResult(0);
                    }
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Single-button dialog used by the INAPP_ERROR style.
     */
    private void showDoneDialog(String title, String message) {
        SpannableStringBuilder leftText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.done), ScreenLayout.colorBlueDark);
        showDialog(title, message, leftText, null);
    }

    private void showLocationDialog() {
        SpannableStringBuilder leftText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.open_settings), ScreenLayout.colorBlueDark);
        SpannableStringBuilder rightText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.cancel), Color.DKGRAY);
        // The title and message given to show are ignored for this style; the text comes from a
        // fixed resource and there is no title.
        showDialog(null, this.context.getResources().getString(R.string.permission_location), leftText, rightText);
    }

    private void showResolveProblemDialog(String title, String message) {
        SpannableStringBuilder leftText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.problem_save), ScreenLayout.colorBlueDark);
        SpannableStringBuilder rightText = createColoredText(
                AndroidUtils.getStringSafe(context, R.string.cancel), Color.DKGRAY);
        showDialog(title, message, leftText, rightText);
    }

    /**
     * In two-button dialogs the listener is used for one answer, so set it again before each
     * show.
     */
    public void setListener(OnResultListener listener) { this.listener = listener; }
    /**
     * Dispatches on style. A null style matches no branch and shows nothing.
     */
    public void show(HJAlert.Style style, String title, String message) {
        if (style == Style.LOCATION) {
            showLocationDialog();
        } else if (style == Style.DELETE) {
            showDeleteDialog(title, message);
        } else if (style == Style.RESOLVE_PROBLEM) {
            showResolveProblemDialog(title, message);
        } else if (style == Style.INAPP_ERROR) {
            showDoneDialog(title, message);
        }
    }
}
