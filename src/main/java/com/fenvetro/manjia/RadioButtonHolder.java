/*
 * Makes RadioButtons spread across list rows act as one group. add registers each button with its
 * value and any extra clickable views. A click on either runs setChecked, which checks the clicked
 * button, unchecks every other registered one, records the choice and refreshes the adapter so
 * rows redraw. getCheckedValue then returns the value stored for that button, or "" when none is
 * recorded.
 */
package com.fenvetro.manjia;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

public class RadioButtonHolder {
	
	/**
	 * RB与value
	 */
	private Map<RadioButton, String> radioCheckMap = new HashMap<RadioButton, String>(5);
	
	/**
	 * View与RB
	 */
	private Map<View, RadioButton> viewMap = new HashMap<View, RadioButton>(5);
	
	/**
	 * Optional; when set, every selection change calls notifyDataSetChanged so visible rows
	 * rebind.
	 */
	private BaseAdapter adapter = null;
	
	private RadioButton checkedRadio = null;
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void clear() {
		this.radioCheckMap.clear();
	}
	
	public RadioButton getCheckedRadio() {
		return checkedRadio;
	}
	
	/**
	 * 获取选中RB的value值
	 */
	public String getCheckedValue() {
		return this.checkedRadio == null ? "" : this.radioCheckMap.get(this.checkedRadio);
	}

	/**
	 * 加入一组RB和Value
	 */
	public void add(RadioButton radio, String value, View... views) {
		if (radio == null) {
			return;
		}
		// A button that is already registered (its row reused) only takes the new value.
		if (this.radioCheckMap.containsKey(radio)) {
			this.radioCheckMap.put(radio, value == null ? "" : value);
			return;
		}
		
		// A button checked before registration, such as row 0 preset by ChargeAdapter, becomes the
		// selection without a click.
		if (radio.isChecked()) {
			this.checkedRadio = radio;
		}
		String v = (value == null ? "" : value);
		this.radioCheckMap.put(radio, v);
		
		if (views != null) {
			for (View view : views) {
				// Maps the clicked view back to its button so the listener knows which button to
				// check.
				this.viewMap.put(view, radio);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setChecked(viewMap.get(v));
					}
				});
			}
		}
		
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(v);
			}
		});
	}
	
	private void setChecked(View v) {
		// 遍历，更新状态
		for (RadioButton key : this.radioCheckMap.keySet()) {
			if (key == v) {
				key.setChecked(true);
				this.checkedRadio = (RadioButton) v;
			} else {
				key.setChecked(false);
			}
		}
		
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
}
