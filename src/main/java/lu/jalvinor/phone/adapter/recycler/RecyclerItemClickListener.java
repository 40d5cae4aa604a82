/*
 * Turns single taps on RecyclerView rows into onItemClick calls carrying the row's adapter
 * position. The gesture detector decides whether the touch was a tap, the intercept hook finds the
 * row under it, and the event is consumed only when the listener is called.
 */
package lu.jalvinor.phone.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView条目点击监听：单击落在某个条目上时回调它的位置，落在空白处不拦截。
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnItemClickListener listener;
	private GestureDetector gestureDetector;

	public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
		this.listener = listener;
		// Returning true from onSingleTapUp is what makes gestureDetector.onTouchEvent report
		// true, so the click branch runs on the up event of a tap.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		View child = view.findChildViewUnder(e.getX(), e.getY());
		// 空白处返回false，事件交给RecyclerView自身（例如分类菜单点空白处关闭）
		if (child == null) {
			return false;
		}
		if (gestureDetector.onTouchEvent(e)) {
			// NO_POSITION comes back for a row that has no adapter position yet or any longer, and
			// such taps are not consumed.
			int position = view.getChildAdapterPosition(child);
			if (listener != null && position != RecyclerView.NO_POSITION) {
				listener.onItemClick(child, position);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
