/*
 * Lets the user pick one of the communities listed in the data extra, then opens MainActivity.
 * showdata reads the comms string from the first element of data and parses it as a second array.
 * With one entry it goes straight on with index 0, and with more it lists them. With no entries,
 * empty data or a parse error, nothing is shown. The left button returns to LoginActivity.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.managerlz.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择住宅小区
 */
public class SelectHomeActivity extends Activity{

	private String mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_home);
		showdata();
		((TextView) findViewById(R.id.center)).setText("选择小区");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectHomeActivity.this,LoginActivity.class));
				SelectHomeActivity.this.finish();
			}
		});
	}

	/**
	 * Any exception, including a null from getExtras, is caught and printed, and the list is then
	 * left without an adapter.
	 */
	private void showdata() {
		try {
			mData = getIntent().getExtras().getString("data");
			if(!mData.equals("")){
				JSONArray jsonArray=new JSONArray(mData);
				JSONObject jsonObj=jsonArray.getJSONObject(0);
	    		String comms=jsonObj.getString("comms");
	    		JSONArray jsonArraycomms=new JSONArray(comms);
	    		if(jsonArraycomms.length()==1){
	    			gotoComms(0);
	    		}else if(jsonArraycomms.length()>1){
	    			adapter(jsonArraycomms);
	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * num is the index into comms. MainActivity receives the whole data string plus tel and pwd
	 * from this screen's own extras, and this screen finishes.
	 */
	void gotoComms(int num){
		Intent intent = new Intent(SelectHomeActivity.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		bundle.putString("data", mData);
		bundle.putString("tel", getIntent().getExtras().getString("tel"));
		bundle.putString("pwd", getIntent().getExtras().getString("pwd"));
		intent.putExtras(bundle);
		startActivity(intent);
		SelectHomeActivity.this.finish();
	}
	void adapter(final JSONArray jsonArraycomms){
		MyAdapter adapter=new MyAdapter();
		adapter.info(jsonArraycomms);
		ListView lv=(ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoComms(position);
			}
		});
	}
	class MyAdapter extends BaseAdapter{
		/**
		 * Starts empty, so getCount is 0 until info supplies the array.
		 */
		private JSONArray comms=new JSONArray();
		public ImageLoader imageLoader = new ImageLoader(SelectHomeActivity.this);
		public void info(JSONArray comms) {
			this.comms = comms;
		}
		@Override
		public int getCount() {
			return comms.length();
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
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(SelectHomeActivity.this,R.layout.item_select_home,null);
				holder = new ViewHolder();
				holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
				holder.house = ((TextView) convertView.findViewById(R.id.house));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If a row lacks commlogo, getString throws before commname is set.
			try {
				JSONObject object=comms.getJSONObject(position);
				imageLoader.DisplayImage(object.getString("commlogo"), holder.icon, 2);
				holder.house.setText(object.getString("commname"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		private final class ViewHolder{
			private ImageView icon;
			private TextView house;
		}
	}
}
