package com.jalvedex.webview;

import android.content.Context;
import android.util.Base64;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

/**
 * Accepts a received challenge: marks the record accepted (status 1) on the server, which answers
 * with the challenge (cid, rid, msg, type, payload as sendChallenge sent them), and hands it to
 * the game's challenge delegates. The dialog shows while the server answers, and shows the error
 * if it fails.
 */
public final class ChallengeAcceptDialog extends BaseDialog implements PPYSocialQuery.QueryDelegate {

	public ChallengeAcceptDialog(Context context) {
		super(context);
		setTitle(LocalStrings.getString("challenge.accept.title"));
		setButton(BUTTON_NEGATIVE, LocalStrings.getString("close"), null);
	}

	public final void acceptChallenge(int recordId) {
		setMessage(LocalStrings.getString("loading.loading"));
		show();
		SocialManager.getInstance().updateChallengeStatus(recordId, 1, this);
	}

	@Override
	public final void onQueryFailed(PPYSocialQuery query, final String error) {
		ViewUtils.post(new Runnable() {
			@Override
			public final void run() {
				setMessage(StringUtils.isEmpty(error) ? LocalStrings.getString("challenge.accept.failed") : error);
			}
		});
	}

	@Override
	public final void onQueryResponse(PPYSocialQuery query, JSONObject response) {
		final PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
		record.setChallengeDefinitionID(response.optInt("cid"));
		record.setReceiverUserID(response.optInt("rid"));
		record.setMessage(response.optString("msg", null));
		if (response.optInt("type") == 0)
			record.setPayload(response.optString("payload", null));
		else
			record.setPayloadBinary(Base64.decode(response.optString("payload", ""), Base64.DEFAULT));
		ViewUtils.post(new Runnable() {
			@Override
			public final void run() {
				dismiss();
				ChallengeDispatcher.instance().fireChallengeAccepted(record);
			}
		});
	}
}
