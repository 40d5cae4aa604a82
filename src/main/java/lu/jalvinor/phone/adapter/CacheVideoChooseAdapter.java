/*
 * Lists videos in a RecyclerView grouped under sticky chapter headers, with a checkbox and a size
 * for each video. BaseGroupAdapter provides the items and the section headers. Each item's section
 * ID serves both as the sticky header ID and as the key for looking up that header's SectionBean.
 * Every item row uses the child layout, while headers are created through the sticky-header
 * callbacks.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.recycler.BaseGroupAdapter;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;

public class CacheVideoChooseAdapter extends BaseGroupAdapter<VideoBean, Integer, SectionBean,
        RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    public CacheVideoChooseAdapter(Context context) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every item row uses this one layout; the view type argument is ignored.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_course_menu_sec_b, viewGroup, false);
        return new ViewHolderChild(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolderChild holder = (ViewHolderChild) viewHolder;
        VideoBean video = getItem(position);
        holder.titleTV.setText(video.getName());
        // A positive id hides the checkbox with INVISIBLE, which keeps its space in the row. An id
        // of zero or less shows it.
        if (video.getId() > 0) {
            holder.checkbox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        // The checked state is reapplied on every bind because holders are recycled between
        // videos.
        holder.checkbox.setChecked(video.isCheck());

        // A size of -1 skips the size text. lib.util.Math is written out in full because
        // java.lang.Math is also in scope under that simple name.
        if (video.getSize() != -1)
            holder.sizTV.setText(lu.jalvinor.lib.util.Math.formatDataSize(video.getSize()));
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with the same section ID share one sticky header; e.g. IDs 3, 3, 4 give
        // two headers.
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
        // The header title is the chapter name of the SectionBean found by this item's section ID.
        head.titleTV.setText(getHeader(getItem(position).getSectionID()).getChpName());
    }

    class ViewHolderHead extends RecyclerView.ViewHolder {
        TextView titleTV;

        public ViewHolderHead(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.course_menu_chp_tv);
        }
    }

    class ViewHolderChild extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView sizTV;
        TextView titleTV;

        public ViewHolderChild(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            sizTV = (TextView) itemView.findViewById(R.id.cache_video_size);
            titleTV = (TextView) itemView.findViewById(R.id.title_tv);
        }

    }
}
