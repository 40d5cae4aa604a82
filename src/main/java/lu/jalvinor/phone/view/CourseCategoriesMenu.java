/*
 * Shows a full-size white overlay that lists course categories under a leading all-courses entry,
 * and hides itself on any tap. setData fills a list shared with the adapter. show and hide tell
 * the show listener, then change visibility. A row tap marks that row in the adapter, hands its
 * bean to the item listener, then hides the menu. The view starts hidden, so callers must call
 * show to display it.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CourseCategoriesAdapter;
import lu.jalvinor.phone.adapter.recycler.DividerDecoration;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.bean.CourseCategoryBean;

/**
 * 课程类别选择菜单
 */
public class CourseCategoriesMenu extends RelativeLayout {

    private RecyclerView recyclerView;
    private CourseCategoriesAdapter mAdapter;
    /**
     * Same list instance the adapter was built with; setData changes it in place so the adapter
     * sees new rows, and row positions index straight into it.
     */
    private List<CourseCategoryBean> mBeans;
    private OnItemClickListener listener;

    private OnShowListener showListener;

    public CourseCategoriesMenu(Context context) {
        super(context);
        initView(context);
    }

    public CourseCategoriesMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseCategoriesMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_course_categories, this);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);

        mBeans = new ArrayList<>();
        mAdapter = new CourseCategoriesAdapter(mBeans);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutParams(params);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context));
        // Taps that land on the overlay or the list background, outside a row, close the menu.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        recyclerView.setClickable(true);
        recyclerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // choosePosition is set before notifyDataSetChanged so the redraw sees the new
                // index.
                mAdapter.choosePosition = position;
                if (listener != null) {
                    // Position 0 is the all-courses entry from setData, so the listener can
                    // receive a bean that carries only a name and a total.
                    listener.onItemClick(mBeans.get(position));
                }
                mAdapter.notifyDataSetChanged();
                hide();
            }
        }));
    }

    /**
     * 显示
     */
    public void show() {
        // The callback runs before the visibility change and runs on every call, even when the
        // menu is already shown; hide behaves the same way.
        if (showListener != null) {
            showListener.onShow();
        }
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (showListener != null) {
            showListener.onHide();
        }
        setVisibility(GONE);
    }

    /**
     * 设置数据
     *
     * @param listCategory 数据源
     */
    public void setData(List<CourseCategoryBean> listCategory) {
        // Clearing first means repeated calls replace the rows rather than append to them; a null
        // list throws at addAll.
        mBeans.clear();
        mBeans.addAll(listCategory);

        // Example: categories with totals 3 and 5 give [全部课程 (8), first (3), second (5)]; an empty
        // list gives a single entry with total 0.
        CourseCategoryBean b=new CourseCategoryBean();
        b.setCat_name("全部课程");
        int num=0;
        for(CourseCategoryBean bean:listCategory){
            num+=bean.getCourTotal();
        }
        b.setCourTotal(num);
        mBeans.add(0,b);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击事件监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置显示状态监听
     *
     * @param showListener
     */
    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * 判断是否显示
     *
     * @return true  显示  false  隐藏
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public interface OnShowListener {
        void onShow();

        void onHide();
    }

    public interface OnItemClickListener {
        void onItemClick(CourseCategoryBean bean);
    }
}
