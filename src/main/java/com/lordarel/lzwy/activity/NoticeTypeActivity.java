/*
 * Shows the sub-types of one fixed notice category and opens the notice-creation screen for the
 * chosen type. getNoticeType fetches the list on a worker thread and posts it to myHandler. On the
 * main thread, myHandler appends the rows to mArray, reattaches the adapter and ends any
 * pull-to-refresh. A pull from the top clears mArray and fetches again. Tapping a row passes its
 * name, id and picture URL to NoticeCreateActivity and closes this screen.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.data.NoticeType;
import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.managerlz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeTypeActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * Backs MyAdapter; it is changed only on the main thread, by the refresh listener and by
	 * myHandler.
	 */
	private ArrayList<NoticeType> mArray = new ArrayList<NoticeType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_type);

		((TextView) findViewById(R.id.center)).setText("公告通知");

		findViewById(R.id.left).setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		// The load starts before the refresh listener is set, but its reply is handled on the main
		// thread only after onCreate returns, by which time mPullToRefreshListView is already
		// assigned.
		getNoticeType();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Clearing and redrawing first keeps old rows from showing during the
						// reload; without the clear, the handler's addAll would append a second
						// copy of each row.
						mArray.removeAll(mArray);
						mAdapter.notifyDataSetChanged();
						getNoticeType();
					}
				});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position is offset by one for the pull-to-refresh header
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(NoticeTypeActivity.this,NoticeCreateActivity.class);
				intent.putExtra("name", mArray.get(position-1).infotypename);
				intent.putExtra("type", mArray.get(position-1).infotypeid);
				intent.putExtra("img", mArray.get(position-1).picurl);
				startActivity(intent);
				// Finishing here removes this screen from the back stack, so backing out of the
				// creation screen skips it.
				finish();
			}
		});
	}

	private void getNoticeType() {
		new Thread() {
			@Override
			public void run() {
				MyHttpClient mClient = new MyHttpClient();
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Rows are handed to myHandler, so the adapter's list changes only on the UI thread.
				ArrayList<NoticeType> rows = new ArrayList<NoticeType>();

				String urlNext = "infomgt.do?act=getSubTypeList&typeid=10000004";
				UserLogin mLogin = mClient.login(urlNext, 1);
				// Only the state is checked here, not the reply message.
				if (mLogin.getState().equals("1")) {
					try {
						JSONArray array = new JSONArray(mLogin.getData());
						for (int i = 0; i < array.length(); i++) {
							NoticeType noticeType = new NoticeType();
							JSONObject object = array.getJSONObject(i);

							// The id is read with getString, so an entry without it throws and the
							// whole load ends as a key 3 failure. The name and picture URL fall
							// back to empty strings through optString.
							noticeType.setInfotypeid(object.getString("infotypeid"));
							noticeType.setInfotypename(object.optString("infotypename"));
							noticeType.setPicurl(object.optString("picurl"));

							rows.add(noticeType);
						}
						bundle.putInt("key", 1);
					} catch (Exception e) {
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

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle mBundle = msg.getData();
			int key = mBundle.getInt("key");
			switch (key) {
			case 1:
				mArray.addAll((ArrayList<NoticeType>) msg.obj);
				// Setting the same adapter again redraws the list with the appended rows.
				mPullToRefreshListView.setAdapter(mAdapter);
				// Ends the refresh indicator on both outcomes; the first load, started from
				// onCreate, also passes through here.
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 3:
				Toast.makeText(NoticeTypeActivity.this,
						mBundle.getString("data"), Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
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
		}
	}

	class MyAdapter extends BaseAdapter {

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
				convertView = mInflater.inflate(R.layout.item_notice_type, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(mArray.get(position).infotypename);
			return convertView;
		}

		private final class ViewHolder {
			public TextView text;
		}

	}
}
