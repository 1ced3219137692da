package tmp14;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.ellaza.android.maps.MapTile;
import com.ellaza.android.pad.mapbarmap.*;
import com.ellaza.android.pad.map.sms.ShadowTargetSdkContextImpl;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = ShadowTargetSdkContextImpl.class)
public class Probe14Test {
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
	@Test
	public void probe() throws Exception {
		for (int zoom : new int[]{1, 10}) {
			if (zoom == 10) PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("MAP_CONFIGS_LAT", 39910000).putInt("MAP_CONFIGS_LON", 116400000).putInt("MAP_CONFIGS_ZOOM", 10).commit();
			stubs.StubServer.start();
			MapViewActivity a = StartAppProbe.launch();
			for (int i = 0; i < 40; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
			Object map = a.findViewById(R.id.map);
			Object r = field(map, "renderer");
			java.util.Vector v = (java.util.Vector) field(r, "visibleTiles");
			StringBuilder sb = new StringBuilder("PROBE zoom=" + zoom + " vis=" + v.size());
			for (Object o : v) { MapTile t = (MapTile) o; sb.append(" [" + t.key + "," + t.zm + "," + (t.bmp != null) + "]"); }
			System.out.println(sb);
			android.view.View d = a.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			d.draw(new Canvas(bmp));
			FileOutputStream out = new FileOutputStream("/tmp/mva14/probe" + zoom + ".png");
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out); out.close();
		}
	}
}
