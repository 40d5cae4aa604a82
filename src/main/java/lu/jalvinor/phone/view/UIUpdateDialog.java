/*
 * Shows a progress dialog titled "正在更新......  N%" that the back key and outside taps cannot close.
 * create() inflates view_ui_update_dialog and keeps its title TextView. Each later
 * setTitle(CharSequence) stores the new value and posts an empty message to a Handler, which
 * rewrites the title.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import lu.jalvinor.phone.R;

public class UIUpdateDialog extends Dialog {


    public UIUpdateDialog(Context context) {
        super(context);
    }

    protected UIUpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UIUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults to "0", so a newly created dialog shows 0%.
         */
        private CharSequence title = "0";
        private UIUpdateDialog dialog;
        private TextView titleTV;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 刷新标题中显示的更新进度
         */
        Handler handler = new Handler() {
            // The no-argument Handler is built when the Builder is constructed and binds to that
            // thread's Looper. The title is therefore rewritten on that thread, and the message's
            // what value is ignored.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (titleTV != null)
                    titleTV.setText("正在更新......  " + String.valueOf(title) + "%");
            }
        };

        public Builder setTitle(CharSequence title) {

            this.title = title;
            // Posts instead of setting the text directly. Before create() titleTV is null and
            // nothing changes, but create() then shows the stored value.
            handler.sendEmptyMessage(0);
            return this;
        }

        /**
         * Posts no refresh, so an open dialog keeps its old text until the next
         * setTitle(CharSequence).
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title).toString();
            return this;
        }

        public UIUpdateDialog create() {
            dialog = new UIUpdateDialog(context, R.style.Dialog);
            View layout = View.inflate(context, R.layout.view_ui_update_dialog, null);
            setTitleString(layout);
            // With both cancel paths off, the caller must dismiss the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            return dialog;
        }


        private void setTitleString(View layout) {
            titleTV = (TextView) layout.findViewById(R.id.title_tv);
            // If the title is empty here, the views become GONE, and later updates change the text
            // without making them visible again.
            if (!TextUtils.isEmpty(title))
                titleTV.setText("正在更新......  " + String.valueOf(title) + "%");
            else {
                titleTV.setVisibility(View.GONE);
                layout.findViewById(R.id.tag1).setVisibility(View.GONE);
            }
        }

    }
}
