/*
 * Shows a paged list of repair reports that can be filtered by status. getRepair loads the reports
 * over HTTP on a background thread and hands them to myHandler on the UI thread. getRepair builds
 * the query from the filter position and a row offset, parses the reply, and posts either the rows
 * (key 1) or a message to toast (key 3). myHandler appends the rows to mArray, which MyAdapter
 * draws. Every full reload first empties mArray and resets mRowNum to 0, while a pull-up raises
 * mRowNum by 10 and appends. The title bar toggles a five-entry filter list whose chosen position
 * becomes mFilterNum, and tapping a row opens RepairDetailActivity with that row's JSON.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.data.Reports;
import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.MyWay;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairListActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Position chosen in the filter list, 0 to 4. getRepair turns it into the status parameter,
	 * and 0 means no status filter.
	 */
	private int mFilterNum=0;
	/**
	 * Area shown together with the filter list; clicking it closes the list without changing the
	 * filter.
	 */
	private View mBottom;
	private TextView mCenter;
	private ImageView mCenterImg;
	private PullToRefreshListView mPullToRefreshListView;
	private MyAdapter mMyAdapter;
	/**
	 * Offset sent as lastrecordid: 0 for a fresh load, then 10, 20 and so on as pages are pulled
	 * up.
	 */
	private int mRowNum=0;
	/**
	 * Filled by myHandler with the rows getRepair read, and read by MyAdapter. It is emptied before
	 * every load that starts again from offset 0, so old rows are not mixed with the new ones.
	 */
	private ArrayList<JSONObject> mArray=new ArrayList<JSONObject>();
	private View mFilter;
	private ImageLoader imageLoader = new ImageLoader(RepairListActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_list);
		mBottom=findViewById(R.id.bottom);
		mFilter=findViewById(R.id.filter);
		mCenter=(TextView) findViewById(R.id.center);
		mCenterImg=(ImageView) findViewById(R.id.centerimg);
		mCenter.setText("报修管理(全部)");
		mCenterImg.setImageResource(R.drawable.ic_right_menu);
		Button bt=(Button) findViewById(R.id.right);
		bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_notice_new,0, 0, 0);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.ll_center).setOnClickListener(this);
		
		// Same view as mFilter, fetched again as a ListView so it can take FilterAdapter.
		ListView listview=(ListView) findViewById(R.id.filter);
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.listview);
		// BOTH lets a pull down reload from the start and a pull up fetch the next page; the
		// listener below handles each.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
		// Labels are set for the pull-up end only (start false, end true); the pull-down labels
		// are left unchanged.
		ILoadingLayout endLabels = mPullToRefreshListView
              .getLoadingLayoutProxy(false, true);
      endLabels.setPullLabel("上拉加载更多...");
      endLabels.setRefreshingLabel("正在载入...");
      endLabels.setReleaseLabel("放开加载...");
      
      // Created here but attached to the list only by myHandler, after the first successful load.
      mMyAdapter=new MyAdapter();
      
      mBottom.setOnClickListener(this);
      
      // First load uses filter 0 (all) from offset 0.
      getRepair(0,mRowNum);
      listview.setAdapter(new FilterAdapter());
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mFilterNum=position;
				mFilter.setVisibility(View.GONE);
				mBottom.setVisibility(View.GONE);
				if(mFilterNum==0){
					mCenter.setText("报修管理(全  部)");
				}else if(mFilterNum==1){
					mCenter.setText("报修管理(待审核)");
				}else if(mFilterNum==2){
					mCenter.setText("报修管理(待处理)");
				}else if(mFilterNum==3){
					mCenter.setText("报修管理(待回访)");
				}else if(mFilterNum==4){
					mCenter.setText("报修管理(已完成)");
				}
				mCenterImg.setImageResource(R.drawable.ic_right_menu);
				// Clearing and notifying before the request makes the list go empty while the new
				// filter loads, so rows of the old filter never stay on screen.
				mRowNum=0;
				mArray.removeAll(mArray);
				mMyAdapter.notifyDataSetChanged();
				getRepair(mFilterNum,mRowNum);
			}
      });
      mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mRowNum=0;
				mArray.removeAll(mArray);
				mMyAdapter.notifyDataSetChanged();
				getRepair(mFilterNum,mRowNum);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The first pull-up asks for offset 10, the next for 20. If the request fails,
				// myHandler takes the 10 back.
				mRowNum=mRowNum+10;
				getRepair(mFilterNum,mRowNum);
			}
      });
      mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(RepairListActivity.this,RepairDetailActivity.class);
				// position - 1 maps the list position back to its index in mArray. The row's JSON
				// travels as a string under info.
				intent.putExtra("info", mArray.get(position-1).toString());
				startActivity(intent);
			}
      });
	}
	
	
	/**
	 * status is the filter position and lastrecordid the row offset; the thread calls client.login
	 * with the built URL and reports the outcome to myHandler.
	 */
	private void getRepair(int status,int lastrecordid) {
		String statusQuery;
		// Filter position p becomes server status p-1. Position 0 gives -1, so no status is sent;
		// position 3 sends &status=2.
		status=status-1;
		if(status<0){
			statusQuery="";
		}else{
			statusQuery="&status="+status;
		}
		new Thread(){
			public void run() {
				MyHttpClient client=new MyHttpClient();
				String userId=PreferencesUtils.getString(RepairListActivity.this, "userid");
				String commId=PreferencesUtils.getString(RepairListActivity.this, "commid");
				Message msg= new Message();
				Bundle b=new Bundle();
				// Rows are handed to myHandler, so the adapter's list changes only on the UI thread.
				ArrayList<JSONObject> rows=new ArrayList<JSONObject>();
				// commid and userid are read from preferences on this thread and sent with the
				// offset and the optional status.
				String urlNext = "infomgt.do?act=myreport&commid="+commId+"&userid="+userId+"&lastrecordid="+lastrecordid+statusQuery;
				
				UserLogin userLogin=client.login(urlNext, 1);
				// Success needs both state "1" and the exact success message text. Any other reply
				// is reported as key 3 and shown as a toast.
				if(userLogin.getState().equals("1")&&userLogin.getMessage().equals("查询信息列表成功！")){
					try {
						JSONArray array=new JSONArray(userLogin.getData());
						for(int i=0;i<array.length();i++){
							Reports report=new Reports();
							JSONObject jsonObject=array.getJSONObject(i);
							// getString throws if a field is missing, which turns the whole page
							// into a failure.
							report.setRemark(jsonObject.getString("remark"));
							report.setBuilding_name(jsonObject.getString("building_name"));
							report.setStatusname(jsonObject.getString("statusname"));
							report.setReport_time(jsonObject.getString("report_time"));
							report.setMedia(jsonObject.getString("media"));
							report.setStatus(jsonObject.getString("status"));
							rows.add(jsonObject);
						}
						// key 1 is set only after every element has parsed. rows goes out in
						// msg.obj either way, but myHandler reads it only for key 1.
						b.putInt("key", 1);
					} catch (JSONException e) {
						e.printStackTrace();
						b.putString("data", "读取数据失败！");
						b.putInt("key", 3);
					}
				}else{
					b.putString("data", "无数据加载！");
					b.putInt("key", 3);
				}
				msg.setData(b);
				msg.obj=rows;
				myHandler.sendMessage(msg);
			}
		}.start();
		
	}
	

	/**
	 * Returning to this screen, for example after creating a report, reloads from offset 0 with
	 * the current filter.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mRowNum=0;
		mArray.removeAll(mArray);
		mMyAdapter.notifyDataSetChanged();
		getRepair(mFilterNum,mRowNum);
	}




	@Override
	public void onClick(View v) {
		// bottom closes the filter panel, left closes this screen, right opens
		// RepairCreateActivity, and ll_center toggles the panel.
		switch(v.getId()){
		case R.id.bottom:
			mFilter.setVisibility(View.GONE);
			mBottom.setVisibility(View.GONE);
			mCenterImg.setImageResource(R.drawable.ic_right_menu);
			break;
		case R.id.left:
			finish();
			break;
		case R.id.right:
			startActivity(new Intent(RepairListActivity.this,RepairCreateActivity.class));
			break;
		case R.id.ll_center:
			// Opening the panel switches the icon to ic_right_menu_s, and closing switches it
			// back. The title is reset from mFilterNum in both branches.
			if(mFilter.getVisibility()==View.GONE){
				mFilter.setVisibility(View.VISIBLE);
				mBottom.setVisibility(View.VISIBLE);
				this.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
				if(mFilterNum==0){
					mCenter.setText("报修管理(全  部)");
				}else if(mFilterNum==1){
					mCenter.setText("报修管理(待审核)");
				}else if(mFilterNum==2){
					mCenter.setText("报修管理(待处理)");
				}else if(mFilterNum==3){
					mCenter.setText("报修管理(待回访)");
				}else if(mFilterNum==4){
					mCenter.setText("报修管理(已完成)");
				}
				mCenterImg.setImageResource(R.drawable.ic_right_menu_s);
			}else{
				mFilter.setVisibility(View.GONE);
				mBottom.setVisibility(View.GONE);
				if(mFilterNum==0){
					mCenter.setText("报修管理(全  部)");
				}else if(mFilterNum==1){
					mCenter.setText("报修管理(待审核)");
				}else if(mFilterNum==2){
					mCenter.setText("报修管理(待处理)");
				}else if(mFilterNum==3){
					mCenter.setText("报修管理(待回访)");
				}else if(mFilterNum==4){
					mCenter.setText("报修管理(已完成)");
				}
				mCenterImg.setImageResource(R.drawable.ic_right_menu);
			}
			break;
		}
	} 
	/**
	 * Created during construction of the activity, so messages are handled on the UI thread and
	 * mArray changes only there. key 1 appends a page; key 3 toasts the text in data.
	 */
	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle b=msg.getData();
			int key=b.getInt("key");
			switch(key){
			case 1:
				// Appends rather than replaces, so every reload relies on its caller having
				// emptied mArray first.
				mArray.addAll((ArrayList<JSONObject>) msg.obj);
				mMyAdapter.notifyDataSetChanged();
				// Set once only: setting it again would scroll a pulled-up list back to its top.
				if(mPullToRefreshListView.getRefreshableView().getAdapter()==null)
					mPullToRefreshListView.setAdapter(mMyAdapter);
				// Stops the refresh indicator that a pull started.
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 3:
				MyToast.showToast(RepairListActivity.this, b.getString("data"));
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if(mRowNum>0)
					mRowNum=mRowNum-10;
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		};
	};
	
	/**
	 * Draws the five filter names. Items carry no data, so getItem and getItemId return fixed
	 * values.
	 */
	class FilterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Five fixed entries whose positions become mFilterNum and must match the title texts
			// in onClick and onItemClick.
			return 5;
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
			FilterHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) RepairListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new FilterHolder();
				convertView = mInflater.inflate(R.layout.item_notice_type,null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (FilterHolder) convertView.getTag();
			}
			if(position==0){
				holder.text.setText("全  部");
			}else if(position==1){
				holder.text.setText("待审核");
			}else if(position==2){
				holder.text.setText("待处理");
			}else if(position==3){
				holder.text.setText("待回访");
			}else if(position==4){
				holder.text.setText("已完成");
			}
			// Clears any compound drawables the item layout may carry.
			holder.text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			return convertView;
		}
		
		public final class FilterHolder{
			public TextView text;
		}
		
	}
	/**
	 * Draws one repair row per mArray entry. Fields are read with optString, so a missing field
	 * shows as an empty string.
	 */
	class MyAdapter extends BaseAdapter{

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
				LayoutInflater mInflater = (LayoutInflater) RepairListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_repair,
						null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.house = (TextView) convertView.findViewById(R.id.house);
				holder.result = (TextView) convertView.findViewById(R.id.result);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mArray.get(position).optString("remark"));
			holder.house.setText(mArray.get(position).optString("building_name"));
			holder.result.setText(mArray.get(position).optString("statusname"));
			// report_time is formatted by MyWay.getMyTime before display.
			holder.time.setText(MyWay.getMyTime(mArray.get(position).optString("report_time")));
			// The image is reset first because a recycled view may still show the previous row's
			// picture.
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.drawable.default_design);
			
			try {
				// media holds a JSON array as a string. Only the first entry with media_type "1"
				// is shown. With none, or an empty or invalid string (which throws), the default
				// image is shown.
				JSONArray array=new JSONArray(mArray.get(position).optString("media"));
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					if(obj.getString("media_type").equals("1")){
						imageLoader.DisplayImage(obj.optString("media_url"), holder.img, 2);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.img.setImageResource(R.drawable.default_design);
			}
			
			// status chooses the badge colors. "0", "1" and "3" each have their own style, and any
			// other value gets the last one.
			String type = mArray.get(position).optString("status");
			
			if("0".equals(type)){
				holder.result.setBackgroundResource(R.drawable.corner_green);
				holder.result.setTextColor(Color.parseColor("#fd5f46"));
			}else if("1".equals(type)){//待处理
				holder.result.setBackgroundResource(R.drawable.corner_red);
				holder.result.setTextColor(Color.parseColor("#f6b035"));
			}else if("3".equals(type)){//完成
				holder.result.setBackgroundResource(R.drawable.corner_finish);
				holder.result.setTextColor(Color.parseColor("#32B16C"));
			}else{//待回访
				holder.result.setBackgroundResource(R.drawable.corner_return);
				holder.result.setTextColor(Color.parseColor("#1eb0ec"));
			}

			return convertView;
		}
		private final class ViewHolder {
			public TextView title;
			public TextView house;
			public TextView result;
			public TextView time;
			public ImageView img;
		}
	}
	
}
