/*
 * Application singleton that, at process start, records the screen size into shared static config,
 * binds the Bluetooth LE service and keeps its instance in a public field, listens for screen-off
 * broadcasts, configures logging and sets device flags. Other code reaches all of this through the
 * static instance, which onCreate sets before anything else.
 */
package com.fentalia.app.germanybluetooth;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.germanybluetooth.R;
import com.fentalia.app.germanybluetooth.bean.RoomBean;
import com.fentalia.app.germanybluetooth.bluetooth.BleService;
import com.fentalia.app.germanybluetooth.bluetooth.SysIdleBroadCastReceiver;
import com.fentalia.app.germanybluetooth.config.Common;
import com.idelan.app.Util.AppManager;
import com.idelan.app.crash.CustomCrashHandler;
import com.idelan.java.Util.ShellUtils;

public class MyApplication extends Application {
	/**
	 * Set at the start of onCreate; null before the application object is created.
	 */
	public static MyApplication instance;

	public RoomBean mCurrentRoom;
	/**
	 * Null until onServiceConnected runs, because binding completes asynchronously, and reset to
	 * null on disconnect.
	 */
	public BleService bleService;
	public CustomCrashHandler mCustomCrashHandler;

	// 是否是三星手机
	public boolean isSamsung = false;
	public boolean isSamsungS5 = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 初始化异常处理
		initExceptionHandler();

		// 获得设备的屏幕宽高度
		getDeviceScreen();

		// 启动蓝牙服务
		final Intent intent = new Intent(this, BleService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; its instance arrives later
		// through conn.
		bindService(intent, conn, Context.BIND_AUTO_CREATE); // 绑定

		// 监听屏幕关闭
		SysIdleBroadCastReceiver receiver = new SysIdleBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(receiver, filter);

		LogUtils.getLogConfig()
				.configAllowLog(true) // 是否输出log
				.configTagPrefix("LOG") // log统一标签
				.configShowBorders(true) // 是否显示线条
				.configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}") // 格式化标签
				.configLevel(2); // log输出等级

		// Case-insensitive match of the device brand against a string resource.
		isSamsung = this.getString(R.string.NAL_samsung).equalsIgnoreCase(Build.BRAND);

		// Reads the name of the first rfkill device through a shell command; that output decides
		// isSamsungS5.
		ShellUtils.CommandResult res = ShellUtils.execCommand(new String[]{"cat /sys/class/rfkill/rfkill0/name"}, false);
		// Empty output, for example when the command fails or the file is missing, leaves
		// isSamsungS5 false.
		if (!TextUtils.isEmpty(res.successMsg)) {
			isSamsungS5 = res.successMsg.startsWith("bcm43")
					&& Build.VERSION.SDK_INT == 23
					&& isSamsung;
		}

	}

	private void getDeviceScreen() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Common.DEVICE_SCREEN_WIDTH = dm.widthPixels;
		Common.DEVICE_SCREEN_HEIGHT = dm.heightPixels;
	}


	void initExceptionHandler() {
		mCustomCrashHandler = CustomCrashHandler.getInstance();
	}


	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service ends the whole app rather than letting it run without Bluetooth.
			MyApplication.instance.bleService = null;
			LogUtils.e("onServiceDisconnected");
			AppManager.getAppManager().AppExit(MyApplication.this);
		}

		// 与service成功绑定时回调，从IBinder对象中取得BleService实例
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((BleService.BleBinder) service).getService();

		}
	};

}
