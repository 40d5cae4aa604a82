/*
 * Backs a ListView of download tasks. Each row shows a video's name, a progress bar, the finished
 * and total size or a red error text, an edit-mode checkbox and a status button. Holders are
 * reused through convertView, and the caller-supplied viewMap is kept in step so it maps each
 * video ID to the holder now showing it, which lets the caller update a row in place. Clicks on
 * the status button go to the listener set through setListener, along with the bean and its
 * position.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.util.Math;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.DownLoadVideoActivity;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.view.DownLoadIB;

/**
 * 下载列表适配器
 */
public class DownAdapter extends BaseAdapter {
    private Context context;
    private List<VideoBean> list;
    private LayoutInflater inflater;
    /**
     * Read on every getView call, so the list has to be redrawn after a change for the checkboxes
     * to appear or hide.
     */
    public boolean isEdit = false;
    /**
     * Supplied by the caller and shared with it; getView adds and removes entries as rows are
     * bound and reused.
     */
    private Map<Long, VideoHolder> viewMap;
    private DownLoadVideoActivity.OnDownloadClickListener listener;

    public DownAdapter(Context context, List<VideoBean> list, Map<Long, VideoHolder> viewMap) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.viewMap = viewMap;
    }

    //listener是点击按钮时的监听事件
    public void setListener(DownLoadVideoActivity.OnDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoHolder videoHolder;
        if (convertView == null) {
            videoHolder = new VideoHolder();
            convertView = inflater.inflate(R.layout.item_video_cache_b, null);
            videoHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.cache_progressbar);
            // The bar runs from 0 to 1000, the scale the value from Math.getProgress is set
            // against. Math here is the library's helper class, not java.lang.Math.
            videoHolder.progressBar.setMax(1000);
            videoHolder.title = (TextView) convertView.findViewById(R.id.video_title);
            videoHolder.much = (TextView) convertView.findViewById(R.id.video_much);
            videoHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            videoHolder.downloadBtn = (DownLoadIB) convertView.findViewById(R.id.checkbox_right);
            convertView.setTag(videoHolder);
        } else {
            videoHolder = (VideoHolder) convertView.getTag();
            // The reused holder was showing another video, so its old mapping is dropped before
            // the new one is added, keeping at most one ID per holder.
            viewMap.remove(videoHolder.id);
        }
        final VideoBean downBean = list.get(position);

        videoHolder.id = downBean.getId();
        viewMap.put(downBean.getId(), videoHolder);

        videoHolder.checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        int progress = Math.getProgress(downBean.getFinish(), downBean.getSize());
        videoHolder.title.setText(downBean.getName());
        // 状态 4 表示下载出错
        if (VideoDao.VideoStatus.ERROR == downBean.getStatus())
            videoHolder.much.setText(getSpannableString("下载错误"));
        else
            videoHolder.much.setText(Math.formatDataSize(downBean.getFinish()) + "/" + Math.formatDataSize(downBean.getSize()));
        videoHolder.progressBar.setProgress(progress);
        videoHolder.downloadBtn.setVideoStatus(downBean.getStatus());

        // A new listener is attached on each bind so the captured bean and position match the row
        // now shown. Otherwise a reused view would report its earlier video.
        videoHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击下载按钮后触发
                if (listener != null)
                    listener.onClick(downBean, position);
            }
        });
        return convertView;
    }

    private SpannableString getSpannableString(String msg) {
        SpannableString msp = new SpannableString(msg);
        msp.setSpan(new ForegroundColorSpan(Color.RED), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public class VideoHolder {
        public TextView title;//标题
        public TextView much;//文件大小、下载进度
        public ProgressBar progressBar;
        public CheckBox checkBox;
        public DownLoadIB downloadBtn;
        /**
         * ID of the video this holder shows, so getView can remove the old viewMap entry when the
         * view is reused.
         */
        long id;
    }
}
