/*
 * Shows a help list dialog. The Builder takes a title, items given as a CharSequence array or an
 * array resource, and one click listener, then create() inflates view_help_dialog onto a
 * UIListDialog. An inner BaseAdapter renders each item as a centred 16sp text row built in code,
 * reusing rows through a ViewHolder stored in the view tag. Tapping an item passes its index to
 * the listener, or dismisses the dialog when there is no listener, and the close button always
 * dismisses.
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
 * The constructors only forward to Dialog; the Builder produces a UIListDialog rather than this
 * class.
 */
public class UIHelpView extends Dialog{

    public UIHelpView(Context context) {
        super(context);
    }

    public UIHelpView(Context context, int theme) {
        super(context, theme);
    }

    protected UIHelpView(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder
    {
        private Context context;
        private String title;
        private OnClickListener listener;
        /**
         * The Adapter reads this field on every call rather than a copy taken at create() time.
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

        public Builder setItems(int itemsId)
        {
            // Resolved eagerly; getTextArray keeps each item as a CharSequence, so styled text
            // reaches the rows.
            this.message = context.getResources().getTextArray(itemsId);
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Sets the title, the items with their click listener, and the close button; a null or
         * empty title hides the title view.
         */
        public UIListDialog create()
        {
            final UIListDialog dialog = new UIListDialog(context, R.style.Dialog);
            View contentView = View.inflate(context, R.layout.view_help_dialog, null);
            setTitleString(contentView);
            setMessageString(dialog, contentView);
            setCloseListener(dialog, contentView);
            dialog.setContentView(contentView);
            return dialog;
        }

        private void setTitleString(View contentView)
        {
            TextView titleTV = (TextView)contentView.findViewById(R.id.title_tv);
            // An empty or null title only hides the title view itself.
            if(!TextUtils.isEmpty(title))
                titleTV.setText(title);
            else
                titleTV.setVisibility(View.GONE);
        }

        private void setMessageString(final UIListDialog dialog, View contentView)
        {
            ListView messageLV = (ListView)contentView.findViewById(android.R.id.list);
            // With no items the ListView is hidden and no adapter is set; the click listener below
            // is still attached but has no rows to fire on.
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
                    // position is the row index, which maps straight into message because the
                    // adapter indexes it by position; a listener must dismiss the dialog itself if
                    // it should close.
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
            // The close button dismisses the dialog regardless of any listener.
            ImageButton close_btn = (ImageButton)contentView.findViewById(R.id.close_btn);
            close_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        }

        /**
         * As an inner class it reaches the Builder's message and context fields directly.
         */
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
                // Converts the item to a String and loses any spans; getView passes the
                // CharSequence itself instead.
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
                // A null convertView means no recycled row, so a LinearLayout wrapping a new
                // TextView is built and its holder is stored as the tag; otherwise the holder from
                // that earlier build is reused.
                if(convertView == null)
                {
                    holder = new ViewHolder();
                    holder.textView = new TextView(context);
                    // FILL_PARENT width and a height from dip2px(context, 50) give every row the
                    // same fixed height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, lu.jalvinor.lib.util.Math.dip2px(context, 50));
                    LinearLayout ll = new LinearLayout(context);
                    ll.addView(holder.textView);
                    holder.textView.setGravity(Gravity.CENTER);
                    holder.textView.setLayoutParams(params);
                    // The one-argument setTextSize is in sp units.
                    holder.textView.setTextSize(16);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.y_text_black));
                    convertView = ll;
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Runs for both new and recycled rows, so a reused row always shows the item at
                // its current position.
                holder.textView.setText(message[position]);
                return convertView;
            }
        }

        private class ViewHolder {
            TextView textView;
        }
    }
}
