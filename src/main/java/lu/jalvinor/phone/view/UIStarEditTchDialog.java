/*
 * Builds a dialog that collects a star rating, a comment and an on/off switch, inflated from
 * view_ui_star_tch_edit_dialog. Builder setters record texts and listeners, and create() applies
 * them to a fresh layout and returns a UIDialog with the R.style.Dialog theme. No listener is
 * attached to the rating, so the score, the comment and the switch state are read only through the
 * static getters. Those getters use static fields that always hold the views of the last dialog
 * created by any Builder. They throw NullPointerException until create() has run once, so callers
 * usually read them from a button listener.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import lu.jalvinor.phone.R;

public class UIStarEditTchDialog extends Dialog {

    public UIStarEditTchDialog(Context context) {
        super(context);
    }

    public UIStarEditTchDialog(Context context, int theme) {
        super(context, theme);
    }

    protected UIStarEditTchDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        /**
         * Applied only inside create(); an empty value keeps whatever the layout defines, except
         * the title, whose absence hides the header.
         */
        private String message, bottom_msg, messageTag, hint;
        private String positiveText, negativeText;
        /**
         * Looked up when a button is clicked, so replacing a listener after create() still affects
         * the shown dialog, while button texts do not change.
         */
        private DialogInterface.OnClickListener pListener, nListener;
        /**
         * Static: every create() overwrites these, so two open dialogs share the accessors below,
         * which see only the newer one.
         */
        private static TextView bottom_msgs;
        private static EditText messageTV;
        private static RatingBar ratingBar;
        /**
         * Taken from the same layout as the rating and read by getIsCry().
         */
        private static SwitchButton switch_cry;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            // Stored as a plain String via toString(), so styling in the text resource is lost.
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message).toString();
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setBottomMsg(String bottom_msg) {
            this.bottom_msg = bottom_msg;

            return this;
        }

        public Builder setMessageTag(String messageTag) {
            this.messageTag = messageTag;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(positiveButtonText).toString();
            this.pListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.pListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(negativeButtonText).toString();
            this.nListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.nListener = listener;
            return this;
        }


        /**
         * Each call inflates a new layout and makes a new UIDialog. The static fields are filled
         * first, so when create() returns the accessors point at this dialog.
         */
        public UIDialog create() {
            final UIDialog dialog = new UIDialog(context, R.style.Dialog);
            View layout = View.inflate(context, R.layout.view_ui_star_tch_edit_dialog, null);
            bottom_msgs = (TextView) layout.findViewById(R.id.bottom_msg);
            ratingBar = (RatingBar) layout.findViewById(R.id.ratingbar);
            switch_cry = (SwitchButton) layout.findViewById(R.id.switch_cry);
            // The helpers only read builder fields and find views by id; their order does not
            // affect the outcome.
            setTitleString(layout);
            setMessageString(layout);
            setPositiveButton(dialog, layout);
            setNegativeButton(dialog, layout);
            setMessageTag(layout);
            setHint(layout);
            setBottomMsg(layout);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setHint(View layout) {
            EditText editText = (EditText) layout.findViewById(R.id.content_tv);
            // The hint is replaced only when non-empty, and it is visible only while the field is
            // empty.
            if (!TextUtils.isEmpty(hint))
                editText.setHint(hint);
        }

        private void setBottomMsg(View layout) {
            TextView textView = (TextView) layout.findViewById(R.id.bottom_msg);//提示
            if (!TextUtils.isEmpty(bottom_msg))
                textView.setText(bottom_msg);
        }

        private void setTitleString(View layout) {
            TextView titleTV = (TextView) layout.findViewById(R.id.title_tv);
            // An empty or null title hides both title_tv and tag1 instead of showing a blank
            // header.
            if (!TextUtils.isEmpty(title))
                titleTV.setText(title);
            else {
                titleTV.setVisibility(View.GONE);
                layout.findViewById(R.id.tag1).setVisibility(View.GONE);
            }
        }

        private void setMessageTag(View view) {
            TextView textView = (TextView) view.findViewById(R.id.dialog_com_tag);
            if (!TextUtils.isEmpty(messageTag))
                textView.setText(messageTag);
        }

        private void setMessageString(View layout) {
            // Saved statically so getMessage() can return the comment after the user types it.
            messageTV = (EditText) layout.findViewById(R.id.content_tv);
            messageTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Enter key events hide the soft keyboard through the InputMethodManager and
                    // report the action as handled. Calls with a null event return false.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageTV.getWindowToken(), 0);
                        handled = true;
                    }
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ? true : handled;
                }
            });
            if (!TextUtils.isEmpty(message))
                messageTV.setText(message);
        }

        private void setPositiveButton(final UIDialog dialog, View layout) {
            Button button = (Button) layout.findViewById(R.id.positiveButton);
            // If neither button has text, tag2 is removed too. If only this button is present, it
            // takes the btn_dialog_bottom background.
            if (TextUtils.isEmpty(positiveText)) {
                button.setVisibility(View.GONE);
                if (TextUtils.isEmpty(negativeText))
                    layout.findViewById(R.id.tag2).setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(negativeText))
                    button.setBackgroundResource(R.drawable.btn_dialog_bottom);
                button.setText(positiveText);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // No listener means the click just dismisses. A listener receives
                        // BUTTON_POSITIVE and decides itself whether to dismiss.
                        if (pListener == null) dialog.dismiss();
                        else
                            pListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        }

        private void setNegativeButton(final UIDialog dialog, View layout) {
            Button button = (Button) layout.findViewById(R.id.negativeButton);
            // Mirrors the positive button: tag2 is hidden when both texts are empty, and a lone
            // negative button gets the bottom background.
            if (TextUtils.isEmpty(negativeText)) {
                button.setVisibility(View.GONE);
                if (TextUtils.isEmpty(positiveText))
                    layout.findViewById(R.id.tag2).setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(positiveText))
                    button.setBackgroundResource(R.drawable.btn_dialog_bottom);
                button.setText(negativeText);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (nListener == null) dialog.dismiss();
                        else
                            nListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
        }

        /**
         * 返回填写的内容
         */
        public static String getMessage() {
            // The comment typed in the most recently created dialog.
            return messageTV.getText().toString();
        }

        /**
         * 返回填写的分数
         */
        public static float getLevel() {
            // The unrounded float rating of the latest dialog.
            return ratingBar.getRating();
        }
        public static int getIsCry(){
            // The switch state as an int: 1 when checked, 0 otherwise.
            return switch_cry.isChecked()?1:0;
        }
        public static void setVisible() {
            // Only ever makes the bottom message visible; its text is set by setBottomMsg or the
            // layout.
            bottom_msgs.setVisibility(View.VISIBLE);
        }
    }
}
