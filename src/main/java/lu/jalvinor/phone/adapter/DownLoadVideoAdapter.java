/*
 * Backs a RecyclerView of download tasks with the same row layout as the list-based download
 * adapter, and keeps its own map from video ID to bound holder. A full bind sets the checkbox and
 * title, then the status part. update(bean) looks up that video's holder and redraws only the
 * status part: size text, progress and button state. notifyDataChanged empties the map before a
 * full rebind, and the binds that follow refill it with the holders actually shown.
 */
package lu.jalvinor.phone.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.util.Math;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.DownLoadVideoActivity;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.view.DownLoadIB;

/**
 * 下载列表页面适配器
 */
public class DownLoadVideoAdapter extends RecyclerView.Adapter<DownLoadVideoAdapter.ViewHolder> {
    public boolean isEdit = false;
    private List<VideoBean> list;
    private DownLoadVideoActivity.OnDownloadClickListener listener;

    public DownLoadVideoAdapter(List<VideoBean> list) {
        this.list = list;
        holderMap = new HashMap<>();
    }

    /**
     * Maps a video ID to the holder now bound to it. update() uses it to redraw progress
     * without rebinding the whole list.
     */
    private Map<Long, ViewHolder> holderMap;

    //listener是点击按钮时的监听事件
    public void setListener(DownLoadVideoActivity.OnDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_cache_b, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoBean bean = list.get(position);
        // A recycled holder no longer shows the video it was bound to before.
        holderMap.values().remove(holder);
        holderMap.put(bean.getId(), holder);
        holder.checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Set from the bean every time, because a recycled holder keeps the check state of its
        // previous row.
        holder.checkBox.setChecked(bean.isCheck());
        holder.title.setText(bean.getName());
        onBindViewHolder(holder, bean);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation left on the row when it leaves the window, so a reused holder does
        // not carry it on.
        holder.itemView.clearAnimation();
    }

    /**
     * Redraws only the status part. The full bind calls it last and update() calls it alone, so
     * everything drawn here has to come from the bean passed in.
     */
    private void onBindViewHolder(ViewHolder holder, VideoBean bean) {
        // 状态 4 表示下载出错，3 表示下载完成
        if (VideoDao.VideoStatus.ERROR == bean.getStatus())
            holder.much.setText(getSpannableString("下载错误"));
        else if (VideoDao.VideoStatus.FINISH == bean.getStatus()) {
            holder.much.setText(Math.formatDataSize(bean.getFinish()));
            // A finished video's size is set to its finished byte count, so the progress computed
            // next uses equal numbers and the text shows a single size. This changes the bean
            // itself.
            bean.setSize(bean.getFinish());
        } else {
            holder.much.setText(Math.formatDataSize(bean.getFinish()) + "/" + Math.formatDataSize(bean.getSize()));
        }
        int progress = Math.getProgress(bean.getFinish(), bean.getSize());
        holder.progressBar.setProgress(progress);
        holder.downloadBtn.setVideoStatus(bean.getStatus());
    }

    private SpannableString getSpannableString(String msg) {
        SpannableString msp = new SpannableString(msg);
        msp.setSpan(new ForegroundColorSpan(Color.RED), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public void notifyDataChanged() {
        // Mappings are rebuilt by the binds that follow, so entries for rows that are no longer
        // bound do not linger.
        holderMap.clear();
        notifyDataSetChanged();
    }

    public void update(VideoBean bean) {//更新下载进度，和状态
        ViewHolder holder = holderMap.get(bean.getId());
        // A video with no holder bound is skipped, and its new state appears when its row is next
        // bound.
        if (holder != null)
            onBindViewHolder(holder, bean);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;//标题
        public TextView much;//文件大小、下载进度
        public ProgressBar progressBar;
        public CheckBox checkBox;
        public DownLoadIB downloadBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.cache_progressbar);
            // The bar runs from 0 to 1000, the scale the value from Math.getProgress is set
            // against.
            progressBar.setMax(1000);
            title = (TextView) itemView.findViewById(R.id.video_title);
            much = (TextView) itemView.findViewById(R.id.video_much);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            downloadBtn = (DownLoadIB) itemView.findViewById(R.id.checkbox_right);
            // The button is made non-clickable, and this adapter attaches no click listener to it.
            downloadBtn.setClickable(false);
        }
    }
}
