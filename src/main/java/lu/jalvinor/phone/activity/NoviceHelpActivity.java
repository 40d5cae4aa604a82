/*
 * Builds a short swipeable intro in code: initView creates one full-screen coloured TextView per
 * entry of the parallel TITLES, TEXTS and COLORS arrays, plus one indicator point per page, and
 * serves the prepared views through an inline PagerAdapter. Every page change goes through
 * selectPage, which repaints the points and shows start_btn only on the last page. Pressing it
 * opens SecondIndexActivity and finishes this screen, so back does not return here.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.util.Math;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.PointLayout;

/**
 * 首次安装或升级后的引导页：左右滑动的几页介绍，最后一页进入首页。
 */
public class NoviceHelpActivity extends BaseActivity {

	/**
	 * TITLES sets the page count; TEXTS and COLORS are read with the same index i, so they must
	 * have at least as many entries.
	 */
	private static final String[] TITLES = {"找导师", "学课程", "离线缓存"};
	private static final String[] TEXTS = {"各行业导师一对一辅导\n为你的职业发展指路",
			"精品课程随时随地在线学习", "课程视频缓存到手机\n没有网络也能看"};
	private static final int[] COLORS = {0xFFce3a46, 0xFF3a7fce, 0xFF3aae6a};

	private ViewPager viewPager;
	private PointLayout pointLayout;
	private Button start_btn;
	/**
	 * Filled once in initView; the adapter hands out these same instances instead of creating
	 * views.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected int setContentView() {
		return R.layout.activity_novice_help;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.help_viewpager);
		pointLayout = (PointLayout) findViewById(R.id.help_points);
		start_btn = (Button) findViewById(R.id.start_btn);
	}

	@Override
	protected void initView() {
		// One size serves as point width and height, and half of it as each side margin, so
		// neighbouring points are a full point-width apart.
		int dot = Math.dip2px(context, 8);
		for (int i = 0; i < TITLES.length; i++) {
			TextView page = new TextView(context);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(COLORS[i]);
			page.setTextColor(Color.WHITE);
			page.setTextSize(20);
			page.setLineSpacing(0, 1.3f);
			page.setText(TITLES[i] + "\n\n" + TEXTS[i]);
			pages.add(page);

			View point = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
			lp.setMargins(dot / 2, 0, dot / 2, 0);
			point.setLayoutParams(lp);
			pointLayout.addView(point);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View object is re-added each time, which works only because destroyItem
				// removes it first; a view that already has a parent cannot be added again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called directly because the page-change listener does not fire for the initial page, so
		// without it no point would be highlighted.
		selectPage(0);
	}

	@Override
	protected void setListener() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
	}

	/**
	 * 更新圆点，最后一页显示“立即体验”
	 */
	private void selectPage(int position) {
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(i == position ? Color.WHITE : 0x66FFFFFF);
			pointLayout.getChildAt(i).setBackgroundDrawable(drawable);
		}
		// With three pages only position 2 shows the button; positions 0 and 1 hide it with GONE.
		start_btn.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_btn:
			Intent intent = new Intent(context, SecondIndexActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
