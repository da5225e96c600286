/*
 * Fetches a list of recommended apps from a remote config URL and keeps those whose package is not
 * installed. It then shows one, chosen at random, in a CCommonDlg over the current activity.
 * Accepting opens that node's link with a browsable ACTION_VIEW intent. The parsed nodes live in
 * the static mRecNodes list, which the dialog's click handler reads later by index.
 */
package com.obmerel.facade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CInitItems {

	protected static final String TAG = "CInitItems";

	/**
	 * Rebuilt on each successful response. It stays unchanged when the body cannot be decoded or
	 * lacks the node array, because clear runs only after parsing reaches it.
	 */
	static ArrayList<RECOMMAND_NODE> mRecNodes = new ArrayList<RECOMMAND_NODE>();

	public static void updateRecommandList() {
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("iprefix", CMainApp.getIMSIPrefix());
		ihr.addFixedParam("ipackage", CPluginManager.getInstance()
				.getMainContext().getPackageName());
		ihr.addFixedParam("iversion", "" + CMainApp.getVersionCode());
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(CMainApp.RCU_RECOMMAND), "", IHttpService.IHttpRequest.METHOD_GET, new IHttpService.IHttpRequestEvent() {

			@Override
			public void onHttpRequestSucc(String resp) {
				try {
					// The body is URL-decoded as GBK and passed through CUtility.fromHex before
					// JSON parsing; a failure anywhere in this chain lands in the catch below.
					String content = CUtility.fromHex(URLDecoder.decode(resp, "gbk"));
					MyLog.i(TAG, "Got resp from RCU_RECOMMAND succ, content: "
							+ content);

					JSONObject jsonObj = new JSONObject(content);
					JSONArray jsonAdNodes = jsonObj.getJSONArray("recommand_nodes");
					mRecNodes.clear();
					if (jsonAdNodes != null) {
						for (int i=0;i<jsonAdNodes.length();i++) {
							JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
							RECOMMAND_NODE adNode = new RECOMMAND_NODE();
							adNode.rn_package = tmpJsonObj.optString("rn_package","");
							adNode.rn_tips = tmpJsonObj.optString("rn_tips","");
							adNode.rn_link = tmpJsonObj.optString("rn_link","");
							adNode.rn_icon = tmpJsonObj.optString("rn_icon","");
							// Missing fields default to an empty string and are URL-decoded only
							// when non-empty.
							if (adNode.rn_package.length() > 0)
								adNode.rn_package = URLDecoder.decode(adNode.rn_package, "gbk");
							if (adNode.rn_tips.length() > 0)
								adNode.rn_tips = URLDecoder.decode(adNode.rn_tips, "gbk");
							if (adNode.rn_link.length() > 0)
								adNode.rn_link = URLDecoder.decode(adNode.rn_link, "gbk");
							if (adNode.rn_icon.length() > 0)
								adNode.rn_icon = URLDecoder.decode(adNode.rn_icon, "gbk");
							mRecNodes.add(adNode);
						}
					}
					
					// drop recommendations for packages that are already installed
					for (int i=0;i<mRecNodes.size();) {
						// The index advances only when nothing is removed, so adjacent installed
						// entries are all caught: with [A installed, B installed, C], A is removed
						// at 0, then B at 0, and C stays.
						if (isPackageInstalled(mRecNodes.get(i).rn_package))
							mRecNodes.remove(i);
						else
							i++;
					}
						
					
					if (mRecNodes.size() > 0) {
						final Activity curAct = (Activity)CMainApp.getCurActivity();
						if (null == curAct)
							return;
						// Picks one remaining node uniformly; with three nodes nextInt(3) yields
						// 0, 1 or 2.
						final int rnIndex = new Random().nextInt(mRecNodes.size());
						final CCommonDlg dlg = new CCommonDlg(curAct, true, true);
						dlg.setMessage(mRecNodes.get(rnIndex).rn_tips);
						// Replaces the constructor's OK button. The intent start goes through a
						// Handler created here, so it runs on a later pass of this thread's
						// message loop, after dlg.hide has run.
						dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								new Handler() {

									@Override
									public void handleMessage(Message msg) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setData(Uri.parse(mRecNodes.get(rnIndex).rn_link));
										curAct.startActivity(intent);
									}
									
								}.sendEmptyMessage(0);
								dlg.hide();
							}
						});
						// Drops the constructor's CANCEL listener. With setCancelable(false), the
						// two buttons are the only ways to close the dialog.
						dlg.setNegativeButton(android.R.string.no, null);
						dlg.setCancelable(false);
						dlg.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpRequestFail(int errorCode) {
				MyLog.i(TAG,"Got resp from RCU_RECOMMAND failed");
			}
		});
	}

	/**
	 * Scans every installed package for a case-insensitive name match and returns false when none
	 * matches. Each call queries the package manager afresh, so filtering N nodes fetches the list
	 * N times.
	 */
	static boolean isPackageInstalled(String packageName) {
		boolean bRet = false;
		Context context = CPluginManager.getInstance().getMainContext();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int j = 0; j < packages.size(); j++)
		{
		  if (packages.get(j).packageName
		    .equalsIgnoreCase(packageName))
		  {
			bRet = true;
		    break;
		  }
		}
		return bRet;
	}
}
