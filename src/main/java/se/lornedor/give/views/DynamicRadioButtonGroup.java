/*
 * A vertical LinearLayout that turns a list of Options into inflated rows that act as one
 * single-choice group. Each row is an inner Radio that inflates layout_view into this group,
 * renames its child views with ids based on its position, and listens for clicks on the row and
 * for check changes on its button. Checking a row unchecks every other row and reports the checked
 * position to the OnChangeListener. The first row starts checked. Each constructor sets list,
 * layout_view and radios before init, because init builds the rows from them.
 */
package se.lornedor.give.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import se.lornedor.give.R;

public class DynamicRadioButtonGroup extends LinearLayout{
	private LayoutInflater inflater;
	private ArrayList<Options> list;
	private OnChangeListener listener;
	private ArrayList<Radio> radios;
	private int layout_view;
	private Context context;

	public DynamicRadioButtonGroup(
			Context context, 
			ArrayList<Options> list
			){
		super(context);
		this.list = list;
		this.layout_view = R.layout.radio_button_view;
		radios = new ArrayList<Radio>();
		this.context = context;
		init();
	}


	public DynamicRadioButtonGroup(
			int layout_view,
			Context context, 
			ArrayList<Options> list
			){
		super(context);
		this.list = list;
		this.layout_view = layout_view;
		radios = new ArrayList<Radio>();
		this.context = context;
		init();
	}

	/**
	 * The group fills its parent's width and grows to fit its rows.
	 */
	private void init(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);

		for (Options options : list) {
			addRadioButton(options);
		}
	}

	/**
	 * A new row's position is the current row count, so rows are numbered 0, 1, 2 in the order
	 * they are added, including rows added after construction.
	 */
	public void addRadioButton(Options options){
		radios.add(new Radio(
				radios.size(),
				options.getTitle(),
				options.getSubTitle()
				)
				);
	}

	private class Radio implements View.OnClickListener,RadioButton.OnCheckedChangeListener{
		private View view;
		private RelativeLayout layout;
		TextView title;
		TextView subTitle;
		RadioButton radioButton;
		int pos;
		private Radio(
				int id,
				String title,
				String subTitle
				){

			pos = id;

			// With attachToRoot true, inflate returns this group rather than the new row, so the
			// findViewById calls below search every row added so far.
			view = inflater.inflate(
					layout_view, 
					DynamicRadioButtonGroup.this,true);
			layout = (RelativeLayout) view.findViewById(R.id.radio_button_layout);
			// Earlier rows have already had their ids replaced, so the lookups above find only the
			// newest row's views. A row at position 2 gets layout id 2, subtitle 102, radio 202
			// and title 302.
			layout.setId(id);
			layout.setOnClickListener(this);
			
			this.title = (TextView) view.findViewById(R.id.productOptionTitle);
			this.subTitle = (TextView) view.findViewById(R.id.productOptionPrice);
			radioButton = (RadioButton) view.findViewById(R.id.radio_button);
			// The button is hidden when the list has a single option, but INVISIBLE keeps its
			// space in the layout.
			if(list.size() == 1){
				radioButton.setVisibility(View.INVISIBLE);
			}
			// The first row is checked before its change listener is attached, so no onChange is
			// reported for the initial state.
			if(pos==0){
				radioButton.setChecked(true);
			}
			radioButton.setOnCheckedChangeListener(this);
			radioButton.setOnClickListener(this);
			
			this.title.setId(id+300);
			this.subTitle.setId(id+100);
			radioButton.setId(id+200);
			
			this.title.setText(title);
			this.subTitle.setText(subTitle);
			// trim lets " FREE " match. The match is case-sensitive.
			if(subTitle.trim().equals("FREE")){
				this.subTitle.setTextColor(DynamicRadioButtonGroup.this.context.getResources().getColor(R.color.text_header_color));
			}else{
				this.subTitle.setTextColor(DynamicRadioButtonGroup.this.context.getResources().getColor(R.color.product_price_color));
			}
			
		}
		@Override
		public void onClick(View clickedView) {
			// Checking the button here fires onCheckedChanged, so a click anywhere on the row
			// selects it.
			if(radioButton.isChecked() == false){
				radioButton.setChecked(true);
			}
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the other rows fires their callbacks with false, and those are ignored,
			// so the calls do not loop. Checking row 2 of 3 unchecks rows 0 and 1 and calls
			// onChange(2) once.
			if(isChecked){
				for (int i = 0; i < radios.size() ; i++) {
					if(i!=pos){
						radios.get(i).radioButton.setChecked(false);
					}else{
						if(listener!=null){
							listener.onChange(pos);
						}
					}
				}
			}
		}
	}

	public void setOnChangeListener(OnChangeListener listener){
		this.listener = listener;
	}
	public interface OnChangeListener{
		void onChange(int checkedPos);
	}
	public static class Options {
		String title;
		String subTitle;
		
		public Options(String title, String subTitle) {
			super();
			this.title = title;
			this.subTitle = subTitle;
		}

		public String getTitle() {
			return title;
		}

		public String getSubTitle(){
			return subTitle;
		}
	}
}
