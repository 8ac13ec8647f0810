/*
 * Shows a phone book of contacts grouped by department. The data is a JSON text read from
 * preferences under "information". Each array entry is a group, with "deptname" and a "subdata"
 * list of contacts that have "username", "mobile" and "headurl". The adapter parses this text into
 * a JSONArray once and builds rows from it directly. Tapping a contact opens the dialer with that
 * contact's number.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelContantsActivity extends Activity {
	private ImageLoader mLoader;
	private String mData;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_tel_contants_layout);
		((TextView) findViewById(R.id.center)).setText("物业电话簿");
		findViewById(R.id.left)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});
		String information = PreferencesUtils.getString(TelContantsActivity.this, "information");
		// Without stored data, mData stays null; setData then fails to parse it and the list shows
		// no groups.
		if (!TextUtils.isEmpty(information))
			mData = information;
		mLoader = new ImageLoader(TelContantsActivity.this);

		ExpandableListView eListView = (ExpandableListView) this
				.findViewById(R.id.right_list);
		MyExpandableAdapter adapter = new MyExpandableAdapter();
		// Called before setData and before the adapter is attached to the list.
		adapter.notifyDataSetChanged();
		adapter.setData(mData);
		eListView.setAdapter(adapter);
		super.registerForContextMenu(eListView);
		eListView.setOnChildClickListener(new ChildClickListener());
		// Keep only one group expanded at a time
		eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group; with three groups, expanding group 1 collapses
				// groups 0 and 2.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						eListView.collapseGroup(i);
					}
				}
			}
		});

	}

	class MyExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Stays null when setData fails to parse; getGroupCount turns that into 0 groups.
		 */
		private JSONArray array;

		public void setData(String data) {
			try {
				array = new JSONArray(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Rows are built straight from array, so getChild and getGroup are not used to fetch
			// items.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// These IDs are positions, and hasStableIds reports them as stable.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row's views are cached in a ViewHolder tag so that recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_right_menu,
						null);
				holder = new ViewHolder();
				holder.contact_child = (TextView) convertView
						.findViewById(R.id.contact);
				holder.contact_tel = (TextView) convertView
						.findViewById(R.id.tel);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The group's "subdata" text is parsed again for each child row, and child indexes
				// map into that parsed array.
				String subData = array.getJSONObject(groupPosition).getString(
						"subdata");

				JSONArray jsonArray = new JSONArray(subData);

				JSONObject jsonObject = jsonArray.getJSONObject(childPosition);

				holder.contact_child
						.setText(jsonObject.getString("username"));
				holder.contact_tel.setText(jsonObject.getString("mobile"));
				// Avatar loading is passed to ImageLoader with the contact's "headurl".
				mLoader.DisplayImage(jsonObject.getString("headurl"),
						holder.img, 1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Falls back to 0 children when "subdata" is missing or not valid JSON.
			int length = 0;
			try {
				String subData = array.getJSONObject(groupPosition).getString(
						"subdata");

				JSONArray jsonArray = new JSONArray(subData);
				length = jsonArray.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			int i = 0;
			try {
				i = array.length();
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_right_menu_group, null);
				holder = new GroupHolder();
				holder.contact = (TextView) convertView
						.findViewById(R.id.contact);

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			try {

				JSONObject jsonObject = array.getJSONObject(groupPosition);
				// A "deptname" of "Office" with 3 contacts is shown as "Office(3)".
				holder.contact.setText(jsonObject.getString("deptname") + "("
						+ getChildrenCount(groupPosition) + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isExpanded) {
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum size first. Otherwise the icon would not be drawn at a visible size.
				Drawable rightImg = getResources().getDrawable(
						R.drawable.ic_right_menu);
				rightImg.setBounds(0, 0, rightImg.getMinimumWidth(),
						rightImg.getMinimumHeight());
				holder.contact
						.setCompoundDrawables(null, null, rightImg, null);
			} else {
				Drawable leftImg = getResources().getDrawable(
						R.drawable.ic_right_menu_s);
				leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
						leftImg.getMinimumHeight());
				holder.contact.setCompoundDrawables(null, null, leftImg, null);
			}
			return convertView;

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private final class ViewHolder {
			private TextView contact_child;
			private TextView contact_tel;
			private ImageView img;
		}

		private final class GroupHolder {
			private TextView contact;
		}

	}

	private class ChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The number is read from the tapped row's tel TextView, as filled by getChildView.
			String tel=((TextView)v.findViewById(R.id.tel)).getText().toString();
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + tel);
			intent.setData(data);
			startActivity(intent);

			// Returning false reports the click as not handled to the list.
			return false;
		}
	}

}
