/*
 * Builds a text-entry dialog from an inflated layout: the Builder collects a title, hint, initial
 * text, bottom message and up to two button captions with listeners, and create() binds them all
 * onto a UIDialog in one pass. The EditText and bottom TextView from the most recent create() are
 * held in static fields. The static getMessage() and setVisible() therefore act on whichever
 * dialog was built last, not on a particular Builder, and both dereference null unless some
 * create() has already run. Each button click goes to its listener, or dismisses the dialog when
 * no listener was given.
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
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * The constructors only forward to Dialog; create() returns a UIDialog, not an instance of this
 * class.
 */
public class UIEditDialog extends Dialog
{
    public UIEditDialog(Context context)
    {
        super(context);
    }
    public UIEditDialog(Context context, int theme)
    {
        super(context, theme);
    }
    protected UIEditDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public static class Builder
    {
        /**
         * Resolves the int resource overloads and inflates the layout, and the editor listener
         * captures it to reach the input method service.
         */
        private Context               context;
        private CharSequence          title;
        private String          hint;
        private String          bottom_msg;
        private String          message;
        private String               positiveText;
        private String               negativeText;
        /**
         * Static, so every create() overwrites it and every Builder shares it; getMessage() reads
         * from it.
         */
        private static EditText messageTV;
        private OnClickListener pListener;
        private OnClickListener nListener;
        /**
         * Static like messageTV; create() assigns it before anything else so that setVisible()
         * targets the latest dialog's bottom message view.
         */
        private static TextView bottom_msgs;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTitle(CharSequence title)
        {
            this.title = title;
            return this;
        }

        /**
         * Resolves the resource at once through the Builder's context; toString() drops any
         * styling spans the resource text carried.
         */
        public Builder setTitle(int title)
        {
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        /**
         * Same eager resolution as setTitle(int), so a bad resource id throws here rather than in
         * create().
         */
        public Builder setMessage(int message)
        {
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

        /**
         * The caption is resolved now; a null listener is allowed and makes the button dismiss the
         * dialog on click.
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener)
        {
            this.positiveText = context.getText(positiveButtonText).toString();
            this.pListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener)
        {
            this.positiveText = positiveButtonText;
            this.pListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener)
        {
            this.negativeText = context.getText(negativeButtonText).toString();
            this.nListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener)
        {
            this.negativeText = negativeButtonText;
            this.nListener = listener;
            return this;
        }

        /**
         * bottom_msgs is assigned first so that the static accessor points at this tree; each
         * later step looks up its own views, and setContentView runs last with the fully bound
         * tree.
         */
        public UIDialog create()
        {
            final UIDialog dialog = new UIDialog(context, R.style.Dialog);
            View contentView = View.inflate(context, R.layout.view_ui_edit_dialog, null);
            bottom_msgs = (TextView)contentView.findViewById(R.id.bottom_msg);
            setTitleString(contentView);
            setMessageString(contentView);
            setPositiveButton(dialog, contentView);
            setNegativeButton(dialog, contentView);
            // setHint runs after setMessageString and targets the same content_tv EditText, so the
            // hint only shows while the field's text is empty.
            setHint(contentView);
            setBottomMsg(contentView);
            dialog.setContentView(contentView);
            return dialog;
        }

        private void setHint(View contentView) {
            EditText hintTV = (EditText)contentView.findViewById(R.id.content_tv);
            // An empty or null hint leaves whatever hint the layout declares.
            if(!TextUtils.isEmpty(hint)) {
                hintTV.setHint(hint);
            }
        }

        private void setBottomMsg(View contentView) {
            TextView bottomMsgTV = (TextView)contentView.findViewById(R.id.bottom_msg);
            // Without a bottom message the view keeps its layout text; its visibility is not
            // touched here, only by setVisible().
            if(!TextUtils.isEmpty(bottom_msg)) {
                bottomMsgTV.setText(bottom_msg);
            }
        }

        private void setTitleString(View contentView)
        {
            TextView titleTV = (TextView)contentView.findViewById(R.id.title_tv);
            // A null or empty title hides both the title view and the tag1 view along with it.
            if(!TextUtils.isEmpty(title))
                titleTV.setText(title);
            else
            {
                titleTV.setVisibility(View.GONE);
                contentView.findViewById(R.id.tag1).setVisibility(View.GONE);
            }
        }

        private void setMessageString(View contentView)
        {
            // Stored in the static field so that getMessage() can read the text while the dialog
            // is showing.
            messageTV = (EditText) contentView.findViewById(R.id.content_tv);
            messageTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
                    // IME actions (e.g. "Done") arrive without a key event
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Only the Enter key hides the soft keyboard; the window token comes from
                        // the static messageTV, which is this dialog's field only if no other
                        // create() has run since.
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageTV.getWindowToken(), 0);
                    }
                    // Returns true only for Enter, marking the event consumed; IME actions that
                    // arrive without a key event return false, so default handling still runs.
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });
            // Initial text is set only when non-empty; otherwise the layout's own text stays.
            if(!TextUtils.isEmpty(message))
                messageTV.setText(message);
        }

        private void setPositiveButton(final UIDialog dialog, View contentView)
        {
            Button positiveBtn = (Button)contentView.findViewById(R.id.positiveButton);
            // With no caption the positive button is hidden, and if the negative caption is empty
            // too, tag2 is hidden as well, so with no captions the button area disappears.
            if(TextUtils.isEmpty(positiveText))
            {
                positiveBtn.setVisibility(View.GONE);
                if(TextUtils.isEmpty(negativeText))
                    contentView.findViewById(R.id.tag2).setVisibility(View.GONE);
            }
            else
            {
                // A lone positive button takes the btn_dialog_bottom background instead of its
                // layout background.
                if(TextUtils.isEmpty(negativeText))
                {
                    positiveBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
                }
                positiveBtn.setText(positiveText);
                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // With no listener the click only dismisses; with one, the listener
                        // receives BUTTON_POSITIVE and the dialog stays open unless the listener
                        // dismisses it.
                        if(pListener == null)
                        {
                            dialog.dismiss();
                        }
                        else
                            pListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        }

        private void setNegativeButton(final UIDialog dialog, View contentView)
        {
            Button negativeBtn = (Button)contentView.findViewById(R.id.negativeButton);

            // Mirrors setPositiveButton: both methods hide tag2 when both captions are empty, and
            // a lone negative button gets btn_dialog_bottom.
            if(TextUtils.isEmpty(negativeText))
            {
                negativeBtn.setVisibility(View.GONE);
                if(TextUtils.isEmpty(positiveText))
                    contentView.findViewById(R.id.tag2).setVisibility(View.GONE);
            }
            else
            {
                if(TextUtils.isEmpty(positiveText))
                {
                    negativeBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
                }
                negativeBtn.setText(negativeText);
                negativeBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // Same dispatch rule as the positive button, reporting BUTTON_NEGATIVE.
                        if(nListener == null)
                        {
                            dialog.dismiss();
                        }
                        else
                            nListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
        }

        /**
         * Returns the current text of the EditText from the latest create(); throws
         * NullPointerException if no dialog has been built yet.
         */
        public static String getMessage() {
            return messageTV.getText().toString();
        }

        /**
         * Forces the latest dialog's bottom message view to VISIBLE; this class has no matching
         * call that hides it again.
         */
        public static void setVisible() {
            bottom_msgs.setVisibility(View.VISIBLE);
        }
    }

}
