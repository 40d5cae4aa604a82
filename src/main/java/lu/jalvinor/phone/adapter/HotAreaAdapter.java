/*
 * Adapts a list of maps with "id" and "name" keys to ChooseTextView cells. getView inflates each
 * cell anew, stores the area id as the view id and highlights the cell at choosePosition.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.ChooseTextView;

/**
 * 热门城市选择的adapter，每项是 {"id": 地区id, "name": 名称}
 */
public class HotAreaAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * 当前选中的位置（高亮显示）
	 */
	public int choosePosition = -1;

	public HotAreaAdapter(Context context, List<Map<String, Object>> list) {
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
		View view = View.inflate(context, R.layout.item_hot_area, null);
		ChooseTextView area_text = (ChooseTextView) view.findViewById(R.id.area_text);
		Map<String, Object> map = list.get(position);
		area_text.setText(String.valueOf(map.get("name")));
		// ChooseTextView的id是它自己的字段，点击时由此读出地区id
		area_text.setId(Integer.parseInt(String.valueOf(map.get("id"))));
		if (position == choosePosition) {
			area_text.setBackgroundResource(R.drawable.icon_solid_red);
			area_text.setTextColor(Color.WHITE);
		} else {
			area_text.setBackgroundResource(R.drawable.icon_red_frame_btn);
			area_text.setTextColor(Color.parseColor("#333333"));
		}
		return view;
	}
}
