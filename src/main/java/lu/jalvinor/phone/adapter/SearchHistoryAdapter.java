/*
 * Adapts SearchHistoryBean items to single-text rows showing each course name; item ids are
 * positions.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.lib.bean.SearchHistoryBean;
import lu.jalvinor.phone.R;

/**
 * 搜索历史adapter
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<SearchHistoryBean> list;

	public SearchHistoryAdapter(Context context, List<SearchHistoryBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike the other adapters here, a recycled convertView is reused and a row is inflated
		// only when none is given, so every field of the row must be set on each call; here that
		// is only the text.
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.item_search_history, null);
		}
		TextView item_search = (TextView) view.findViewById(R.id.item_search);
		item_search.setText(list.get(position).getCourse_name());
		return view;
	}
}
