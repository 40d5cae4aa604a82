/*
 * Renders message-center rows, choosing one of two layouts by message type. A new-application
 * message has its content split on spaces into child details shown in item_message_a. Every other
 * type uses item_message_b, with an icon, label and colour picked by type plus the raw content and
 * time. Each call inflates a fresh view and builds the matching holder, without reusing
 * convertView.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MessageBean;

/**
 * 消息中心适配器
 */
public class MessageAdapter extends BaseAdapter
{

	private Context		context;
	private List<MessageBean>	list;

	public MessageAdapter(Context context, List<MessageBean> list)
	{
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the bean's hashCode.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHoldera holdera;
		ViewHolderb holderb;
		MessageBean bean = list.get(position);
		// Only STATUS_NEW_APPLY takes the detail layout. Every other value takes the notice
		// layout, including values the switch below does not list.
		if (bean.getType() == Constant.STATUS_NEW_APPLY)
		{
			// 写入孩子信息
			view = View.inflate(context, R.layout.item_message_a, null);
			holdera = new ViewHoldera();
			holdera.matype = (TextView) view.findViewById(R.id.message_type);
			holdera.maname = (TextView) view.findViewById(R.id.message_name);
			holdera.magender = (TextView) view.findViewById(R.id.messsage_gender);
			holdera.maage = (TextView) view.findViewById(R.id.message_age);
			holdera.maexpection = (TextView) view.findViewById(R.id.message_expection);
			holdera.maschool = (TextView) view.findViewById(R.id.message_school);
			holdera.mamajor = (TextView) view.findViewById(R.id.message_major);
			holdera.matime = (TextView) view.findViewById(R.id.message_time);
			// The content must hold at least six space-separated fields in this order: name,
			// gender, age, expectation, school, major. For example, "A 男 8 B C D" fills all six.
			// Fewer fields throw ArrayIndexOutOfBoundsException, and two spaces in a row produce
			// an empty field that shifts the later ones.
			String[] str = bean.getContent().split(" ");
			holdera.maname.setText(str[0]);
			// Only the exact text "男" gets the male icon. Any other value, including an empty
			// field, shows the female icon and "女".
			if (str[1].equals("男"))
			{
				Drawable dnan = context.getResources().getDrawable(R.drawable.icon_grade_nan);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; without this, nothing would be drawn.
				dnan.setBounds(0, 0, dnan.getMinimumWidth(), dnan.getMinimumHeight());
				holdera.magender.setCompoundDrawables(dnan, null, null, null);
				holdera.magender.setText("男");
			}
			else
			{
				Drawable dnv = context.getResources().getDrawable(R.drawable.icon_grade_nv);
				dnv.setBounds(0, 0, dnv.getMinimumWidth(), dnv.getMinimumHeight());
				holdera.magender.setCompoundDrawables(dnv, null, null, null);
				holdera.magender.setText("女");
			}
			holdera.maage.setText(str[2]);
			holdera.maexpection.setText(str[3]);
			holdera.maschool.setText(str[4]);
			holdera.mamajor.setText(str[5]);
			holdera.matime.setText(bean.getMsgTime());
		}
		else
		{
			// 写入通知类消息
			view = View.inflate(context, R.layout.item_message_b, null);
			holderb = new ViewHolderb();
			holderb.mbtype = (TextView) view.findViewById(R.id.message_type);
			holderb.mbcontent = (TextView) view.findViewById(R.id.message_content);
			holderb.mbtime = (TextView) view.findViewById(R.id.message_time);
			// All three icons are loaded and sized on every call, though each row uses only one of
			// them.
			Resources res = context.getResources();
			Drawable drawable_a = res.getDrawable(R.drawable.icon_message_inform);
			Drawable drawable_b = res.getDrawable(R.drawable.icon_message_getmoney);
			Drawable drawable_c = res.getDrawable(R.drawable.icon_message_assess);
			drawable_a.setBounds(0, 0, drawable_a.getMinimumWidth(), drawable_a.getMinimumHeight());
			drawable_b.setBounds(0, 0, drawable_b.getMinimumWidth(), drawable_b.getMinimumHeight());
			drawable_c.setBounds(0, 0, drawable_c.getMinimumWidth(), drawable_c.getMinimumHeight());
			// Icon a with #e56d43 marks status notices, icon c with #3f5da1 marks comments, and
			// icon b with #ee9123 marks account transfers and withdrawals. A type matching no case
			// leaves the label as the layout defines it.
			switch (bean.getType())
			{
				case Constant.STATUS_APPEROVED:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("申请成功");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_TEACHING:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("确认通知");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_FINISHED:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("结课通知");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_PENDING:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("待定通知");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_CANCELED:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("取消通知");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_REFUSED:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("申请失败");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_COMMENT:
				{
					holderb.mbtype.setCompoundDrawables(drawable_c, null, null, null);
					holderb.mbtype.setText("新评价");
					holderb.mbtype.setTextColor(Color.parseColor("#3f5da1"));
					break;
				}
				case Constant.STATUS_SUBSCRIPTION:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("空余名额");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_REMIND:
				{
					holderb.mbtype.setCompoundDrawables(drawable_a, null, null, null);
					holderb.mbtype.setText("处理通知");
					holderb.mbtype.setTextColor(Color.parseColor("#e56d43"));
					break;
				}
				case Constant.STATUS_COLLEACION_ACCOUNT:
				{
					holderb.mbtype.setCompoundDrawables(drawable_b, null, null, null);
					holderb.mbtype.setText("代收账户转入");
					holderb.mbtype.setTextColor(Color.parseColor("#ee9123"));
					break;
				}
				case Constant.STATUS_CASH_ACCOUNT:
				{
					holderb.mbtype.setCompoundDrawables(drawable_b, null, null, null);
					holderb.mbtype.setText("现金账户转入");
					holderb.mbtype.setTextColor(Color.parseColor("#ee9123"));
					break;
				}
				case Constant.STATUS_WITHDRAW:
				{
					holderb.mbtype.setCompoundDrawables(drawable_b, null, null, null);
					holderb.mbtype.setText("系统体现");
					holderb.mbtype.setTextColor(Color.parseColor("#ee9123"));
					break;
				}
			}
			// Content and time are shown for every notice type, whether or not the switch matched.
			holderb.mbcontent.setText(bean.getContent());
			holderb.mbtime.setText(bean.getMsgTime());
		}

		return view;
	}

	/**
	 * Groups the views of a detail row; a new holder is made on each getView call rather than
	 * stored on the view.
	 */
	public class ViewHoldera
	{
		TextView	matype, maname, magender, maage, maexpection, maschool, mamajor, matime;

	}

	public class ViewHolderb
	{
		TextView	mbtype, mbcontent, mbtime;

	}

}
