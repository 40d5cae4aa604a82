/*
 * Shows a course's videos as a RecyclerView list grouped under sticky chapter headers from the
 * sticky-headers library. The base group adapter supplies the items through getItem and the
 * SectionBean headers, keyed by section ID, through getHeader. Each item row shows the video name,
 * a download mark read from VideoDao, a colour for playing, watched or unwatched, and an m:ss
 * duration. setPlaying moves the red highlight and redraws only the old and new rows.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.recycler.BaseGroupAdapter;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.fragment.ClassMenuFragment;

/**
 * 课程列表适配器
 */
public class ClassMenuAdapter extends
        BaseGroupAdapter<ClassMenuFragment.HVideoBean, Integer, SectionBean, RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Indexes into textColor. The three colours are loaded once in the constructor, so binding a
     * row does no resource lookups.
     */
    private static final int GRAY = 0;
    private static final int RED = 1;
    private static final int BLACK = 2;
    private int[] textColor;
    /**
     * Adapter position of the playing video. It stays -1 until setPlaying is first called, so no
     * row matches it before then.
     */
    private int playing = -1;

    private VideoDao dao;

    public ClassMenuAdapter(Context context) {
        dao = VideoDao.getInstance(context);
        textColor = new int[3];
        textColor[GRAY] = context.getResources().getColor(R.color.black_overlay);
        textColor[RED] = context.getResources().getColor(R.color.y_main_red);
        textColor[BLACK] = context.getResources().getColor(R.color.y_text_black);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_menu_sec, viewGroup, false);
        return new ViewHolderChild(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder builds every item row as a ViewHolderChild, so this cast holds.
        // Header rows are bound through onBindHeaderViewHolder instead.
        ViewHolderChild child = (ViewHolderChild) viewHolder;
        ClassMenuFragment.HVideoBean bean = getItem(position);
        child.titleTV.setText(bean.getName()); //设置视频名称
        //如果已经下载，设置下载标志显示
        if (dao.isDownLoad(bean.getSecId(), bean.getSecOrder()))
            child.isDownload.setVisibility(View.VISIBLE);
        else
            child.isDownload.setVisibility(View.INVISIBLE);

        //设置视频是否已经看过或正在播放的颜色
        if (position == playing) {
            // The playing check comes first, so a watched video that is being replayed still shows
            // red.
            child.titleTV.setTextColor(textColor[RED]);
        } else if (bean.getLooked() >= 0) {
            // A getLooked() of zero or more counts as watched. setPlaying sets it to 0, so a row
            // turns gray once another video becomes the playing one.
            child.titleTV.setTextColor(textColor[GRAY]);
        } else {
            child.titleTV.setTextColor(textColor[BLACK]);
        }
        //设置视频时间
        long sec = bean.getDuration();
        // Integer division already drops the remainder, so floor changes nothing. For 125 seconds,
        // min is 2 and sec_result is 5.
        long min = (long) Math.floor(sec / 60);
        long sec_result = sec % 60;
        String result_time;
        // Seconds below ten get a leading zero: 125 seconds gives "2:05" and 600 gives "10:00".
        if (sec_result <= 9) {
            result_time = min + ":0" + sec_result;
        } else {
            result_time = min + ":" + sec_result;
        }

        // -1 marks an unknown duration. The formatted string is built anyway but is replaced by
        // fixed text in that case.
        if (sec == -1) {
            child.timeTV.setText("未知时长");
        } else {
            child.timeTV.setText(result_time);
        }
    }

    /**
     * Items that share a section ID return the same ID and so share one sticky header. A new
     * header starts wherever the section ID changes.
     */
    @Override
    public long getHeaderId(int position) {
        //该ID只是为了不让每个sectionItem所对应的header都是一样的
        return getItem(position).getSectionID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_menu_chp, parent, false);
        return new ViewHolderHead(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHead head = (ViewHolderHead) holder;
        // The header text is the chapter name of the SectionBean stored under the item's section
        // ID, so each item's section ID needs a matching header in the base adapter.
        head.titleTV.setText(getHeader(getItem(position).getSectionID()).getChpName());
    }

    /**
     * Marks the video at position as playing and as watched, then redraws the previous playing row
     * to drop its red and the new row to show it.
     */
    public void setPlaying(int position) {
        int old = playing;
        playing = position;
        getItem(position).setLooked(0);
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /**
     * section item 还有 duration_tv、is_download_finish 两个控件
     */
    class ViewHolderChild extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView isDownload;
        TextView timeTV;

        public ViewHolderChild(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.course_menu_sec_tv);
            isDownload = (TextView) itemView.findViewById(R.id.is_download_finish);
            timeTV = (TextView) itemView.findViewById(R.id.duration_tv);
        }
    }

    class ViewHolderHead extends RecyclerView.ViewHolder {
        TextView titleTV;

        public ViewHolderHead(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.course_menu_chp_tv);
        }
    }
}
