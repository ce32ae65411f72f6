package com.dalvetix.pickerview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvetix.pickerview.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A date (or date and time) picker that slides in at the bottom of the activity. 确定 reports
 * the chosen moment to the OnTimeSelectListener and closes; 取消 just closes.
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {
	public enum Type {
		ALL, YEAR_MONTH_DAY
	}

	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";

	private final WheelTime wheelTime;
	private OnTimeSelectListener timeSelectListener;

	public TimePickerView(Context context, Type type) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);
		View btnSubmit = contentContainer.findViewById(R.id.btnSubmit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnSubmit.setOnClickListener(this);
		View btnCancel = contentContainer.findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnCancel.setOnClickListener(this);
		wheelTime = new WheelTime(contentContainer.findViewById(R.id.timepicker), type);
		setTime(null);
	}

	/**
	 * Shows the given moment on the wheels; null shows now.
	 */
	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	/**
	 * @param cyclic true: the wheels wrap around (after 12 comes 1)
	 */
	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (TAG_SUBMIT.equals(v.getTag()) && timeSelectListener != null) {
			timeSelectListener.onTimeSelect(wheelTime.getTime());
		}
		dismiss();
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
