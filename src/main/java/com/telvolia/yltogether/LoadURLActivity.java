/*
 * Hybrid activity that opens the page named by the TOURL intent extra and keeps a continuous
 * location fix in the background. The location client is built by initLocation before
 * startLocation and torn down in onDestroy; each update either refreshes gpsInfo or clears it to
 * null on failure. On resume, a stored refresh flag reloads the page once, and the back key is
 * routed to the page's own Back_Click script while history exists.
 */
package com.telvolia.yltogether;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.telvolia.mcsappframework.entity.GPSInfo;
import com.telvolia.mcsappframework.hybrid.HyBridActivity;
import com.telvolia.mcsappframework.utils.ActivityUtils;
import com.telvolia.mcsappframework.utils.MessageTools;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;

public class LoadURLActivity extends HyBridActivity
{

    SharePreferenceUtil util;
    private  AMapLocationClient mlocationClient;
    private GPSInfo gpsInfo=new GPSInfo();
    private AMapLocationClientOption mLocationOption = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String TOURL = this.getIntent().getStringExtra("TOURL");
        // TOURL comes straight from the launching intent and is passed to HyBridActivity.loadUrl
        // unchanged.
        super.loadUrl(TOURL);
        util = SharePreferenceUtil.getInstance();
        ActivityUtils.getInstance().addActivity(LoadURLActivity.this);
        // initLocation must run first because it creates mlocationClient, which startLocation
        // uses.
        initLocation();
        mlocationClient.startLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationOption = getDefaultOption();
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mlocationClient.setLocationListener(mapLocationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        // With single-shot mode off, the client reports every 20000 ms, that is every 20 seconds,
        // until stopped.
        mOption.setInterval(20000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This setter is static, so the protocol applies to location clients globally, not only to
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }
    @Override
    public void onResume()
    {

        super.onResume();
        boolean flag = util.getBooleanValue(SharePreferenceUtil.PREFERENCES_REFRESH, false);
        if (flag)
        {
            appView.reload();
            // The flag is removed after the reload so the page reloads only once per request.
            util.remove(SharePreferenceUtil.PREFERENCES_REFRESH);
        }
    }

    AMapLocationListener mapLocationListener=new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if(aMapLocation!=null)
            {
                // An error code of 0 means success. Any other code, or a null update, clears
                // gpsInfo, so after a failure gpsInfo stays null until the next good fix recreates
                // it.
                if(aMapLocation.getErrorCode()==0)
                {
                    if(gpsInfo==null) gpsInfo=new GPSInfo();
                    gpsInfo.setLat(aMapLocation.getLatitude());
                    gpsInfo.setLng(aMapLocation.getLongitude());
                    gpsInfo.setAddress(aMapLocation.getAddress());
                    Log.e("GPS",new Gson().toJson(gpsInfo));
                }
                else
                {
                    gpsInfo = null;
                }
            }
            else
            {
                gpsInfo = null;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops updates and releases the client before the base class tears down.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the page has history, going back is handed to the page's Back_Click function
        // instead of goBack; otherwise ShowFinishMessage shows the exit confirmation text.
        if (appView.canGoBack()) {
            appView.loadUrl("javascript:Back_Click()");
        } else {
            MessageTools.ShowFinishMessage(LoadURLActivity.this, "请确认是否退出");
        }

    }

}
