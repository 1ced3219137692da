package com.ellaza.android.pad.rsfmanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.android.maps.vector.DataFile;
import com.ellaza.android.maps.vector.VectorTile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Offline data: the server's list of .mvf files, and a download that resumes a partial file. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {
	// DownloadThread writes to this folder only
	private final File folder = new File("/sdcard/mapbar/local/china/");
	private File part;
	private File done;

	@After
	public void tearDown() {
		if (part != null) {
			part.delete();
			done.delete();
		}
	}

	@Test
	public void listedFileDownloadsResumingAfterAnInterruption() throws Exception {
		StubServer.start();
		RsfManager.destory();
		RsfManager.loadDataFromServer(RuntimeEnvironment.getApplication(), false);
		for (int i = 0; i < 200 && RsfManager.mServerDataLoading; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, RsfManager.getServerDatas().size());
		RsfObject obj = null;
		for (RsfObject o : RsfManager.getServerDatas()) {
			if (o.getFileName().equals("beijing.mvf")) {
				obj = o;
			}
		}
		byte[] data = Files.readAllBytes(new File(StubServer.DATA, "mvf/beijing.mvf").toPath());
		assertEquals("北京", obj.getTitle());
		assertEquals(data.length, obj.getFileSize());
		assertEquals(21, obj.getVersion());
		assertEquals(21, obj.getFileCode());
		assertEquals("http://datamobile.example/map/mvf/beijing.mvf", obj.getDownloadUrl());

		// an earlier download was cut off after 200 bytes
		folder.mkdirs();
		part = new File(folder, obj.getDownloadFileName());
		done = new File(folder, obj.getFileName());
		FileOutputStream out = new FileOutputStream(part);
		out.write(data, 0, 200);
		out.close();
		DownloadThread thread = new DownloadThread(obj);
		obj.setThread(thread);
		thread.start();
		thread.join(30000);

		assertFalse(part.exists());
		assertArrayEquals(data, Files.readAllBytes(done.toPath()));
		assertEquals(3, obj.getFlag());
		RsfObject local = RsfManager.getInfo(done);
		assertEquals("北京", local.getTitle());
		assertEquals(21, local.getLocalVersion());
		// the map reads its tiles: Tian'anmen's tile at zoom level 1
		DataFile set = new DataFile();
		assertTrue(set.load(done));
		assertTrue(VectorTile.isValidData(set.fetch(1, 3990, 11639, true)));
	}
}
