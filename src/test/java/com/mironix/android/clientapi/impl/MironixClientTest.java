package com.mironix.android.clientapi.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixClient;
import com.mironix.android.clientapi.MironixStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.mironix.UpdateCheckServer;

@RunWith(RobolectricTestRunner.class)
public class MironixClientTest {
	@Test
	public void paymentResultIsReadOnlyForItsRequestAndResultCodes() {
		Intent data = new Intent().putExtra("result", "done").putExtra("resultList",
				new String[] { "g-1", "SUCCESS", "0", "", "2", "4.99", "EUR", "DE", "491701234" });
		IMironixResult r = MironixCommonData.buildActivityResult(MironixClient.REQUEST_CODE, 90, data);
		assertEquals("g-1", r.getGuid());
		assertEquals(MironixStatus.SUCCESS, r.getStatus());
		assertEquals(2, r.getErrorDetail());
		assertEquals(4.99, r.getAmount(), 0.0001);
		assertEquals("EUR", r.getCurrency());
		assertEquals("DE", r.getCountry());
		assertEquals("491701234", r.getMsisdn());

		data.putExtra("resultList", new String[] { "g-2", "FAILED", "17", "card declined", "", "", "", "", "" });
		r = MironixCommonData.buildActivityResult(MironixClient.REQUEST_CODE, 90, data);
		assertEquals(MironixStatus.ERROR, r.getStatus());
		assertEquals(17, r.getErrorCode());
		assertEquals("card declined", r.getErrorMessage());

		assertEquals(MironixStatus.ERROR, MironixCommonData.buildActivityResult(MironixClient.REQUEST_CODE, 0, null).getStatus());
		assertEquals(MironixStatus.ERROR, MironixCommonData.buildActivityResult(124, 90, data).getStatus());
	}

	private static FileManager fileManager(UpdateCheckServer server) {
		MironixClient client = new MironixClient();
		client.putTransactionData(MironixCommonData.CommonParamName.RUNNING_TYPE, "LIVE");
		client.putTransactionData(MironixCommonData.CommonParamName.WEB_ADDRESS, server.getUrl());
		return new FileManager(client);
	}

	@Test
	public void downloadFollowsTheUpdateCheckAnswer() throws Exception {
		byte[] apk = "PK\3\4 payment app".getBytes("UTF-8");
		UpdateCheckServer server = new UpdateCheckServer(apk);
		try {
			FileManager fm = fileManager(server);
			assertTrue(fm.getErrorMessage(), fm.startDownload("MironixAndroid.apk"));
			File saved = new File(Environment.getExternalStorageDirectory(), fm.getFileName());
			assertTrue(fm.getFileName(), fm.getFileName().endsWith("_MopayAndroid_1.0.apk"));
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		} finally {
			server.stop();
		}

		server = new UpdateCheckServer(null);
		try {
			FileManager fm = fileManager(server);
			assertFalse(fm.startDownload("MironixAndroid.apk"));
			assertNotNull(fm.getErrorMessage());
		} finally {
			server.stop();
		}
	}

	@Test
	public void downloadWithoutRunningTypeAndAgainWithoutUpdate() throws Exception {
		UpdateCheckServer server = new UpdateCheckServer("PK\3\4 payment app".getBytes("UTF-8"));
		UpdateCheckServer none = new UpdateCheckServer(null);
		try {
			MironixClient client = new MironixClient();
			client.putTransactionData(MironixCommonData.CommonParamName.WEB_ADDRESS, server.getUrl());
			FileManager fm = new FileManager(client);
			assertTrue(fm.getErrorMessage(), fm.startDownload("MironixAndroid.apk"));

			// the same manager again, now with no update offered: no earlier package is fetched
			client.putTransactionData(MironixCommonData.CommonParamName.WEB_ADDRESS, none.getUrl());
			assertFalse(fm.startDownload("MironixAndroid.apk"));
		} finally {
			server.stop();
			none.stop();
		}
	}
}
