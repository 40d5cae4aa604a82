/*
 * Holds the items of a RecyclerView adapter, plus a map from group key to header object.
 * getItemCount counts items only. None of the mutators notify the RecyclerView, so callers must
 * call the notify methods after changing the data.
 */
package lu.jalvinor.phone.adapter.recycler;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组列表adapter的基类：条目列表（T）加上按分组键（K）查找的组头（H）。
 * 子类自己实现条目和组头的视图（配合粘性组头库使用）。
 */
public abstract class BaseGroupAdapter<T, K, H, VH extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<VH> {

	private List<T> list = new ArrayList<T>();
	private Map<K, H> headers = new HashMap<K, H>();

	public BaseGroupAdapter() {
	}

	/**
	 * 直接持有传入的列表（调用方之后在原列表中填数据）
	 */
	public void setList(List<T> list) {
		// Replaces the held list without copying it, so later addAll and setItem calls change the
		// caller's list.
		this.list = list;
	}

	public void addAll(List<? extends T> items) {
		list.addAll(items);
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public void setItem(int position, T item) {
		list.set(position, item);
	}

	public H getHeader(K key) {
		return headers.get(key);
	}

	public void put(K key, H header) {
		headers.put(key, header);
	}

	public void putAll(Map<? extends K, ? extends H> map) {
		headers.putAll(map);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}
}
