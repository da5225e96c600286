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
			final String value = intent.getDataString().substring(
					intent.getDataString().indexOf(":") + 1);

			final StringBuffer listPackage = new StringBuffer();
            String paramappKey = null;
            try {
                String spappkey = "appkey";
                String spkey = "12345678";
                String str = BannerHelper.encryptToString(spappkey, spkey,
                        true);
                SharedPreferences taglist = context.getSharedPreferences(
                        "mango", 0);
                String value2 = taglist.getString(str, "");
				if (value2.equals("")) {
					paramappKey = "";
				} else {
					paramappKey = BannerHelper.decryptToString(value2, spkey);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			final String appKey = paramappKey;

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

			if (!set.contains(value)) {
				set.add(value);
			}
			
			Iterator<String> it = set.iterator();
			while(it.hasNext()){
				String temp = it.next();
				listPackage.append(",").append(temp);
			}
			
			String jsonReturn = BannerHelper.buildAppListJson(context, appKey,
					(listPackage.toString().startsWith(",") ? listPackage
							.toString().substring(1) : listPackage.toString()),
					"3.0A").toString();
			HttpPoster controller = HttpPoster.getInstance();
			HttpPoster.PostTask postTask = new HttpPoster.PostTask();
			postTask.init(context, ApiConfig.getInstallListUrl(), appKey,
					jsonReturn);
			postTask.setCallback(new HttpPoster.PostCallback() {
				@Override
				public void onResult(boolean ok, String jsonReturn) {
					if (jsonReturn != null && ok) {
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
