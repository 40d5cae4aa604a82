/*
 * Adapts maps with "id", "name" and "imgUrl" keys to grid cells inflated anew on every getView
 * call. The name is shown through String.valueOf, so a missing name appears as "null". The icon
 * comes either from a URL or from a local system drawable.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;

/**
 * 找老师首页的职业图标格子，每项是 {"id", "name", "imgUrl"}
 */
public class IndexGridAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public IndexGridAdapter(Context context, List<Map<String, Object>> list) {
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
		View view = View.inflate(context, R.layout.item_index_grid, null);
		ImageView image = (ImageView) view.findViewById(R.id.grid_image);
		TextView name = (TextView) view.findViewById(R.id.grid_text);
		Map<String, Object> map = list.get(position);
		name.setText(String.valueOf(map.get("name")));
		Object imgUrl = map.get("imgUrl");
		// Null and empty URLs are treated alike and take the local-icon branch; a URL starting
		// with "http" is loaded as it is, otherwise Constant.MEDIA_URL is prepended, e.g. "a.png"
		// becomes MEDIA_URL + "a.png".
		String url = imgUrl == null ? "" : imgUrl.toString();
		if (TextUtils.isEmpty(url)) {
			// “全部职业”没有图标地址，用本地图标
			image.setImageResource(android.R.drawable.ic_menu_more);
		} else {
			ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : Constant.MEDIA_URL + url, image);
		}
		return view;
	}
}
