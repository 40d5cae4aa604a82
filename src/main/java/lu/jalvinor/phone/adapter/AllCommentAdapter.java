/*
 * Shows a list of comments, one row per GetCommentBean, with the commenter's avatar, name, time
 * and text. Each row's avatar is loaded asynchronously by the shared ImageLoader from
 * Constant.MEDIA_URL joined with the bean's avatar path.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.GetCommentBean;

public class AllCommentAdapter extends BaseAdapter {
    private List<GetCommentBean> list;
    private Context context;
    private ImageLoader imageLoader;

    public AllCommentAdapter(Context context, List<GetCommentBean> list) {
        this.context = context;
        this.list = list;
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
        // Ids come from GetCommentBean.hashCode, so equal beans give equal ids and ids are not
        // positions.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no row keeps another
        // row's image or text.
        ViewHolder holder = new ViewHolder();
        GetCommentBean bean = list.get(position);
        View view = View.inflate(context, R.layout.item_comment_tch, null);
        holder.stu_com_time = (TextView) view.findViewById(R.id.stu_com_time);
        holder.stu_name_text = (TextView) view.findViewById(R.id.stu_name_text);
        holder.stu_com_content = (TextView) view.findViewById(R.id.stu_com_content);
        holder.img_header = (ImageView) view.findViewById(R.id.img_header);

        imageLoader = ImageLoader.getInstance();
        // The URL is the media prefix with the avatar path appended directly; no separator is
        // added.
        imageLoader.displayImage(Constant.MEDIA_URL + bean.getAvatar(), holder.img_header);

        holder.stu_com_time.setText(bean.getCommentTime());
        holder.stu_name_text.setText(bean.getName());
        holder.stu_com_content.setText(bean.getContent());
        return view;
    }

    private class ViewHolder {
        ImageView img_header;
        TextView stu_com_time, stu_name_text, stu_com_content;
    }
}
