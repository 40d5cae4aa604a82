/*
 * Shows external storage use as a per-mille progress bar and as text giving used and free space,
 * computed once when the view is built and not refreshed afterwards.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lu.jalvinor.lib.util.Math;
import lu.jalvinor.phone.R;

public class MemorySpaceView extends LinearLayout {

    // 缓存 Progressbar
    private TextView cacheText;
    private ProgressBar progressBar;

    public MemorySpaceView(Context context) {
        super(context);
        initView(context);
    }

    public MemorySpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MemorySpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_memory_space, this);
        cacheText = (TextView) findViewById(R.id.cache_text);
        progressBar = (ProgressBar) findViewById(R.id.cache_progressbar);

        // Math here is the imported lu.jalvinor.lib.util.Math, not java.lang.Math.
        long all = Math.getTotalExternalMemorySize();
        long noUse = Math.getAvailableExternalMemorySize();

        progressBar.setMax(1000);
        // Multiplying before dividing keeps precision in integer math: total 64,000 and free
        // 16,000 give used 48,000 and progress 750 of 1000. A total of 0 throws an
        // ArithmeticException.
        progressBar.setProgress((int) ((all - noUse) * 1000 / all));
        cacheText.setText("已用空间" + Math.formatDataSize(all - noUse)+",剩余空间"+ Math.formatDataSize(noUse));
    }
}
