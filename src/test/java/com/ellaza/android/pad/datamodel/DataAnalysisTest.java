/*
 * Checks DataAnalysis.getREQ_POI_LIST2, which parses a pipe-separated search reply. The reply
 * holds a |$#| marker, a state, a total, two numbers, ten header names, and then ten fields per
 * record. The reply helper builds that shape. Coordinates are passed through getEncryptNum so the
 * parser's decoding can be compared with the plain values.
 */
package com.ellaza.android.pad.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.widget.lazyloading.DataResult;

public class DataAnalysisTest {

	private static String reply(String state, String total, String... records) {
		StringBuilder sb = new StringBuilder("|$#|" + state + "|" + total + "|0|10|n|t|a|p|d|c|l|s|dir|cent");
		for (String r : records) {
			sb.append('|').append(r);
		}
		return sb.toString();
	}

	@Test
	public void searchReplyBecomesPoisWithDecodedCoordinates() {
		String lonlat = DataAnalysis.getEncryptNum(11639750) + "," + DataAnalysis.getEncryptNum(3990850);
		DataResult<POIObject> r = DataAnalysis.getREQ_POI_LIST2(reply("2", "180",
				"天安门|景点|东长安街|010-1|d|" + lonlat + "|search/?tp=1&ct=北京市&q=x|350|东|4.5",
				"王府井|商场|王府井大街||d|" + lonlat + "|search/?tp=3&ct=北京市|0||"));
		assertEquals(2, r.values.size());
		POIObject first = r.values.get(0);
		assertEquals(11639750, first.getLon());
		assertEquals(3990850, first.getLat());
		// a link with tp=1 names a chain; the region comes from its ct parameter
		assertEquals("天安门 (全部分店)", first.getName());
		assertEquals("北京市", first.getRegionName());
		assertEquals(350, first.getDis());
		// a missing comment score reads as -1, the total is capped at 150
		assertEquals(-1f, r.values.get(1).getCommentCent(), 0f);
		// The reply's total of 180 is above the cap, so 150 is kept.
		assertEquals(150, r.maxItems);
	}

	@Test
	public void replyWithoutMarkerOrRecordsGivesNothing() {
		// State 0 with no records, and a reply with a swapped marker, both give null rather than
		// an empty result.
		assertNull(DataAnalysis.getREQ_POI_LIST2(reply("0", "0")));
		assertNull(DataAnalysis.getREQ_POI_LIST2(reply("2", "2").replace("$#", "#$")));
	}
}
