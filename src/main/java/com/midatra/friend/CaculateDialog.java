package com.midatra.friend;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CaculateDialog implements View.OnClickListener
{

	private TextView numberinput;

	private VellaniaDialog dialog;

	private View viewList;

	private ImageButton ib_clear_text;

	private TextView[] numBtn;

	private Context context;

	private OnMoneySelectListener listener;

	private String mDefaultPrice = null;

	public CaculateDialog(Context aContext)
	{
		context = aContext;
	}

	public void setPrice(String aPrice)
	{
		if (aPrice != null && aPrice.length() > 0)
		{
			mDefaultPrice = aPrice.replace(",", "");
		}
		else
		{
			mDefaultPrice = aPrice;
		}
	}

	public static String insertComma(String s, int len)
	{
		String result;

		// 字符串为null或长度为0时返回空字符串
		if (s != null && s.length() >= 1)
		{
			NumberFormat formater = null;
			double num = Double.parseDouble(s);
			if (len != 0)
			{
				StringBuffer buff = new StringBuffer();
				buff.append("###,###.");
				for (int i = 0; i < len; i++)
				{
					buff.append("#");
				}
				formater = new DecimalFormat(buff.toString());
			}
			else
			{
				formater = new DecimalFormat("###,###");
			}
			result = formater.format(num);
		}
		else
		{
			result = "";
		}
		return result;
	}

	// 去掉字符串中的“,”
	public static String delComma(String s)
	{

		String formatString = "";
		if (s != null && s.length() >= 1)
		{
			formatString = s.replaceAll(",", "");
		}
		return formatString;
	}

	public void show()
	{
		if (dialog == null)
		{
			viewList = View.inflate(context, R.layout.foodshare_caculate_layout, null);
			dialog = new VellaniaDialog(context);
			dialog.setVellaniaDialogView(viewList);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			lp.width = PublicFunction.getScreenWidth() - 100;

			dialogWindow.setAttributes(lp);
			dialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
			dialog.setVellaniaDialogTitle(null);
			numBtn = new TextView[10];
			numBtn[0] = (TextView)viewList.findViewById(R.id.tv_number0);
			numBtn[0].setOnClickListener(this);
			numBtn[1] = (TextView)viewList.findViewById(R.id.tv_number1);
			numBtn[1].setOnClickListener(this);
			numBtn[2] = (TextView)viewList.findViewById(R.id.tv_number2);
			numBtn[2].setOnClickListener(this);
			numBtn[3] = (TextView)viewList.findViewById(R.id.tv_number3);
			numBtn[3].setOnClickListener(this);
			numBtn[4] = (TextView)viewList.findViewById(R.id.tv_number4);
			numBtn[4].setOnClickListener(this);
			numBtn[5] = (TextView)viewList.findViewById(R.id.tv_number5);
			numBtn[5].setOnClickListener(this);
			numBtn[6] = (TextView)viewList.findViewById(R.id.tv_number6);
			numBtn[6].setOnClickListener(this);
			numBtn[7] = (TextView)viewList.findViewById(R.id.tv_number7);
			numBtn[7].setOnClickListener(this);
			numBtn[8] = (TextView)viewList.findViewById(R.id.tv_number8);
			numBtn[8].setOnClickListener(this);
			numBtn[9] = (TextView)viewList.findViewById(R.id.tv_number9);
			numBtn[9].setOnClickListener(this);
			numberinput = (TextView)viewList.findViewById(R.id.input);

			if (mDefaultPrice != null)
			{
				numberinput.setText(mDefaultPrice);
			}

			ib_clear_text = (ImageButton)viewList.findViewById(R.id.ib_remove_text);
			ib_clear_text.setOnClickListener(this);

			ib_clear_text.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					numberinput.setText("");
					return true;
				}
			});

			dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick()
			{

				@Override
				public void OnRightClick(Dialog aDialog)
				{
					String money = numberinput.getText().toString();

					if (money != null && money.length() > 0)
					{
						double moneyValue = Double.parseDouble(money);
						String showText = insertComma(String.valueOf(moneyValue), 2);
						if (listener != null)
						{
							listener.OnMoneySelect(showText);
						}
						dialog.dismiss();
					}
					else
					{
						if (listener != null)
						{
							listener.OnMoneySelect(null);
						}
						dialog.dismiss();
					}

				}

				@Override
				public void OnLeftClick(Dialog aDialog)
				{
					dialog.dismiss();
				}

				@Override
				public void OnBackKeyClick(Dialog aDialog)
				{
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	private void checkFirstNumber()
	{
		if (numberinput != null)
		{
			String inputstr = numberinput.getText().toString().trim();
			if (inputstr.length() == 1 && inputstr.equals("0"))
			{
				numberinput.setText("");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_number0)
		{
			checkFirstNumber();
			if (numberinput.getText().length() > 0)
			{
				numberinput.setText(numberinput.getText() + "0");
			}
		}
		else if (v.getId() == R.id.tv_number1)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "1");
		}
		else if (v.getId() == R.id.tv_number2)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "2");
		}
		else if (v.getId() == R.id.tv_number3)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "3");
		}
		else if (v.getId() == R.id.tv_number4)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "4");
		}
		else if (v.getId() == R.id.tv_number5)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "5");
		}
		else if (v.getId() == R.id.tv_number6)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "6");
		}
		else if (v.getId() == R.id.tv_number7)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "7");
		}
		else if (v.getId() == R.id.tv_number8)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "8");
		}
		else if (v.getId() == R.id.tv_number9)
		{
			checkFirstNumber();
			numberinput.setText(numberinput.getText() + "9");
		}
		else if (v.getId() == R.id.ib_remove_text)
		{
			if (numberinput.getText().length() > 0)
			{
				numberinput.setText(numberinput.getText().subSequence(0, numberinput.getText().length() - 1));
			}
		}
	}

	public void setOnMoneySelectListener(OnMoneySelectListener aListener)
	{
		listener = aListener;
	}

	public interface OnMoneySelectListener
	{
		public void OnMoneySelect(String price);
	}

}
