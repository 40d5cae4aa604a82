/*
 * Shows course categories as a RecyclerView list. Each row shows the category name with its course
 * count in brackets, and the row at choosePosition carries a check image. choosePosition is public
 * and read only while binding, so after changing it the caller has to notify the adapter to redraw
 * the affected rows.
 */
package lu.jalvinor.phone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CourseCategoryBean;

public class CourseCategoriesAdapter extends RecyclerView.Adapter<CourseCategoriesAdapter.ViewHolder>{

    private List<CourseCategoryBean> listCategory;
    /**
     * Starts at 0, so the first row shows the check until the caller changes it.
     */
    public int choosePosition;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView courseName;
        ImageView chooseIf;
        ImageView courseImg;

        public ViewHolder(View itemView) {
            super(itemView);
            courseName = (TextView) itemView.findViewById(R.id.course_category_text);
            chooseIf = (ImageView) itemView.findViewById(R.id.choose_if);
        }
    }

    public CourseCategoriesAdapter(List<CourseCategoryBean> listCategory) {
        this.listCategory = listCategory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CourseCategoryBean categoryBean = listCategory.get(position);
        // For example, a category named "Math" with 12 courses reads "Math(12)".
        holder.courseName.setText(categoryBean.getCat_name() + "(" + categoryBean.getCourTotal() + ")");
        if (choosePosition == position) {
            holder.chooseIf.setImageResource(R.drawable.choose_classify);
        } else {
            // Resource 0 clears the image. This is needed because a recycled holder may still show
            // the check from another row.
            holder.chooseIf.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return listCategory.size();
    }
}
