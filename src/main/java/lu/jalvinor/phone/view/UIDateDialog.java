/*
 * Builds a dialog with a close button, a title, a caller-supplied date view and one action button.
 * The Builder stores the settings. create inflates the layout, fills each part, wires the buttons
 * and sets the layout as the dialog's content. With no title, the title text is hidden.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * 日期选择框
 */
public class UIDateDialog extends Dialog {

	public UIDateDialog(Context context) {
		super(context);
	}

	protected UIDateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UIDateDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private OnClickListener pListener;
		private OnClickListener listener;
		private String dateBtnText;

		/**
		 * create adds this to the wheel layout, so it must be non-null and have no parent; a
		 * second create with the same view throws, because the first dialog already holds it.
		 */
		private View dateView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// The resource is resolved to a String right away, using the builder's context.
			this.title = context.getText(title).toString();

			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.dateBtnText = context.getText(positiveButtonText).toString();
			this.pListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.dateBtnText = positiveButtonText;
			this.pListener = listener;
			return this;
		}

		public Builder setOnClickListener(OnClickListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setDateView(View view) {
			this.dateView = view;
			return this;
		}

		public UIDateDialog create() {
			// Every dialog this builder creates uses the R.style.Dialog theme.
			final UIDateDialog dialog = new UIDateDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.view_ui_datedialog, null);
			setTitleString(layout);
			setView(layout);
			setCloseListener(dialog, layout);
			setDateBtnListener(dialog, layout);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setTitleString(View layout) {
			TextView titleTV = (TextView) layout.findViewById(R.id.title_tv);
			// TextUtils.isEmpty treats null and "" alike, so an unset title also hides the title
			// view.
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
			} else {
				titleTV.setVisibility(View.GONE);
			}
		}

		private void setDateBtnListener(final UIDateDialog dialog, View layout) {
			Button button = (Button) layout.findViewById(R.id.date_btn);
			button.setText(dateBtnText);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// With a listener set the dialog stays open; the listener gets BUTTON_POSITIVE
					// and must dismiss the dialog itself.
					if (pListener == null) {
						dialog.dismiss();
					} else {
						pListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
		}

		// 设置关闭按钮监听
		private void setCloseListener(final UIDateDialog dialog, View layout) {
			ImageButton button = (ImageButton) layout.findViewById(R.id.close_btn);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The close button always dismisses, whatever listeners are set.
					dialog.dismiss();
				}
			});
		}

		/**
		 * 设置日期View
		 * 
		 * @param layout
		 */
		private void setView(View layout) {
			LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.wheel_layout);
			linearLayout.addView(dateView);
		}
	}
}
