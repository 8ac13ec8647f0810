/*
 * Lets the user pick one person to dispatch a repair order to, from the staff list of the stored
 * community grouped by department, and returns that person's name and id. getData fetches the
 * departments on a worker thread and flattens their users into mArray. It records where each
 * department starts in mPosArray and the department's name in mPartArray; myHandler then attaches
 * the adapter. Tapping a row selects that user or, if the user is already selected, clears the
 * choice. The call button on a row opens the dialer with that row's mobile number.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairContactListActivity extends Activity implements View.OnClickListener{
	
	ListView mListview;
	ArrayList<JSONObject> mArray = new ArrayList<JSONObject>();
	/**
	 * Parallel to mPartArray: entry k is the mArray index of the first user of department k.
	 * Department A with 2 users, B with none and C with 1 give mPosArray [0, 2, 2], names [A, B,
	 * C] and 3 users.
	 */
	ArrayList<Integer> mPosArray = new ArrayList<Integer>();
	ArrayList<String> mPartArray = new ArrayList<String>();
	
	MyAdapter mAdapter;
	
	/**
	 * Holds the single selection; empty strings mean nobody is chosen.
	 */
	String mUsername = "";
	String mUserId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_contact);

		((TextView)findViewById(R.id.center)).setText("选择派单人");
		((TextView)findViewById(R.id.right)).setText("确认");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);

		mListview = (ListView) findViewById(R.id.listview);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				JSONObject obj = mArray.get(position);
				// Comparing by userid makes a second tap on the chosen user clear the choice,
				// while a tap on anyone else replaces it.
				if(mUserId.equals(obj.optString("userid"))){
					mUsername ="";
					mUserId = "";
				}else{
					mUsername = obj.optString("username");
					mUserId = obj.optString("userid");
				}
				// Every visible row is redrawn, so the old check mark disappears as the new one
				// appears.
				mAdapter.notifyDataSetChanged();
			}
		});
		getData();
	}

	private void getData() {
		new Thread() {
			@Override
			public void run() {
				MyHttpClient mClient = new MyHttpClient();
				Message message = new Message();
				Bundle bundle = new Bundle();

				String urlNext = "infomgt.do?act=getDeptUserList&commid="
						+ PreferencesUtils.getString(
								RepairContactListActivity.this, "commid");
				UserLogin mLogin = mClient.login(urlNext, 1);
				if (mLogin.getState().equals("1")) {
					try {
						// A department missing deptname or subdata throws and ends the load as a
						// key 3 failure, after earlier departments were already added.
						JSONArray array = new JSONArray(mLogin.getData());
						for(int i= 0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							// remember where each department's users start in the flat list
							mPosArray.add(mArray.size());
							mPartArray.add(obj.getString("deptname"));
							JSONArray sub = obj.getJSONArray("subdata");
							for(int j=0;j<sub.length();j++){
								mArray.add(sub.getJSONObject(j));
							}
						}
						bundle.putInt("key", 1);
					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putInt("key",3);
						bundle.putString("data", "获取错误！");
					}
				}else{
					bundle.putInt("key",3);
					bundle.putString("data", "获取失败！");
				}
				message.setData(bundle);
				// The lists were filled directly by this thread, so the message carries only the
				// outcome key.
				myHandler.sendMessage(message);
			}
		}.start();
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle mBundle = msg.getData();
			int key = mBundle.getInt("key");
			switch (key) {
			case 1:
				// The adapter exists only after a successful load; rows, and so the item clicks
				// that use it, appear only then.
				mAdapter = new MyAdapter();
				mListview.setAdapter(mAdapter);
				break;
			case 3:
				MyToast.showToast(RepairContactListActivity.this,
						mBundle.getString("data"));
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
			// Confirming needs a chosen user name; otherwise a toast shows and the screen stays
			// open.
			if(mUsername.length()==0){
				MyToast.showToast(this, "您未选择处理人");
				break;
			}
			Intent i = new Intent();
			i.putExtra("username", mUsername);
			i.putExtra("userid", mUserId);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	class MyAdapter extends BaseAdapter implements View.OnClickListener{

		@Override
		public int getCount() {
			return mArray.size();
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
				convertView = mInflater.inflate(R.layout.item_repair_contact,null);
				holder.top = (TextView) convertView.findViewById(R.id.top);
				holder.call = (TextView)convertView.findViewById(R.id.call);
				holder.contact = (TextView)convertView.findViewById(R.id.contact);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject obj = mArray.get(position);
			holder.top.setVisibility(View.INVISIBLE);
			
			holder.call.setOnClickListener(this);
			holder.call.setTag(obj.optString("mobile"));
			
			// A department with no users shares its start index with the next one. lastIndexOf
			// finds the last of them, the one whose users start here.
			int pos = mPosArray.lastIndexOf(position);
			// With mPosArray [0, 2, 2], row 2 finds index 2 and shows header C, while row 1 finds
			// nothing.
			if(pos!=-1){
				holder.top.setVisibility(View.VISIBLE);
				holder.top.setText(mPartArray.get(pos));
			}else{
				// GONE rather than INVISIBLE removes the header's space from rows that don't start
				// a department.
				holder.top.setVisibility(View.GONE);
			}
			if(mUserId.equals(obj.optString("userid"))){
				holder.contact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_s, 0, 0, 0);
			}else{
				holder.contact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
			}
			holder.call.setTag(obj.optString("mobile"));
			holder.contact.setText(obj.optString("username")+"("+obj.optString("mobile")+")");
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// ACTION_DIAL only fills the row's mobile number, taken from the tag, into the dialer;
			// the user still places the call.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + v.getTag()));
			startActivity(phoneIntent); 
		}
	}
	
	public final class ViewHolder {
		public TextView top;
		public TextView call;
		public TextView contact;

	}
}
