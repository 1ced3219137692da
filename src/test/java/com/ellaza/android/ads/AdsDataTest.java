/*
 * Checks that MAdDataManager, the singleton for the application context, turns the stub server's
 * keyword-ad reply into MAdObject entries and view settings. The refresh helper starts the server
 * and registers a listener that reports the view as visible and keyword-typed. It then sets the
 * keyword, asks for a refresh and pumps the main looper until the listener's finish callback has
 * fired.
 */
package com.ellaza.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Keyword ads from the ad server, with the settings sent in front of them. */
@RunWith(RobolectricTestRunner.class)
public class AdsDataTest {
	/**
	 * Counts finishFreshData calls. The polling loop in refresh stops once it is non-zero, and the
	 * no-ads test expects exactly one.
	 */
	private int fresh;

	private MAdDataManager refresh(String keyWord) throws Exception {
		StubServer.start();
		MAdDataManager m = MAdDataManager.getInstance(RuntimeEnvironment.getApplication());
		m.addListener(new MAdDataListener() {
			public void finishFreshData() {
				fresh++;
			}

			public void startFreshData() {
			}

			public boolean isAdViewVisible() {
				return true;
			}

			public void stopAnimation() {
			}

			public boolean isKeyType() {
				return true;
			}

			public int getWindowVisibility() {
				return View.VISIBLE;
			}
		});
		m.setKeyWord(keyWord);
		m.refreshAd(false);
		// Waits at most 200 rounds of 50 ms, about 10 seconds. Each round idles the paused main
		// looper so callbacks posted to it can run. If the refresh never finishes, the loop just
		// ends and the assertions fail.
		for (int i = 0; i < 200 && fresh == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return m;
	}

	@Test
	public void keywordAdsAndTheirSettingsAreParsed() throws Exception {
		MAdDataManager m = refresh("酒店");
		Vector<MAdObject> ads = m.getMAdmobs(true);
		assertEquals(1, ads.size());
		MAdObject ad = ads.get(0);
		assertEquals("城南宾馆 今日特价房", ad.getName());
		assertEquals(6000, ad.getTime());
		assertEquals(1200, ad.getDis());
		assertEquals("http://ads.example/ad/page/2", ad.getUrl());
		assertEquals(24, ad.getIcon().getWidth());
		assertEquals(16, m.getFontSize());
		assertEquals(40, m.getAdHeight());
		assertEquals(0xFF202020, m.getFontColor());
		assertNotNull(m.getBackGroundImg(true));
	}

	/** The server's failure byte for a keyword with no ads still ends the refresh. */
	@Test
	public void aKeywordWithNoAdsEndsTheRefresh() throws Exception {
		refresh("无此词");
		assertEquals(1, fresh);
	}
}
