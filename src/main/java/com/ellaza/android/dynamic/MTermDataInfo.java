/*
 * Holds one record of three integer arguments, a name, a string array of values and the bEffective
 * flag, plus an optional list of child records built per city. The four-argument setValues fills
 * that list by pairing text segments with city names, and getVector and getCities read it back
 * with empty defaults instead of null. get returns any field as a string by a single numbered
 * index, so callers read arguments, name, flag and values the same way.
 */
package com.ellaza.android.dynamic;

import java.util.Arrays;
import java.util.Vector;

public class MTermDataInfo{
	public String cities;
	public String name = "";
	public int arg1;
	public int arg2;
	public int arg3;
	public String[] values;
	public boolean bEffective = true;
	public Vector<MTermDataInfo> vMTermDataInfo;
	
	public MTermDataInfo(int _arg1,int _arg2,int _arg3,String _name){
		this.arg1 = _arg1;
		this.arg2 = _arg2;
		this.arg3 = _arg3;
		this.name = _name;
	}
	
	public MTermDataInfo(int _arg1,int _arg2,int _arg3,String _name,String[] _value){
		this.arg1 = _arg1;
		this.arg2 = _arg2;
		this.arg3 = _arg3;
		this.name = _name;
		this.values = _value;
	}
	
	public void clean(){
		this.values = null;
	}
	
	public void updateData(int _arg1,int _arg2,int _arg3,String _name){
		this.arg1 = _arg1;
		this.arg2 = _arg2;
		this.arg3 = _arg3;
		this.name = _name;
	}
	
	public void setName(String _name){
		this.name = _name;
	}
	
	public void setArg1(int _arg){
		this.arg1 = _arg;
	}
	
	public int getArg1(){
		return this.arg1;
	}
	
	public void setArg2(int _arg){
		this.arg2 = _arg;
	}
	
	public int getArg2(){
		return this.arg2;
	}
	
	public void setArg3(int _arg){
		this.arg3 = _arg;
	}
	
	public int getArg3(){
		return this.arg3;
	}
	
	public void setValues(String[] arrs){
		this.values = arrs;
	}
	
	/**
	 * split takes a regular expression, so characters such as "." or "|" in expr must be escaped.
	 */
	public void setValues(String str,String expr){
		this.values = str.split(expr);
	}
	
	/**
	 * Segment i pairs with city i, and a segment is skipped when it or its city is empty or when
	 * there are more segments than cities. For str "a,b;c", city "X;Y", expr01 ";" and expr02 ",",
	 * child X holds [a, b] and child Y holds [c], and this.values is left holding the split of the
	 * last accepted segment.
	 */
	public void setValues(String str,String expr01,String expr02,String city){
		String[] strs = str.split(expr01);
		String[] citise = city.split(expr01);
		vMTermDataInfo = new Vector<MTermDataInfo>();
		this.cities = city;
		for(int i = 0;i < strs.length;i++){
			if(i < citise.length&&strs[i]!=null&&!"".equals(strs[i])&&citise[i]!=null && !"".equals(citise[i])){
				this.values = strs[i].split(expr02);
				MTermDataInfo mTermDataInfo = new MTermDataInfo(-1, -1, -1, citise[i]);
				mTermDataInfo.setValues(values);
				vMTermDataInfo.add(mTermDataInfo);
			}
		}
	}
	
	
	public  String[] getValues(){
		return this.values;
	}
	
	/**
	 * An index outside the array throws ArrayIndexOutOfBoundsException, and only a null array
	 * yields null.
	 */
	public String getValueAt(int location){
		return this.values!=null?this.values[location]:null;
	}
	
	public  int getLength(){
		return this.values == null?0:this.values.length;
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * Slots 0 to 5 map to the fields. From 6 on, the index reads values shifted by six, so get(7)
	 * returns values[1], and an index past the end or below zero gives null.
	 */
	public String get(int location){
		String s ;
		switch (location) {
		case 0:
			s = String.valueOf(this.arg1);
			break; 
		case 1:
			s = String.valueOf(this.arg2);
			break; 
		case 2:
			s = String.valueOf(this.arg3);
			break; 
		case 3:
			s = this.name;
			break; 
		case 4:
			s = String.valueOf(bEffective);
			break; 
		case 5:
			s = this.values != null ? Arrays.toString(this.values) : null;
			break; 
		default:
			if (this.values != null) {
				int index = location - 6;
				if(index >=0 && index < this.values.length){
					s = this.values[location-6];
				}else{
					s = null;
				}
			}else{
				s = null;
			}
			break;
		}
		return s;
	}
	
	
	public Vector<MTermDataInfo> getVector(){
		if(vMTermDataInfo == null){
			this.vMTermDataInfo = new Vector<MTermDataInfo>();
		}
		return vMTermDataInfo;
	}
	
	public String getCities(){
		if(cities == null){
			cities = "";
		}
		return cities;
	}
	
	
}
