/*
 * Settings screen. onCreate calls a series of helpers, and each one finds its own view and
 * attaches its behaviour. The screen shows the app version and total cache size. It clears cached
 * data on a background thread and reports back through handler_for_getcachesize. It also saves the
 * Wi‑Fi switch state in ACache under wifiState, opens the about screen, and finishes on the back
 * and close controls.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.utils.ACache;
import com.syvetix.utils.PersonInfoCacheRemover;
import com.syvetix.utils.PersonInfoGetCacheSize;
import com.syvetix.utils.VersionNumber;

/**
 * 
 * @Description: 用户设置管理类
 */
public class PersonInfoSetupActivity extends Activity {
	private RelativeLayout setup_check_update;//检查更新
	private TextView setup_check_update_version;//当前版本号
	private RelativeLayout setup_clear_cache;//清除缓存
	private TextView setup_clear_cache_size;//缓存大小
	private RelativeLayout btn_person_setup_back; // 返回
	private RelativeLayout btn_person_about; // 关于我们
	private Switch setup_push_notice_switch;//推送消息接受开关
	private Switch setup_watch_in_wifi_switch;// Wifi无流量
	private Button setup_close;// 关闭当前页面
	/**
	 * Assigned inside clearCache after the click listener is set; that still happens during
	 * onCreate, before any tap's thread can post to it.
	 */
	Handler handler_for_getcachesize;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		
		// getCacheSize must run before a cache-clear result arrives, because the handler made in
		// clearCache writes to the setup_clear_cache_size view found there.
		getVersionInfo();
		getCacheSize();
		clearCache();
		goBack();
		aboutUs();
		setup_push_notice_switch();
		setup_watch_in_wifi_switch();
		setup_close();
	}
	

	/**
	 * 
	 * @Description: 获取并显示当前版本号 方法描述
	 */
	public void getVersionInfo() {
		VersionNumber.getVersionCode(PersonInfoSetupActivity.this);
		String versionName = VersionNumber.getVersionName(PersonInfoSetupActivity.this);
		setup_check_update_version = (TextView) findViewById(R.id.setup_check_update_version);
		// The version name is shown with a V prefix, so a version name of 1.2 displays as V1.2.
		setup_check_update_version.setText("V"+versionName);		
	}
	/**
	 * 
	 * @Description: 获取缓存大小 方法描述
	 */
	public void getCacheSize() {
		setup_clear_cache_size = (TextView) findViewById(R.id.setup_clear_cache_size);
		String size ="";
		try {
			// If getTotalCacheSize throws, the label keeps its layout text and the error is only
			// printed.
			size = PersonInfoGetCacheSize.getTotalCacheSize(PersonInfoSetupActivity.this);
			setup_clear_cache_size.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * 
	 * @Description: WIFI无流量
	 */
	
	public void setup_watch_in_wifi_switch(){
		setup_watch_in_wifi_switch = (Switch) findViewById(R.id.setup_watch_in_wifi_switch);
		ACache mCache = ACache.get(this);
		// The switch is checked only when the stored value is exactly 1; a missing key or 0 leaves
		// the layout default.
		if (mCache.getAsString("wifiState") != null) {
			if (mCache.getAsString("wifiState").equals("1")) {
				setup_watch_in_wifi_switch.setChecked(true);
			}
		}
		// The listener is attached after the stored state is restored, so the setChecked call
		// above does not write back to the cache.
		setup_watch_in_wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Each toggle saves 1 for on and 0 for off, the same values read back above when
				// the screen opens.
				ACache mCache = ACache.get(PersonInfoSetupActivity.this);
				if (isChecked) {
					mCache.put("wifiState", "1");
				}else {
					mCache.put("wifiState", "0");
				}
			}});
	};
	/**
	 * 
	 * @Description: 推送消息接受开关 方法描述
	 */
	public void setup_push_notice_switch(){
		setup_push_notice_switch = (Switch) findViewById(R.id.setup_push_notice_switch);
		setup_push_notice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			}
		});
	};

	/**
	 * 
	 * @Description: 清除缓存 方法描述
	 */
	public void clearCache() {
		setup_clear_cache = (RelativeLayout) findViewById(R.id.setup_clear_cache);
		
		setup_clear_cache.setOnClickListener(new View.OnClickListener() {
			Runnable runnable_for_cacheremover = new Runnable() {
				
				@Override
				public void run() {
					// Cleanup runs off the UI thread. The empty message then moves the toast and
					// label reset onto the UI thread.
					PersonInfoCacheRemover.cleanApplicationData(PersonInfoSetupActivity.this);
					handler_for_getcachesize.sendEmptyMessage(0);
				}
			};
			
			@Override
			public void onClick(View v) {
				Thread t=new Thread(runnable_for_cacheremover);
				t.start();
				
			}
		});
		
		handler_for_getcachesize = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(PersonInfoSetupActivity.this, "缓存清除成功", Toast.LENGTH_SHORT).show();
				// The size label is blanked instead of being recalculated with getCacheSize.
				setup_clear_cache_size.setText("");
				super.handleMessage(msg);
			}
			
		};
		
	}
	/**
	 * 
	 * @Description: 返回 方法描述
	 */
	public void goBack() {
		// The whole setup_top bar acts as the back control and simply finishes this screen.
		btn_person_setup_back = (RelativeLayout) findViewById(R.id.setup_top);
		btn_person_setup_back.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View v) {
				PersonInfoSetupActivity.this.finish();
			}

		});
	}
	/**
	 * 
	 * @Description: 关于我们
	 */
	public void aboutUs(){
		btn_person_about = (RelativeLayout) findViewById(R.id.setup_about_us);
		btn_person_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the about screen on top of this one; this screen stays on the back stack.
				intent.setClass(PersonInfoSetupActivity.this, PersonInfoAboutActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 
	 * @Description: 检查更新
	 */
	public void checkUpdate(){
		// Attaches a click handler whose thread body is empty, so a tap starts a thread that does
		// nothing.
		setup_check_update = (RelativeLayout) findViewById(R.id.setup_check_update);
		setup_check_update.setOnClickListener(new View.OnClickListener() {
			
			Runnable runnable_for_checkupdate = new Runnable() {
				
				@Override
				public void run() {
					
				}
			};
			@Override
			public void onClick(View v) {
				Thread t=new Thread(runnable_for_checkupdate);
				t.start();
			}
		});

	}
	/**
	 * 
	 * @Description: 关闭当前页面
	 */
	public void setup_close(){
		// Does the same as the back bar: finishes the activity.
		setup_close = (Button) findViewById(R.id.setup_close);
		setup_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonInfoSetupActivity.this.finish();
			}
		});
	}
}
