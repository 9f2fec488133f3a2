/*
 * Lists Person entries with a name, phone number and ID number, lets the user tick people on and
 * off, and opens an editor for one entry. Selection is stored in each Person object in the list.
 * The adapter also writes directly to the static SelectPersonActivity instance, turning its
 * confirm text white and clickable whenever at least one person is ticked. That activity instance
 * must therefore exist while this list is shown.
 */
package com.quatelor.train.app.game.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.AddPersonActivity;
import com.quatelor.train.app.activity.lzonline.SelectPersonActivity;
import com.quatelor.train.app.pojo.Person;

import java.util.ArrayList;

public class PersonsInfoAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Person> list ;
	/**
	 * Holds the holder from whichever row was bound last. Click handlers therefore work on the
	 * tapped view v and not on this field.
	 */
	private Holder holder;
	int count = 0;
	public PersonsInfoAdapter(Activity activity,ArrayList<Person> list) {
		super();
		this.activity = activity;
		// A null list is replaced with an empty one, so getCount returns 0 instead of failing.
		this.list = list==null? new ArrayList<Person>():list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.person_info_item, null);
			holder = new Holder();
			holder.person_name_tv = (TextView) convertView.findViewById(R.id.person_name_tv);
			holder.phone_num_tv = (TextView) convertView.findViewById(R.id.person_phone_num_tv);
			holder.id_number_tv = (TextView) convertView.findViewById(R.id.person_id_number_tv);
			holder.is_selected_iv = (ImageView) convertView.findViewById(R.id.is_selected_iv);
			holder.edit_person_info_iv = (ImageView) convertView.findViewById(R.id.person_info_edit_iv);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.person_name_tv.setText(list.get(position).getName());
		holder.phone_num_tv.setText("电话号码："+list.get(position).getTeles());
		holder.id_number_tv.setText("证件号码："+list.get(position).getIdNumber());
		// Binding a selected row enables confirm, but binding an unselected row leaves it alone.
		// Only the click handler below can disable it.
		if(list.get(position).isSelected()){
			holder.is_selected_iv.setImageResource(R.drawable.xian1);
			SelectPersonActivity.instance.select_person_sure_tv.setTextColor(Color.WHITE);//确认color:白色
			SelectPersonActivity.instance.sureLayout.setClickable(true);
		}else{
			holder.is_selected_iv.setImageResource(R.drawable.xuan2);
		}
		holder.is_selected_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a person is deselected, the whole list is scanned to see whether anyone is
				// still selected. For example, if two people are ticked and one is unticked, one
				// remains, so confirm stays white and clickable. If the last one is unticked,
				// confirm turns gray and stops responding.
				if(list.get(position).isSelected()){
					list.get(position).setSelected(false);
					((ImageView)v).setImageResource(R.drawable.xuan2);
					boolean flag = false;
					for(Person person:list){
						if(person.isSelected()){
							flag= true;
						}
					}
					if(flag){
						SelectPersonActivity.instance.select_person_sure_tv.setTextColor(Color.WHITE);//确认 白色
						SelectPersonActivity.instance.sureLayout.setClickable(true);
					}else{
						SelectPersonActivity.instance.select_person_sure_tv.setTextColor(Color.GRAY);//确认 灰色
						SelectPersonActivity.instance.sureLayout.setClickable(false);
					}
				}else{
					list.get(position).setSelected(true);
					((ImageView)v).setImageResource(R.drawable.xian1);
					SelectPersonActivity.instance.select_person_sure_tv.setTextColor(Color.WHITE);
					SelectPersonActivity.instance.sureLayout.setClickable(true);
				}
			}
		});
		holder.edit_person_info_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AddPersonActivity in edit mode, passing the row position and the person's
				// user id.
				Intent intent =new Intent();
				intent.setClass(activity, AddPersonActivity.class);
				intent.putExtra("isEditPerson", true);
				intent.putExtra("position", position);
				intent.putExtra("personId", list.get(position).getUserId());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	private class Holder{
		TextView person_name_tv;
		TextView id_number_tv;
		TextView phone_num_tv;
		ImageView is_selected_iv;
		ImageView edit_person_info_iv;
	}

}
