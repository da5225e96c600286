/*
 * A process-wide singleton that fans a challenge-accepted record out to every registered delegate.
 * All three methods lock the same instance, so registration changes from another thread never run
 * during a fan-out.
 */
package com.jalvedex.webview;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;

import java.util.ArrayList;

public final class ChallengeDispatcher {
	private static ChallengeDispatcher instance = new ChallengeDispatcher();
	private ArrayList<PPYSocialChallengeService.Delegate> delegates;

	private ChallengeDispatcher() {
		this.delegates = new ArrayList();
	}

	public static ChallengeDispatcher instance() {
		return instance;
	}

	public final synchronized void addDelegate(PPYSocialChallengeService.Delegate delegate) {
		// Null and duplicate delegates are dropped, so each delegate is called once per event.
		if ((delegate != null) && (!(this.delegates.contains(delegate))))
			this.delegates.add(delegate);
	}

	public final synchronized void fireChallengeAccepted(PPYSocialChallengeRecord record) {
		for (int i = 0; i < this.delegates.size(); ++i) {
			PPYSocialChallengeService.Delegate delegate = this.delegates.get(i);
			// A delegate that throws is logged and skipped, and the remaining delegates still get
			// the record.
			try {
				delegate.onChallengeAccepted(record);
			} catch (Exception e) {
				Codec.Logger.w(e, "Failed to invoke onChallengeAccepted of " + delegate);
			}
		}
	}

	public final synchronized void removeDelegate(PPYSocialChallengeService.Delegate delegate) {
		this.delegates.remove(delegate);
	}
}
