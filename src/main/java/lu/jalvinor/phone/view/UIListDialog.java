/*
 * Builds a list-selection dialog: the Builder gathers a title, the items and one click listener,
 * and create() inflates view_list_dialog into a UIListDialog. A nested BaseAdapter shows each item
 * as a fixed-height centred text row and recycles rows through a ViewHolder stored as the view
 * tag. Tapping an item passes its index to the listener, or dismisses the dialog when no listener
 * was set; the close button always dismisses.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * The class adds nothing beyond Dialog's constructors; all configuration lives in the Builder.
 */
public class UIListDialog extends Dialog {

	public UIListDialog(Context context) {
		super(context);
	}
	public UIListDialog(Context context, int theme) {
		super(context, theme);
	}
	protected UIListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static class Builder
	{
		private Context context;
		private String title;
		private OnClickListener listener;
		/**
		 * Shared with the Adapter, which reads this field on each call rather than a copy.
		 */
		private CharSequence[] message;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setTitle(int title)
		{
			this.title = context.getText(title).toString();
			return this;
		}

		public Builder setItems(CharSequence[] message)
		{
			this.message = message;
			return this;
		}

		/**
		 * getTextArray is resolved now and keeps the items as CharSequence, so any styling reaches
		 * the rows.
		 */
		public Builder setItems(int itemsId)
		{
			this.message = context.getResources().getTextArray(itemsId);
			return this;
		}

		public Builder setOnClickListener(OnClickListener listener)
		{
			this.listener = listener;
			return this;
		}

		public UIListDialog create()
		{
			final UIListDialog dialog = new UIListDialog(context, R.style.Dialog);
			View contentView = View.inflate(context, R.layout.view_list_dialog, null);
			setTitleString(contentView);
			setMessageString(dialog, contentView);
			setCloseListener(dialog, contentView);
			dialog.setContentView(contentView);
			return dialog;
		}

		private void setTitleString(View contentView)
		{
			TextView titleTV = (TextView)contentView.findViewById(R.id.title_tv);
			if(!TextUtils.isEmpty(title))
				titleTV.setText(title);
			else
				titleTV.setVisibility(View.GONE);
		}

		private void setMessageString(final UIListDialog dialog, View contentView)
		{
			ListView messageLV = (ListView)contentView.findViewById(android.R.id.list);
			// A null or empty array hides the list and skips the adapter; the item listener is
			// attached either way.
			if(message == null || message.length < 1)
			{
				messageLV.setVisibility(View.GONE);
			}
			else
			{
				Adapter adapter = new Adapter();
				messageLV.setAdapter(adapter);
			}
			messageLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Without a listener a tap closes the dialog; with one, the listener receives
					// the row position as its which argument and has to dismiss the dialog itself.
					if(listener == null)
					{
						dialog.dismiss();
					}
					else
						listener.onClick(dialog, position);


				}
			});
		}

		private void setCloseListener(final UIListDialog dialog, View contentView)
		{
			ImageButton close_btn = (ImageButton)contentView.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
		}

		private class ViewHolder {
			TextView textView;
		}

		private class Adapter extends BaseAdapter
		{
			@Override
			public int getCount()
			{
				return message.length;
			}

			@Override
			public String getItem(int position)
			{
				return message[position].toString();
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ViewHolder holder;
				// Only a brand-new row is built and styled here; a recycled row keeps its styling
				// and just gets new text below.
				if(convertView == null)
				{
					holder = new ViewHolder();
					holder.textView = new TextView(context);
					// 50 dp row height converted to pixels; Math here is lu.jalvinor.lib.util.Math, not
					// java.lang.Math.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, lu.jalvinor.lib.util.Math.dip2px(context, 50));
					LinearLayout ll = new LinearLayout(context);
					ll.addView(holder.textView);
					holder.textView.setGravity(Gravity.CENTER);
					holder.textView.setLayoutParams(params);
					// The one-argument setTextSize is in sp.
					holder.textView.setTextSize(16);
					holder.textView.setTextColor(context.getResources().getColor(R.color.y_text_black));
					convertView = ll;
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				// Runs for new and recycled rows alike, so recycled rows never show stale text.
				holder.textView.setText(message[position]);
				return convertView;
			}
		}
	}
}
