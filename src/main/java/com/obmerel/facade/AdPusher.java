/*
 * Holds a shared, weighted list of push ad sources set through resetConfig. Only kuguo nodes are
 * kept; speedtong, dooziiad and youmi nodes go to preloadPushMessage instead. requestFreshPush
 * hands every kept node to receivePushMessage once per call, and the per-type branches in both
 * helpers have empty bodies. requestPreparedAdNode applies the same weighted round-robin as
 * AdLayout to this list.
 */
package com.obmerel.facade;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class AdPusher {
	
	/**
	 * All state is static, so the configuration is process-wide.
	 */
	private static ArrayList<AD_NODE_EX> mAdNodes = new ArrayList<AD_NODE_EX>();
	
	private static int mRequestIndex = 0;
	private static int MAX_REQUEST_INDEX = 0;
	
	public static void resetConfig(ArrayList<AD_NODE_EX> adNodes) {
		// A null list only zeroes the bound, which makes requestFreshPush return at once while the
		// old nodes stay.
		if (adNodes == null) {
			MAX_REQUEST_INDEX = 0;
		}
		else {
			if (null != mAdNodes) {
				mAdNodes.clear();
			}
			else {
				mAdNodes = new ArrayList<AD_NODE_EX>();
			}
			for (int i = 0; i < adNodes.size(); ++ i) {
				String type = adNodes.get(i).ad_type;
				// Only kuguo nodes enter the rotation; the other recognized types are preloaded
				// and not stored.
				if (type.equalsIgnoreCase("kuguo")) {
					mAdNodes.add(adNodes.get(i));
				}
				else if (type.equalsIgnoreCase("speedtong") || 
						 type.equalsIgnoreCase("dooziiad") ||
						 type.equalsIgnoreCase("youmi")) {
					// ad_param1 and ad_param2 are passed in as id and sec.
					preloadPushMessage(type, adNodes.get(i).ad_param1, adNodes.get(i).ad_param2);
				}
			}
			
			int maxWeight = 0;
			for (int i = 0; i < mAdNodes.size(); ++ i) {
				if (mAdNodes.get(i).ad_weight > maxWeight) {
					maxWeight = mAdNodes.get(i).ad_weight;
				}
			}
			// For example, two kuguo nodes with weights 1 and 3 give a cycle of 6.
			MAX_REQUEST_INDEX = mAdNodes.size() * maxWeight;
			if (MAX_REQUEST_INDEX > 0) {
				Random r = new Random();
				mRequestIndex = r.nextInt(MAX_REQUEST_INDEX);
			}
		}
	}
	
	private static void preloadPushMessage(final String type, final String id, final String sec) {
		if (type.equalsIgnoreCase("speedtong")) {
		}
		else if (type.equalsIgnoreCase("youmi")) {
		}
		else if (type.equalsIgnoreCase("dooziiad")) {
		}
	}
	
	public static void requestFreshPush(Context context) {
		// Delivers nothing when no nodes are kept or the bound is zero. Otherwise each kept node
		// is handled in list order, regardless of weight.
		if (null == mAdNodes || mAdNodes.isEmpty() ||  0 >= MAX_REQUEST_INDEX) {
			return;
		}
		for (int i = 0; i < mAdNodes.size(); ++ i) {
			receivePushMessage(context, mAdNodes.get(i));
		}
	}
	
	private static void receivePushMessage(Context context, AD_NODE_EX adNode) {
		// Nodes with an empty ad_param1 are skipped.
		if (null == adNode || adNode.ad_param1.length() <= 0) {
			return;
		}
		String curType = adNode.ad_type;
		if (curType.equalsIgnoreCase("dooziiad")) {
		}
		else if (curType.equalsIgnoreCase("kuguo")) {
		}
		else if (curType.equalsIgnoreCase("speedtong")) {
		}
	}
	
	// Weighted round-robin: each node is picked as often as its ad_weight per cycle.
	private static AD_NODE_EX requestPreparedAdNode() {
		if ((null == mAdNodes) || 
			(mAdNodes.isEmpty()) ||
			(0 >= MAX_REQUEST_INDEX)) {
			return null;
		}
		
		// Same counter split as AdLayout: the slot is the counter mod the node count, and the pass
		// is the counter divided by it.
		int index = mRequestIndex % mAdNodes.size();
		int times = mRequestIndex / mAdNodes.size();
		
		// Slots whose weight is used up for the current pass are skipped; past MAX_REQUEST_INDEX
		// the counter wraps to 0.
		while (mAdNodes.get(index).ad_weight <= times) {
			if (mRequestIndex > MAX_REQUEST_INDEX) {
				mRequestIndex = 0;
				index = 0;
				times = 0;
			}
			else {
				mRequestIndex ++;
				index = mRequestIndex % mAdNodes.size();
				times = mRequestIndex / mAdNodes.size();
			}
		}
		AD_NODE_EX adNode = mAdNodes.get(index);
		mRequestIndex ++;
		return adNode;
	}
}
