package com.pelmebex.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelmebex.banner.animation.BannerHelper;
import com.pelmebex.banner.tools.HttpPoster;
import com.pelmebex.banner.utils.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;

public class AdReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			final String packageName = intent.getDataString().substring(
					intent.getDataString().indexOf(":") + 1);

			final StringBuffer listPackage = new StringBuffer();
            String appKey = null;
            try {
                String spappkey = "appkey";
                String spkey = "12345678";
                String prefKey = BannerHelper.encryptToString(spappkey, spkey,
                        true);
                SharedPreferences prefs = context.getSharedPreferences(
                        "mango", 0);
                String storedKey = prefs.getString(prefKey, "");
				if (storedKey.equals("")) {
					appKey = "";
				} else {
					appKey = BannerHelper.decryptToString(storedKey, spkey);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			HashSet<String> arrayPackages = (HashSet<String>) BannerHelper
					.readObjectFromFile(context, "installlist");
			final HashSet<String> set;
			if (arrayPackages == null) {
				arrayPackages = new HashSet<String>();
				set = arrayPackages;
			} else {
				set = (HashSet<String>) BannerHelper.readObjectFromFile(
						context, "installlist");
			}

			if (!set.contains(packageName)) {
				set.add(packageName);
			}
			
			Iterator<String> it = set.iterator();
			while(it.hasNext()){
				String temp = it.next();
				listPackage.append(",").append(temp);
			}
			
			String json = BannerHelper.buildAppListJson(context, appKey,
					(listPackage.toString().startsWith(",") ? listPackage
							.toString().substring(1) : listPackage.toString()),
					"3.0A").toString();
			HttpPoster controller = HttpPoster.getInstance();
			HttpPoster.PostTask postTask = new HttpPoster.PostTask();
			postTask.init(context, ApiConfig.getInstallListUrl(), appKey,
					json);
			postTask.setCallback(new HttpPoster.PostCallback() {
				@Override
				public void onResult(boolean ok, String result) {
					if (result != null && ok) {
                        set.clear();
                        BannerHelper.writeObjectToFile(context,
                                "installlist", set);
                    } else {
                        BannerHelper.writeObjectToFile(context,
                                "installlist", set);
                    }

                }
			});
			controller.submit(postTask);
		}
	}

	private boolean compare(String[] list, String value) {
		boolean result = false;
        for (String aList : list) {
            if (value.equals(aList)) {
                result = true;
                break;
            }
        }
		return result;

	}

}
