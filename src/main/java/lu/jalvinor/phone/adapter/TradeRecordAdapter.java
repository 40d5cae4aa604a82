/*
 * Lists account transactions, each row showing a direction icon and label, a signed amount, the
 * time, a remark and the account balance after the trade. Amounts and balances are counted in
 * hundredths of a yuan and split into yuan, jiao and fen digits for display. The constructor's
 * type sets the balance label for every row: 0 for the collection account, any other value for the
 * cash account.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.TradeMessageBean;

/**
 * 交易记录adapter
 */
public class TradeRecordAdapter extends BaseAdapter {

	Context context;
	List<TradeMessageBean> list ;
	/*type有两种，0代收账户，其他为现金账户*/
	int type = 0;
	public TradeRecordAdapter(Context context,List<TradeMessageBean> list,int type){
		this.context = context;
		this.list = list;
		this.type = type;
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
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		TradeMessageBean bean = list.get(position);
		View view = View.inflate(context, R.layout.item_trade_record, null);
		holder.trade_record_img = (ImageView) view.findViewById(R.id.trade_record_img);
		holder.trade_record_type = (TextView) view.findViewById(R.id.trade_record_type);
		holder.trade_money = (TextView) view.findViewById(R.id.trade_money);
		holder.trade_time = (TextView) view.findViewById(R.id.trade_time);
		holder.trade_message = (TextView) view.findViewById(R.id.trade_message);
		holder.cash_text = (TextView) view.findViewById(R.id.cash_text);
		
		// For example, money 1234 gives yuan 12, jiao 3, fen 4, shown as "12.34"; 1205 gives 12,
		// 0, 5, shown as "12.05". Joining the two single digits always yields two decimals.
		int yuan = (int) Math.floor(bean.getMoney()/100);
		int jiao = (int) Math.floor((bean.getMoney()-yuan*100)/10);
		int fen = (int) Math.floor(bean.getMoney()-yuan*100-jiao*10);
		// Bean type 0 is money coming in, shown with + in green and the roll-in icon; any other
		// type is money going out, shown with - in orange.
		if(bean.getType()==0){
			holder.trade_record_img.setImageResource(R.drawable.icon_roll_in);
			holder.trade_record_type.setText("转入");
			holder.trade_money.setText("+"+yuan+"."+jiao+fen);
			holder.trade_money.setTextColor(Color.parseColor("#37b52d"));
		}else{
			holder.trade_record_img.setImageResource(R.drawable.icon_roll_out);
			holder.trade_record_type.setText("转出");
			holder.trade_money.setText("-"+yuan+"."+jiao+fen);
			holder.trade_money.setTextColor(Color.parseColor("#f55a15"));
		}
		holder.trade_time.setText(bean.getOperation_time());
		holder.trade_message.setText(bean.getRemark());
		
		// The balance is split the same way, so a balance of 50 shows as "0.50".
		int now_yuan = (int) Math.floor(bean.getAccount_remain()/100);
		int now_jiao = (int) Math.floor((bean.getAccount_remain()-now_yuan*100)/10);
		int now_fen = (int) Math.floor(bean.getAccount_remain()-now_yuan*100-now_jiao*10);
		if(type==0){
			holder.cash_text.setText("代收账户余额:"+now_yuan+"."+now_jiao+now_fen);
		}else{
			holder.cash_text.setText("现金账户余额:"+now_yuan+"."+now_jiao+now_fen);
		}
	
		return view;
	}
	
	 public class ViewHolder{
		ImageView trade_record_img;
		TextView trade_record_type;
		TextView trade_money;
		TextView trade_time;
		TextView trade_message;
		TextView cash_text;
	}

}
