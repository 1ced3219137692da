/*
 * Loads the server's list of offline files through RsfManager and checks the fields parsed for
 * each file. The loop runs the main looper every 50 ms, for up to 10 s, while the
 * mServerDataLoading flag stays set. It expects exactly two entries: Shanghai first, then Beijing.
 */
package com.ellaza.android.pad.rsfmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The server's list of offline data files as RsfManager reads it. (The download of one, resumed
 * after an interruption, runs through the data screen in RsfManageTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

	@Test
	public void serverListDescribesEachFileFromItsHeader() throws Exception {
		StubServer.start();
		// Called first so the list is read anew from the server.
		RsfManager.destory();
		RsfManager.loadDataFromServer(RuntimeEnvironment.getApplication(), false);
		for (int i = 0; i < 200 && RsfManager.mServerDataLoading; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, RsfManager.getServerDatas().size());
		RsfObject obj = RsfManager.getServerDatas().get(0);
		assertEquals("上海", obj.getTitle());
		assertEquals("shanghai.mvf", obj.getFileName());
		// The size must equal the length of the data file on disk.
		assertEquals(new File(StubServer.DATA, "mvf/shanghai.mvf").length(), obj.getFileSize());
		// Version and file code are both 20 for this file.
		assertEquals(20, obj.getVersion());
		assertEquals(20, obj.getFileCode());
		assertEquals("http://datamobile.example/map/mvf/shanghai.mvf", obj.getDownloadUrl());
		assertEquals("北京", RsfManager.getServerDatas().get(1).getTitle());
		assertEquals(21, RsfManager.getServerDatas().get(1).getVersion());
	}
}
