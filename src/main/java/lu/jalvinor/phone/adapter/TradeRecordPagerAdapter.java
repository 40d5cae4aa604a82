/*
 * Two-page adapter for the trade records: page 0 is the proxy account fragment and page 1 the cash
 * account fragment.
 */
package lu.jalvinor.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lu.jalvinor.phone.fragment.CashAccountFragment;
import lu.jalvinor.phone.fragment.ProxyAccountFragment;

public class TradeRecordPagerAdapter extends FragmentPagerAdapter{

	/**
	 * Created once in the constructor, so position 0 always returns this instance, while position
	 * 1 builds a new CashAccountFragment on each getItem call.
	 */
	private ProxyAccountFragment proxyAccountFragment;
	public TradeRecordPagerAdapter(FragmentManager fm) {
		super(fm);
		proxyAccountFragment = ProxyAccountFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? proxyAccountFragment : CashAccountFragment.newInstance();
	}

	@Override
	public int getCount() {
		return 2;
	}

}
