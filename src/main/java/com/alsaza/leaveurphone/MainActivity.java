/*
 * Shows the saved tasks as a list the user can select from. The user can pick, delete or start a
 * task, and the screen flips between the list face and a settings face with a 3D rotation. All
 * task loading goes through SetData, which reads TaskItemDb on a worker thread and hands the
 * sorted list to mHandler, so mData is refilled only on the main thread. The chosen task is shared
 * through the static selectedItem and lockType and through selectedItemNumber. The adapter uses
 * selectedItemNumber to highlight the row, and the lock button checks it before opening
 * CountDownActivity. onCreate also starts PhoneService and prepares an incoming-call notification
 * off the main thread.
 */
package com.alsaza.leaveurphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.leaveurphone.bean.TaskItem;
import com.alsaza.leaveurphone.db.TaskItemDb;
import com.alsaza.leaveurphone.utils.MyLog;
import com.alsaza.leaveurphone.utils.SystemUtils;
import com.alsaza.leaveurphone.views.BackView;
import com.alsaza.leaveurphone.views.MyTitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements ControlRotate3D.ControlRotate3DListener, BackView.FinishSettingListener{
	/**
	 * Set by DetectApp when an installed app's label equals a fixed string; nothing shown here
	 * sets it back to false.
	 */
	public static boolean SgTelBook = false;
	public static final String RECEIVER_DATA_CHANGE = "com.listviewtest.dataChange";
	/**
	 * Action for a broadcast carrying a ringing number in the incomingNumber extra;
	 * DataChangeReceiver's branch for it passes that extra to showNotify.
	 */
	public static final String INCOMING_PHONE_NUMBER = "com.listviewtest.incomingnumber";
	/**
	 * Null while no task is selected; set from mData by the item click handler and by handler
	 * message 0.
	 */
	public static TaskItem selectedItem = null;
	/**
	 * 0, 1 or 2 for the three known reason strings; left unchanged when a reason matches none of
	 * them.
	 */
	public static int lockType = 0;
	
	MyAdapter adapter;
	View frontView;
	BackView backView;
	private View mContainer;
	
	private List<TaskItem> mData;
	private List<TaskItem> dbData;
	private ListView listView;
	private ImageView time_setting;
	private ImageButton startLock;
	MyTitleView myTitleView;
	TextView bottomReason;
	TextView bottomTime;
	
	PopupWindow popupWindow;
	private boolean silence = false;
	/**
	 * Index into mData of the highlighted task, or -1 for none; deletions shift it so it still
	 * points at the same task or a neighbour.
	 */
	public int selectedItemNumber = -1;
	/**
	 * Row index of the long-pressed task, read later by the confirm button of the delete dialog.
	 */
	public int deleteItemNumber = -1;
	private Button finish_btn;
	BroadcastReceiver dataChangeReceiver = new DataChangeReceiver();
	
	public NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;
	/**
	 * A fixed id, so each showNotify call replaces the previous notification instead of adding
	 * another.
	 */
	int notifyId = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// InitViews must run first because InitData and InitListeners use the views it looks up;
		// InitData also creates the adapter that the later handlers call.
		InitViews();
		InitData();
		InitListeners();	
		initBroadcast();
		InitSystem();
	
	}

	/**
	 * Starts PhoneService, builds the notification and scans installed apps on a worker thread
	 * rather than in onCreate.
	 */
	private void InitSystem() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				Intent service = new Intent(MainActivity.this,PhoneService.class);
				startService(service);
				initNotify();
				DetectApp();
			}
		}).start();
	}

	/**
	 * Loads the label of every installed package, so its cost grows with the number of installed
	 * apps; a single match is enough to set the flag.
	 */
	public void DetectApp(){
		List<PackageInfo> list = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo packageInfo : list) {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;  
	        if(applicationInfo.loadLabel(getPackageManager()).equals("搜狗号码通"))  {  
	        	SgTelBook = true;
	        }  	
		}
	}
	
	private void InitViews() {
		initTitleBar();
		mContainer = findViewById(R.id.container);
		listView = (ListView) findViewById(R.id.listView1);
		time_setting = (ImageView)findViewById(R.id.time_setting);
		frontView = findViewById(R.id.front_view);
		backView = (BackView)findViewById(R.id.back_view);
		
		startLock = (ImageButton)findViewById(R.id.lock_bg);
		bottomReason = (TextView)findViewById(R.id.bottomreason);
		bottomTime = (TextView)findViewById(R.id.bottomtime);
	}

	private void initTitleBar(){
		myTitleView = new MyTitleView(this, true);
		myTitleView.setTitle(R.string.app_name);
		
		myTitleView.addMenuView(1, R.drawable.menu_more,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMoreOptions(v);
					}

				});
	}
	
	/**
	 * Inflates the overflow menu into a focusable popup anchored below the title-bar button,
	 * shifted by -10dp and -6dp, then wires up its rows.
	 */
	private void showMoreOptions(final View view) { 

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup menuLayout = (ViewGroup) inflater.inflate(
				R.layout.main_page_more, null, true);
		popupWindow = new PopupWindow(menuLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup needs a non-null background drawable to close on an outside touch.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(view, SystemUtils.dip2px(this, -10),
				SystemUtils.dip2px(this, -6));
		popupWindow.update();
		setOnclickEvent(menuLayout);
	
	}
	
	/**
	 * Each row runs its action and then dismisses the popup: share the app, flip to the settings
	 * face with request code 1, or open the about page.
	 */
	public void setOnclickEvent(ViewGroup menuLayout) {
		LinearLayout recommendLayout = (LinearLayout)menuLayout.findViewById(R.id.setting_recommand);
			recommendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendToFriend();
					popupWindow.dismiss();
				}
			});
		LinearLayout settingsLayout = (LinearLayout)menuLayout.findViewById(R.id.settings);
		    settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do3DAnimation(mContainer, 1);
				popupWindow.dismiss();
			}
		});			
		LinearLayout aboutLayout = (LinearLayout)menuLayout.findViewById(R.id.setting_about);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutPage();
				popupWindow.dismiss();
			}
		});
	}
	
	protected void aboutPage() {
		Intent aboutIntent = new Intent(this, AboutPage.class); 
		startActivity(aboutIntent);
	}

	/**
	 * Shares the app's own installed package file as a file URI built from sourceDir, routed
	 * through ShareResolverActivity; if the lookup throws, url keeps its initial value.
	 */
	protected void sendToFriend() {
		String url="";
		try {
			url = "file:///"+getPackageManager().getApplicationInfo(this.getPackageName(), 0).sourceDir;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.tofriend_subject));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getResources().getString(R.string.tofriend_subject_text));
		shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(url) );
		shareIntent.setClass(this, ShareResolverActivity.class);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	/**
	 * Clears the selection before the first load; mData starts empty and is filled later by
	 * message 2, so the list stays blank until that message arrives.
	 */
	private void InitData() {
		selectedItem = null;
		selectedItemNumber = -1;
		mData = new ArrayList<TaskItem>();
		SetData();
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Wraps an Intent that has no action or component, using request code 1.
	 */
	public PendingIntent getDefaultIntent(int flags){
		PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(), flags);  
		return pendingIntent; 
	}
	
	/**
	 * Called from InitSystem's worker thread; showNotify depends on mNotificationManager and
	 * mBuilder being set here first.
	 */
	private void initNotify(){  
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
		mBuilder = new NotificationCompat.Builder(getApplicationContext());  
		mBuilder.setContentTitle("未接来电")
		.setContentText("测试内容")   
		.setContentIntent(getDefaultIntent(0))
		.setAutoCancel(true)
		.setTicker("您有未接来电")
		.setWhen(System.currentTimeMillis())
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_VIBRATE)
		.setSmallIcon(R.drawable.ic_launcher);
	}
	
	/**
	 * Overwrites only the text fields of the shared builder and posts the notification under
	 * notifyId.
	 */
	public void showNotify(String phoneNumber){
		mBuilder.setContentTitle("未接来电")
		.setContentText(phoneNumber)
		.setTicker("您有未接来电");
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	
	private void InitListeners() {
		backView.SetFinishSettingListener(this);
		time_setting.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				do3DAnimation(mContainer, 1);
			}
			
		});
		
		// Selecting a row does the same work as handler message 0: it stores the index and task,
		// fills the bottom bar and sets lockType. It then redraws the list so the highlight moves
		// to the new row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyLog.v("MyListViewBase", "你点击了ListView条目" + position);
				selectedItemNumber = position;
				selectedItem = mData.get(selectedItemNumber);
				bottomReason.setText(selectedItem.reason);
				// A task of 1 h 30 min 0 s shows as 1小时30分0秒.
				String fixedTime = selectedItem.hour+"小时"+selectedItem.minute+"分"+selectedItem.second+"秒";
				bottomTime.setText(fixedTime);
				
				if(selectedItem.reason.equalsIgnoreCase("开会")){
					lockType = 0;
				}else if(selectedItem.reason.equalsIgnoreCase("聚会")){
					lockType = 1;
				}else if(selectedItem.reason.equalsIgnoreCase("休息")){
					lockType = 2;
				}
				adapter.UpdateData();
			}
		});
		
		// Remembers the row and asks for confirmation; returning true consumes the long press, so
		// the item click handler does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteItemNumber = position;
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
		        dialogBuilder.setMessage("确定删除这个任务么？");
		        dialogBuilder.setTitle("任务提示");  
		        dialogBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener(){ 
		            @Override 
		            public void onClick(DialogInterface dialog, int which) { 
		            	// Which delete path runs depends on whether a task is selected and how
		            	// many tasks remain; selectedItemNumber is adjusted first because the
		            	// reload reuses it.
		            	if(selectedItemNumber>=0)
		            	{
			            	if(mData.size()>1)
			            	{
		    					// Example with rows 0 to 3: if row 2 is selected, deleting row 0
		    					// moves the selection to 1, so it still marks the same task.
		    					// Deleting row 2 itself moves it to 1, the previous task. If row 0
		    					// is selected, deleting row 0 leaves it at 0, which is the task
		    					// that slides up.
		    					if(deleteItemNumber < selectedItemNumber)
		    					{
		    						selectedItemNumber --;
		    					}else if(deleteItemNumber == selectedItemNumber && selectedItemNumber != 0){
		    						selectedItemNumber --;
		    					}
		    					dialog.dismiss();
		    					TaskItemDb dbUtil = TaskItemDb.getInstance(getApplicationContext());
		    					// The database delete is keyed by buildTime, read from mData
		    					// before SetData replaces the list contents.
		    					dbUtil.deleteTask(mData.get(deleteItemNumber).buildTime);
		    					SetData();
		    					Toast.makeText(MainActivity.this, "删除成功", Toast.LENGTH_LONG).show();
		    					// Once SetData has reloaded mData, message 2 sends message 0, which
		    					// re-reads selectedItem from the adjusted index to refresh the
		    					// bottom bar and lockType.
			            	}else if(mData.size()==1){
		    					// With one task left, the delete runs only if that task is the
		    					// selected one. Message 1 is sent either way, which clears the
		    					// bottom bar and resets the selection to -1. It is sent before
		    					// SetData, so it is handled before SetData's message 2.
		    					mHandler.sendEmptyMessage(1);
		    					if(deleteItemNumber == selectedItemNumber){
		    						dialog.dismiss();
		    						TaskItemDb dbUtil = TaskItemDb.getInstance(getApplicationContext());
		    						dbUtil.deleteTask(mData.get(deleteItemNumber).buildTime);
			            			SetData();
			            			Toast.makeText(MainActivity.this, "删除成功", Toast.LENGTH_LONG).show();
		    					}
			            	}
		            	}else if(selectedItemNumber == -1 ){
		            		dialog.dismiss();
		            		TaskItemDb dbUtil = TaskItemDb.getInstance(getApplicationContext());
		            		dbUtil.deleteTask(mData.get(deleteItemNumber).buildTime);
	            			SetData();
	            			Toast.makeText(MainActivity.this, "删除成功", Toast.LENGTH_LONG).show();
		            	}
		            } 
		        }); 
		        dialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener(){ 
		            @Override 
		            public void onClick(DialogInterface dialog, int which) { 
		                dialog.dismiss();
		                Toast.makeText(MainActivity.this, "取消", Toast.LENGTH_LONG).show();  
		            } 
		        }); 
		        dialogBuilder.create().show();   
				return true;
			}
			
		});
		
		startLock.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The Intent carries no extras; the chosen task is left in the static selectedItem
				// and lockType.
				if(selectedItemNumber >= 0){
					startActivity(new Intent(MainActivity.this, CountDownActivity.class));
				}else{
					Toast.makeText(MainActivity.this, "请先选择任务", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
	}
	
	/**
	 * Runs on the main thread. Message 0 shows the task at selectedItemNumber, message 1 clears
	 * the selection and bottom bar, and message 2 puts SetData's tasks in mData, redraws the list
	 * and, while a task is selected, sends message 0.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){ 
			if(msg.what == 0){
				// Requires selectedItemNumber to be a valid index into the current mData.
				selectedItem = mData.get(selectedItemNumber);
				bottomReason.setText(selectedItem.reason);
				String fixedTime = selectedItem.hour+"小时"+selectedItem.minute+"分"+selectedItem.second+"秒";
				bottomTime.setText(fixedTime);
				
				if(selectedItem.reason.equalsIgnoreCase("开会")){
					lockType = 0;
				}else if(selectedItem.reason.equalsIgnoreCase("聚会")){
					lockType = 1;
				}else if(selectedItem.reason.equalsIgnoreCase("休息")){
					lockType = 2;
				}
				
			}else if(msg.what == 1){
				bottomReason.setText("");
				bottomTime.setText("0小时0分0秒");
				selectedItem = null;
				selectedItemNumber = -1;
			}else if(msg.what == 2){
				mData.clear();
				// msg.obj is the list built on SetData's thread; copying it into the existing
				// mData keeps the adapter reading the same list object.
				mData.addAll((List<TaskItem>) msg.obj);
				adapter.UpdateData();
				// With no selection, the bottom bar is left as it is.
				if(selectedItemNumber >= 0){
					sendEmptyMessage(0);
				}
			}
		}
	};
	
	
	
	/**
	 * Registered here from onCreate and unregistered in onDestroy, so the receiver lives exactly
	 * as long as the activity.
	 */
	private void initBroadcast(){
		IntentFilter filter = new IntentFilter(RECEIVER_DATA_CHANGE);
		registerReceiver(dataChangeReceiver, filter);               
	}

	/**
	 * Rotates the container from 0 to 90 degrees over 500 ms; callers pass 1 to open the settings
	 * face and 0 to return to the list, the same index values onSwitchView handles.
	 */
	private void do3DAnimation(View v, int requestCode){
		ControlRotate3D control = new ControlRotate3D();
		control.setControlRotate3DListener(this);
		control.applyRotation(v, 0, 90, 500, requestCode);
	}

	/**
	 * Caches a row's child views so that getView can skip findViewById when a row is recycled.
	 */
	public static class ViewHolder {  
		TextView matter;
		TextView timeInfo;
		TextView date;
		ImageView matterImg;
		ImageView selectedImg;
	}

	/**
	 * Reads mData directly, so every change to mData must be followed by notifyDataSetChanged on
	 * the main thread.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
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
				convertView = mInflater.inflate(R.layout.task_list_item,
						null);
				holder = new ViewHolder();
				holder.matter = (TextView) convertView.findViewById(R.id.matter);
				holder.timeInfo = (TextView) convertView.findViewById(R.id.timeInfo);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.matterImg = (ImageView)convertView.findViewById(R.id.matterImg);
				holder.selectedImg = (ImageView)convertView.findViewById(R.id.isSelected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// buildTime is a millisecond timestamp, shown here as a year, month and day string.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");    

			MyLog.v("mData大小："+mData.size());
			MyLog.v("position="+position);
			Date buildDate = new Date(mData.get(position).buildTime);
			String dateStr = formatter.format(buildDate);
			
			holder.matter.setText(mData.get(position).reason);
			holder.timeInfo.setText("定时"+mData.get(position).hour+"小时"+mData.get(position).minute+"分"+mData.get(position).second+"秒");
			holder.date.setText(dateStr);
			if(mData.get(position).reason.equalsIgnoreCase("开会"))
			{
				holder.matterImg.setBackgroundResource(R.drawable.component);
			}else if(mData.get(position).reason.equalsIgnoreCase("聚会"))
			{
				holder.matterImg.setBackgroundResource(R.drawable.party);
			}else if(mData.get(position).reason.equalsIgnoreCase("休息"))
			{
				holder.matterImg.setBackgroundResource(R.drawable.rest);
			}
			
			// Both branches set the background and check image, because a recycled row may still
			// carry the highlight of another position.
			if (selectedItemNumber == position)
			{
				convertView.setBackgroundColor(getResources().getColor(R.color.list_item_deep));
				holder.selectedImg.setBackgroundResource(R.drawable.checkbox_on);
			}else{
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.selectedImg.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		public void UpdateData(){
			notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onSwitchView(int index) {
		if(index == 1)
		{
			frontView.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);
			backView.requestFocus();
		}
		else{
			backView.setVisibility(View.GONE);
			frontView.setVisibility(View.VISIBLE);
			frontView.requestFocus();
		}
	}

	@Override
	public void onAnimationEnd(int index) {
	}

	@Override
	public void onBackPressed() {
		if(backView.isShown())
		{
			do3DAnimation(mContainer, 0);
		}else{
			super.onBackPressed();
		}
	}

	class DataChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(RECEIVER_DATA_CHANGE))
			{
				SetData();
				// Cleared at once, before the async message 2 arrives, so the reload does not send
				// message 0 for the old index.
				selectedItemNumber = -1;
				adapter.UpdateData();
			}else if(intent.getAction().equalsIgnoreCase(INCOMING_PHONE_NUMBER)){
				String phoneNumber = intent.getStringExtra("incomingNumber");
				showNotify(phoneNumber);
			}
			
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(dataChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onFinishSetting() {
		do3DAnimation(mContainer, 0);
	}

	/**
	 * Reloads every task from TaskItemDb into a new list on a background thread, then posts it
	 * with message 2, which refills mData in place on the main thread, because the adapter reads
	 * this same list there.
	 */
	private void SetData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				List<TaskItem> tasks = new ArrayList<TaskItem>();
				TaskItemDb dbUtil = TaskItemDb.getInstance(getApplicationContext());
		        // getTaskList returns a map, and only its values are used.
		        Collection<TaskItem> dbTasks = dbUtil.getTaskList().values();
				tasks.addAll(dbTasks);
				// Later nextTime first
				Collections.sort(tasks, new Comparator<TaskItem>(){
					@Override
					public int compare(TaskItem a, TaskItem b) {
						// An inner result of 1 means "a is later", and the leading negation turns
						// that into "a first". A nextTime tie is settled the same way by buildTime.
						return 0-(a.nextTime > b.nextTime?1:(a.nextTime==b.nextTime?(a.buildTime > b.buildTime?1:(a.buildTime==b.buildTime?0:-1)):-1));
					}
				});
				// obtainMessage binds the message to mHandler, so handleMessage runs on the main
				// thread where the handler was created.
				mHandler.obtainMessage(2, tasks).sendToTarget();
			}
		}).start();
	}
	
}
