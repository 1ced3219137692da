/*
 * A process-wide table of UTF-8 strings keyed by integer id, filled from a packed binary buffer
 * and read with an empty-string default.
 */
package com.ellaza.android.dynamic.res;

import com.ellaza.android.tools.ByteArrayUtil;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class MString {
	
	private static Hashtable<Integer, CharSequence> ht_string_container = new Hashtable<Integer, CharSequence>();

	/**
	 * The layout is a 2-byte count, then for each entry a 4-byte id, a 2-byte byte length and that
	 * many UTF-8 bytes; id 5 with "abc" takes 4+2+3 = 9 bytes. A length past the buffer end stops
	 * parsing, a zero length stores nothing, and an id seen before keeps its first text.
	 */
	public static void createStringRes(byte[] buffer){
		int tag = 0;
		int id = 0;
		byte[] tmp2Bytes = new byte[2];
		byte[] tmp4Bytes = new byte[4];
		int offset = 0;
		System.arraycopy(buffer, offset, tmp2Bytes, 0, 2);
		offset += 2;	
		int num = ByteArrayUtil.byte2Int(tmp2Bytes);
		for(int i = 0;i<num;i++){
			System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
			offset += 4;
			id = ByteArrayUtil.byte2Int(tmp4Bytes);
			System.arraycopy(buffer, offset, tmp2Bytes, 0, 2);
			offset += 2;
			tag = ByteArrayUtil.byte2Int(tmp2Bytes);
			if(tag > buffer.length - offset){
				return;
			}
			if(tag > 0){
				byte[] strBytes = new byte[tag];
				System.arraycopy(buffer, offset, strBytes, 0, tag);
				offset += tag;
				if(!ht_string_container.containsKey(id)){
					String m_str = "";
					try {
						m_str = new String(strBytes,"utf-8"); 
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ht_string_container.put(id, m_str);
				}
			}
		}
	}
	
	public static CharSequence getString(int id){
		return ht_string_container.containsKey(id)?ht_string_container.get(id):"";
	}

}
