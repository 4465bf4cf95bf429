package com.velsaza.nydzy_m.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

/**
 * 单次定位（考勤用），用系统定位服务，结果按百度坐标（BD-09）填入 BDLocation。
 */
public class BaiduLBSUtil {

    /** 百度定位结果码：GPS、网络定位成功，定位失败 */
    public static final int TYPE_GPS = 61;
    public static final int TYPE_NETWORK = 161;
    public static final int TYPE_FAILED = 62;

    private static BaiduLBSUtil instance;

    private final Context context;
    private OnResultListener onResultListener;
    private LocationManager locationManager;
    private LocationListener listener;

    public interface OnResultListener {
        void resultLocation(BDLocation location);
    }

    private BaiduLBSUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BaiduLBSUtil getInstance(Context context, OnResultListener listener) {
        BaiduLBSUtil util = getInstance(context);
        util.onResultListener = listener;
        return util;
    }

    public static synchronized BaiduLBSUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BaiduLBSUtil(context);
        }
        return instance;
    }

    /** 开始定位，第一个结果（或失败）交给监听 */
    @SuppressLint("MissingPermission")
    public void start() {
        stop();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (provider == null) {
            deliver(null);
            return;
        }
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last);
                return;
            }
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stop() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
    }

    private void deliver(Location location) {
        BDLocation result = new BDLocation();
        if (location == null) {
            result.setLocType(TYPE_FAILED);
        } else {
            double[] bd = GPSUtil.gps84_To_bd09(location.getLatitude(), location.getLongitude());
            result.setLatitude(bd[0]);
            result.setLongitude(bd[1]);
            result.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK);
            Address address = LocationUtils.getAddress(context, location.getLatitude(), location.getLongitude());
            if (address != null) {
                result.setCountry(address.getCountryName());
                result.setProvince(address.getAdminArea());
                result.setCity(address.getLocality());
                result.setDistrict(address.getSubLocality());
                result.setStreet(address.getThoroughfare());
            }
        }
        if (onResultListener != null) {
            onResultListener.resultLocation(result);
        }
    }
}
