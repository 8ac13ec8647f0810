/*
 * Lets the user pick which buildings of the stored community a notice goes to, and hands the
 * choice back to the calling screen. getdata fetches the building list on a worker thread and
 * posts it to myHandler. On the main thread, myHandler fills both mArray and mSelectArray, so
 * every building starts selected, and then attaches the adapter. Taps on single buildings or on
 * the select-all control edit mSelectArray and redraw the check marks. Confirming encodes the
 * selection as a JSON array string and returns it with RESULT_OK.
 */
package com.lordarel.lzwy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordarel.lzwy.data.NoticeReceiver;
import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReceiverActivity extends Activity implements View.OnClickListener{
	MyAdapter mAdapter;
	/**
	 * Tracks whether every building is selected. It starts true because the loaded list is copied
	 * whole into mSelectArray, and MyAdapter.onClick recomputes it after each single toggle.
	 */
	boolean selectAll = true;
	ArrayList<NoticeReceiver> mArray = new ArrayList<NoticeReceiver>();
	/**
	 * Holds the chosen buildings, the same objects found in mArray; when it is empty, confirmation
	 * is refused.
	 */
	ArrayList<NoticeReceiver> mSelectArray = new ArrayList<NoticeReceiver>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_receiver);
		
		((TextView)findViewById(R.id.center)).setText("选择发送范围");
		((TextView)findViewById(R.id.right)).setText("确认");
		
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.all).setOnClickListener(this);
		
		getdata();
	}

	private void getdata() {
		new Thread() {
			@Override
			public void run() {
				MyHttpClient mClient = new MyHttpClient();
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Rows are handed to myHandler, so the lists change only on the UI thread.
				ArrayList<NoticeReceiver> rows = new ArrayList<NoticeReceiver>();

				String urlNext = "infomgt.do?act=getCommBuildingList&commid="
						+ PreferencesUtils.getString(
								NoticeReceiverActivity.this,
								"commid");
				UserLogin mLogin = mClient.login(urlNext, 1);
				// A reply counts as a result only when state is "1" and the message is exactly
				// this success text; any other reply shows the no-data toast and leaves the list
				// empty.
				if (mLogin.getState().equals("1")
						&& mLogin.getMessage().equals("查询信息列表成功！")) {
					try {
						JSONArray array = new JSONArray(mLogin.getData());
						for (int i = 0; i < array.length(); i++) {
							NoticeReceiver house = new NoticeReceiver();
							JSONObject object = array.getJSONObject(i);
							house.setBuildingname(object.getString("buildingname"));
							house.setBuildingno(object.getString("buildingno"));
							house.setBuildingtype(object.getString("buildingtype"));
							
							rows.add(house);
						}
						bundle.putInt("key", 1);
					} catch (JSONException e) {
						// A malformed entry stops the whole parse; rows already added are still
						// sent, but the handler ignores them for key 3.
						e.printStackTrace();
						bundle.putString("data", "读取数据失败！");
						bundle.putInt("key", 3);
					}
				} else {
					bundle.putString("data", "无数据加载！");
					bundle.putInt("key", 3);
				}
				message.setData(bundle);
				message.obj = rows;
				myHandler.sendMessage(message);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle mBundle = msg.getData();
			int key = mBundle.getInt("key");
			// Key 1 carries the parsed rows in msg.obj; key 3 carries only a toast text in the
			// bundle.
			switch (key) {
			case 1:
				// The same objects go into both lists, so contains and remove in the adapter find
				// them.
				mArray.addAll((ArrayList<NoticeReceiver>) msg.obj);
				mSelectArray.addAll((ArrayList<NoticeReceiver>) msg.obj);
				mAdapter = new MyAdapter();
				((ListView)findViewById(R.id.listview)).setAdapter(mAdapter);
				break;
			case 3:
				MyToast.showToast(NoticeReceiverActivity.this,mBundle.getString("data"));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			if(mSelectArray.size()==0){
				MyToast.showToast(NoticeReceiverActivity.this, "您未选择楼栋");
				break;
			}
			Intent intent = new Intent();
			
			// Builds the JSON text by hand, one object per selected building with its name, number
			// and type. With two buildings selected, the loop adds a comma only after the first,
			// giving [{...},{...}].
			String result="[";
			for (int i = 0; i < mSelectArray.size(); i++) {
				result += "{\"buildingname\":\""+mSelectArray.get(i).buildingname+"\","+
						"\"buildingno\":\""+mSelectArray.get(i).buildingno+"\","+
						"\"buildingtype\":\""+mSelectArray.get(i).buildingtype+"\"}";
				
				if(i+1!=mSelectArray.size()){
					result+=",";
				}
			}
			result+="]";
			

			intent.putExtra("content", result);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.all:
			selectAll = !selectAll;
			if(selectAll){
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_s, 0, 0, 0);
				mSelectArray.clear();
				mSelectArray.addAll(mArray);
			}else{
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
				// Removing the list from itself leaves it empty, so confirm then refuses until a
				// building is tapped.
				mSelectArray.removeAll(mSelectArray);
			}
			// The select-all control can be tapped before the list has loaded, when there is no
			// adapter yet; the selection lists are still updated.
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}	
	
	/**
	 * Lays the buildings out two per row and turns a tap on either cell into a toggle of that
	 * building in mSelectArray.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener {

		// two buildings per row
		@Override
		public int getCount() {
			// The row count is the building count halved and rounded up: five buildings give 2 + 1
			// = 3 rows, and the last row holds only index 4.
			return mArray.size()/2+(mArray.size()%2>0?1:0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_notice_receiver, null);
				holder.left = (TextView) convertView.findViewById(R.id.left_house);
				holder.right = (TextView) convertView.findViewById(R.id.right_house);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			NoticeReceiver left = mArray.get(position*2);
			holder.left.setText(left.buildingname);
			holder.left.setTag(left);
			holder.left.setOnClickListener(this);
			if(mSelectArray.contains(left)){
				holder.left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_s, 0, 0, 0);
			}else{
				holder.left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
			}
			
			// A recycled row may still show an earlier building on the right, so that cell is
			// hidden first and shown again only when a second building exists. INVISIBLE, unlike
			// GONE, still takes up its space in the row.
			holder.right.setVisibility(View.INVISIBLE);
			if(position*2+1<mArray.size()){
				holder.right.setVisibility(View.VISIBLE);
				NoticeReceiver right = mArray.get(position*2+1);
				holder.right.setText(right.buildingname);
				holder.right.setTag(right);
				holder.right.setOnClickListener(this);
				if(mSelectArray.contains(right)){
					holder.right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_s, 0, 0, 0);
				}else{
					holder.right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
				}
			}
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag set in getView gives the building behind the tapped cell.
			NoticeReceiver mHouse = (NoticeReceiver) v.getTag();
			if(!mSelectArray.contains(mHouse)){
				mSelectArray.add(mHouse);
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_s, 0, 0, 0);
			}else{
				mSelectArray.remove(mHouse);
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
			}
			// Keeps the select-all flag and its check mark in step with the list, so the next tap
			// on that control starts from the right state. After one building is deselected the
			// flag becomes false, and a tap on select-all then reselects everything.
			selectAll = mSelectArray.size()==mArray.size();
			if(mSelectArray.size()!=mArray.size()){
				((TextView)findViewById(R.id.all)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
			}else{
				((TextView)findViewById(R.id.all)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_s, 0, 0, 0);
			}
		}
	}

	public final class ViewHolder {
		public TextView left;
		public TextView right;
	}
}
