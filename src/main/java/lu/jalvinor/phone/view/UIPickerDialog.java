/*
 * Shows a dialog with a PickerView over a list of strings plus up to two buttons. The Builder
 * collects a title, the choices and the button captions with listeners, and create() binds them
 * onto a UIDialog inflated from view_picker_dialog. The chosen value lives in a static field that
 * starts at the middle element of the list and is replaced by each PickerView selection callback.
 * The static getMessage() returns that value, so it reflects the last dialog built or touched
 * through any Builder, and it stays set after dismissal.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;

/**
 * Only forwards constructors to Dialog; create() returns a UIDialog instead.
 */
public class UIPickerDialog extends Dialog
{

    public UIPickerDialog(Context context)
    {
        super(context);
    }

    public UIPickerDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected UIPickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public static class Builder
    {
        private Context context;
        private CharSequence title;
        /**
         * Must be set and non-empty before create(), because setMessageString reads its size and
         * an element without a null check.
         */
        private List<String> message;
        private String positiveText;
        private String negativeText;
        private OnClickListener pListener;
        private OnClickListener nListener;
        /**
         * Static, so every Builder and every picker dialog write to the same slot; getMessage()
         * returns whichever value was written last.
         */
        private static String result;
        /**
         * Instance field that holds the PickerView from this Builder's latest create().
         */
        private PickerView pickerView;
        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTitle(CharSequence title)
        {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title)
        {
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setMessage(List<String> message)
        {
            this.message = message;
            return this;
        }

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
         * Each step finds its own views in contentView, and setContentView runs last with the
         * bound tree.
         */
        public UIDialog create()
        {
            final UIDialog dialog = new UIDialog(context, R.style.Dialog);
            View contentView = View.inflate(context, R.layout.view_picker_dialog, null);
            setTitleString(contentView);
            setMessageString(contentView);
            setPositiveButton(dialog, contentView);
            setNegativeButton(dialog, contentView);
            dialog.setContentView(contentView);
            return dialog;
        }

        private void setTitleString(View contentView)
        {
            TextView titleTV = (TextView)contentView.findViewById(R.id.title_tv);
            // An empty or null title hides the title view and the tag1 view with it.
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
            pickerView = (PickerView)contentView.findViewById(R.id.picker_choose);
            // names is the same list object handed to the PickerView, not a copy.
            List<String> names = message;
            pickerView.setData(names);
            // Seeds result with the middle element so that getMessage() has a value before any
            // selection: size 5 gives index 2, size 4 also gives index 2, and size 1 gives index
            // 0. An empty list throws IndexOutOfBoundsException here.
            result = names.get(names.size() / 2);
            pickerView.setOnSelectListener(new PickerView.onSelectListener() {

                @Override
                public void onSelect(String text) {
                    // Each selection overwrites the shared result at once, without any button
                    // press.
                    result = text;

                }
            });
        }

        private void setPositiveButton(final UIDialog dialog, View contentView)
        {
            Button positiveBtn = (Button)contentView.findViewById(R.id.positiveButton);
            // With no caption the positive button is hidden; when the negative caption is empty
            // too, tag2 is hidden as well.
            if(TextUtils.isEmpty(positiveText))
            {
                positiveBtn.setVisibility(View.GONE);
                if(TextUtils.isEmpty(negativeText))
                    contentView.findViewById(R.id.tag2).setVisibility(View.GONE);
            }
            else
            {
                // When the positive button stands alone it gets the btn_dialog_bottom background.
                if(TextUtils.isEmpty(negativeText))
                {
                    positiveBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
                }
                positiveBtn.setText(positiveText);
                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // With a null listener a click only dismisses; otherwise the listener
                        // receives BUTTON_POSITIVE and can read the pick through getMessage(), and
                        // the dialog stays open unless the listener dismisses it.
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

            // Mirrors setPositiveButton for the negative side, including the shared tag2 rule and
            // the lone-button background.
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
                        // Same dispatch as the positive button, passing BUTTON_NEGATIVE.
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
         * Returns null until some create() has run; after that it returns the seeded middle
         * element or the latest selection.
         */
        public static String getMessage() {
            return result;
        }
    }
}
