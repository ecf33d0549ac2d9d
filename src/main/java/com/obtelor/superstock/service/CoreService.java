/*
 * Service that does one job per start: onStartCommand copies the newest last-known location into
 * the shared-preference keys through ActivityGlobal, then stops itself. It refuses binding, and
 * START_NOT_STICKY means it is not restarted after being killed.
 */
package com.obtelor.superstock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import java.util.List;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.Logger;

/**
 * 读取最近一次定位，把经纬度存到 Longitude_string / Latitude_string（登录、注册时上传）。
 */
public class CoreService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		saveLastLocation();
		// stopSelf(startId) stops the service only if no later start request has arrived since
		// this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * 取所有可用定位源中最新的一次定位；没有定位源、没有权限或没有定位时不写入。
	 */
	private void saveLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		Location best = null;
		try {
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				Location location = lm.getLastKnownLocation(provider);
				// Keeps the fix with the largest getTime(), e.g. a GPS fix at 1000 and a network
				// fix at 1500 yields the network fix.
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			// getLastKnownLocation throws SecurityException without location permission; the
			// method then writes nothing, so any previously stored coordinates stay.
			Logger.e(e);
			return;
		}
		if (best != null) {
			ActivityGlobal.setSpString("Longitude_string", String.valueOf(best.getLongitude()));
			ActivityGlobal.setSpString("Latitude_string", String.valueOf(best.getLatitude()));
		}
	}
}
