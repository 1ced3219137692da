/*
 * Builds a byte buffer of per-view parameters, then applies it to views found in a target. The
 * write methods append raw bytes, 1-, 2- or 4-byte integers and encoded strings to one lazily
 * created stream. setParams or updateParams then parses that stream as a count followed by entries
 * of view id, size and parameter bytes, and hands each entry to ParamsManager. Parsing closes and
 * drops the stream, so each buffer is applied once and later writes start a new one.
 */
package com.ellaza.android.dynamic;

import android.graphics.Color;
import android.view.View;

import com.ellaza.android.dynamic.widget.ParamsManager;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MViewParams{
	
	private ByteArrayOutputStream mBaos = null;
	
	public void write(MViewParams mViewParams){
		try {
			if(mViewParams!=null&&mViewParams.getBytes()!=null){
				write(mViewParams.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void write(byte[] buffer){
		if(mBaos==null){
			mBaos = new ByteArrayOutputStream();
		}
		try {
			mBaos.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeInt2Bytes(int value){
		if(mBaos==null){
			mBaos = new ByteArrayOutputStream();
		}
		try {
			mBaos.write(ByteArrayUtil.to2bytes(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the whole buffer just to measure it, so the cost grows with its size.
	 */
	public int getLength(){
		return mBaos!=null?mBaos.toByteArray().length:0;
	}
	
	public byte[] getBytes(){
		return mBaos!=null?mBaos.toByteArray():null;
	}
	
	public void writeInt4Bytes(int value){
		if(mBaos==null){
			mBaos = new ByteArrayOutputStream();
		}
		try {
			mBaos.write(ByteArrayUtil.to4bytes(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the low eight bits of value are kept.
	 */
	public void writeInt1Bytes(int value){
		if(mBaos==null){
			mBaos = new ByteArrayOutputStream();
		}
		mBaos.write((byte)value);
	}
	
	
	/**
	 * No length is written, so a reader must get the byte count another way, for example from
	 * getLength(word, encode).
	 */
	public void writeWordToBytes(String word,String encode){
		if(mBaos==null){
			mBaos = new ByteArrayOutputStream();
		}
		try { 
			byte[] wordBytes = word.getBytes(encode); 
			mBaos.write(wordBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The 4-byte prefix counts encoded bytes, not characters: "é" in UTF-8 writes a length of 2.
	 */
	public void writeWBytesAndLength(String word,String encode){
		if(mBaos==null){
			mBaos = new ByteArrayOutputStream();
		}
		try { 
			byte[] wordBytes = word.getBytes(encode);
			mBaos.write(ByteArrayUtil.to4bytes(wordBytes.length));
			mBaos.write(wordBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getLength(String word,String encode){
		int length;
		try { 
			byte[] wordBytes = word.getBytes(encode);
			length = wordBytes.length;
		} catch (Exception e) {
			length = 0;
			e.printStackTrace();
		}
		return length ;
	}
	
	public void updateParams(MActivityInterface target){
		performParams(target, 1);
	}
	
	public void setParams(MActivityInterface target){
		performParams(target, 0);
	}
	
	/**
	 * flag 0 sets parameters and any other value updates them. The layout is a 2-byte count, then
	 * for each entry one ignored byte, a 4-byte view id, a 4-byte size and size bytes. One entry
	 * with 3 parameter bytes takes 2+1+4+4+3 = 14 bytes. A size beyond the remaining bytes stops
	 * the loop, and a truncated buffer throws and is caught; entries already applied stay applied.
	 */
	private void performParams(MActivityInterface target, int flag){

		if(mBaos!=null){
			try {
				byte[] buffer = mBaos.toByteArray();

				int offset = 0;

				byte[] tmp2Bytes = new byte[2];
				System.arraycopy(buffer, offset, tmp2Bytes, 0, 2);
				offset+=2;

				int num = ByteArrayUtil.byte2Int(tmp2Bytes);
				for(int index = 0;index<num;index++){
					// skip one byte before each entry's view id
					offset++;
					byte[] tmp4Bytes = new byte[4];
					System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
					offset+=4;
					int id = ByteArrayUtil.byte2Int(tmp4Bytes);
					View view = target.findViewById(id);

					System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
					offset+=4;

					int paramsSize = ByteArrayUtil.byte2Int(tmp4Bytes);
					if(paramsSize < 0 || paramsSize > buffer.length - offset){
						break;
					}
					byte[] paramsBytes = new byte[paramsSize];
					System.arraycopy(buffer, offset, paramsBytes, 0, paramsSize);
					offset+=paramsSize;

					// Entries whose id matches no view are still consumed, so the offset stays
					// aligned for the next entry.
					if(view!=null){
						if( flag == 0 ){
							ParamsManager.setParams(target.getContext(), view, paramsBytes);
						}else{
							ParamsManager.updateParams(target.getContext(), view, paramsBytes);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					mBaos.close();
					mBaos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int parseColor(String color){
		return Color.parseColor(color);
	}
	
	public void recycle(){
		if(mBaos!=null){
			try {
				mBaos.close();
				mBaos = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
