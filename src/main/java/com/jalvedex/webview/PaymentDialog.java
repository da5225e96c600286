package com.jalvedex.webview;

import android.content.Context;
import android.content.DialogInterface;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

/**
 * Asks the player to pay for an item: its name, description and price in papayas. Paying sends
 * the "w_payment" query; its outcome is told in a toast.
 */
public final class PaymentDialog extends BaseDialog implements DialogInterface.OnClickListener, PPYSocialQuery.QueryDelegate {
	private PPYPayment payment;

	public PaymentDialog(Context context, PPYPayment payment) {
		super(context);
		this.payment = payment;
		setTitle(payment.getName());
		String description = payment.getDescription();
		setMessage((StringUtils.isEmpty(description) ? "" : description + "\n") + payment.getPapayas() + " " + LocalStrings.getString("payment.papayas"));
		setButton(BUTTON_POSITIVE, LocalStrings.getString("payment.pay"), this);
		setButton(BUTTON_NEGATIVE, LocalStrings.getString("button.cancel"), null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			PPYSocialQuery query = new PPYSocialQuery("w_payment", this);
			query.put("name", this.payment.getName()).put("description", this.payment.getDescription()).put("papayas", this.payment.getPapayas());
			SocialManager.getInstance().submitQuery(query);
		}
	}

	@Override
	public final void onQueryFailed(PPYSocialQuery query, String error) {
		final String text = StringUtils.isEmpty(error) ? LocalStrings.getString("payment.failed") : error;
		ViewUtils.post(new Runnable() {
			@Override
			public final void run() {
				ViewUtils.toast(text, false);
			}
		});
	}

	@Override
	public final void onQueryResponse(PPYSocialQuery query, JSONObject response) {
		ViewUtils.post(new Runnable() {
			@Override
			public final void run() {
				ViewUtils.toast(LocalStrings.getString("payment.done"), false);
			}
		});
	}
}
