/*
 * Builds a themed dialog with an optional title, message and up to two buttons. create inflates
 * the layout and lets each helper hide the parts left empty. An empty title hides the title and
 * the tag1 view. An empty message hides the text and tag2. A missing button text hides that
 * button. A lone button gets the btn_dialog_bottom background, and when both buttons are missing
 * tag2 is hidden as well.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * 自定义Dialog
 */
public class UIDialog extends Dialog {

	public UIDialog(Context context) {
		super(context);
	}

	public UIDialog(Context context, int theme) {
		super(context, theme);
	}

	protected UIDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private String message;
		private String positiveText;
		private String negativeText;
		/**
		 * A null listener makes the matching button simply dismiss the dialog.
		 */
		private OnClickListener pListener;
		private OnClickListener nListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// Unlike setTitle(CharSequence), this turns the resource text into a String, which
			// drops any styling spans it had.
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

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveText = context.getText(positiveButtonText).toString();
			this.pListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.pListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeText = context.getText(negativeButtonText).toString();
			this.nListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.nListener = listener;
			return this;
		}

		public UIDialog create() {
			// The helpers run before setContentView, each looking up its own views in the freshly
			// inflated layout.
			final UIDialog dialog = new UIDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.view_ui_dialog, null);
			setTitleString(layout);
			setMessageString(layout);
			setPositiveButton(dialog, layout);
			setNegativeButton(dialog, layout);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setTitleString(View layout) {
			TextView titleTV = (TextView) layout.findViewById(R.id.title_tv);
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
			} else {
				titleTV.setVisibility(View.GONE);
				layout.findViewById(R.id.tag1).setVisibility(View.GONE);
			}
		}

		private void setMessageString(View layout) {
			TextView messageTV = (TextView) layout.findViewById(R.id.content_tv);
			if (!TextUtils.isEmpty(message)) {
				messageTV.setText(message);
			} else {
				messageTV.setVisibility(View.GONE);
				// The button helpers also hide tag2 when neither button has text, so tag2 stays
				// visible only with a message and at least one button.
				layout.findViewById(R.id.tag2).setVisibility(View.GONE);
			}
		}

		private void setPositiveButton(final UIDialog dialog, View layout) {
			Button button = (Button) layout.findViewById(R.id.positiveButton);
			if (TextUtils.isEmpty(positiveText)) {
				button.setVisibility(View.GONE);
				// Hides tag2 when neither button has text; setNegativeButton repeats this check,
				// so the result doesn't depend on which helper runs first.
				if (TextUtils.isEmpty(negativeText)) {
					layout.findViewById(R.id.tag2).setVisibility(View.GONE);
				}
			} else {
				// Example: positive text set and negative empty gives one visible button with the
				// bottom background; with both set, neither helper changes either background.
				if (TextUtils.isEmpty(negativeText)) {
					button.setBackgroundResource(R.drawable.btn_dialog_bottom);
				}
				button.setText(positiveText);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Without a listener a tap just dismisses; with one, the dialog stays open
						// and the listener gets BUTTON_POSITIVE and decides whether to dismiss.
						if (pListener == null) {
							dialog.dismiss();
						} else {
							pListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			}
		}

		private void setNegativeButton(final UIDialog dialog, View layout) {
			Button button = (Button) layout.findViewById(R.id.negativeButton);
			if (TextUtils.isEmpty(negativeText)) {
				button.setVisibility(View.GONE);
				if (TextUtils.isEmpty(positiveText)) {
					layout.findViewById(R.id.tag2).setVisibility(View.GONE);
				}
			} else {
				if (TextUtils.isEmpty(positiveText)) {
					button.setBackgroundResource(R.drawable.btn_dialog_bottom);
				}
				button.setText(negativeText);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Mirrors the positive button, reporting BUTTON_NEGATIVE to nListener.
						if (nListener == null) {
							dialog.dismiss();
						} else {
							nListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			}
		}
	}
}
