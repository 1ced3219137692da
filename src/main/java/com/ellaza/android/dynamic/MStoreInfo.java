/*
 * Per-page store keyed by an app id and an activity id. It holds result rows, a POI row list, raw
 * byte buffers, selection term data, an integer mark table, back and destroy offsets, and two
 * image caches. Each table is created on its first put, and getters return null or -1 when the
 * table or key is absent. detroy frees the data tables and resets the back offset, while
 * removeAllDrawable, removeAllResDrawable and recycle release images by recycling their bitmaps
 * and then requesting garbage collection; recycle also drops the tables.
 */
package com.ellaza.android.dynamic;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class MStoreInfo {
	private int mAtbId = -1;			//应用程序ID
	private int mActivityId = -1;	//窗口Id
	
	/**
	 * Stored one higher than the value callers read, because getBackOffset subtracts 1.
	 */
	private int mBackOffset = 0;		//返回页面的相对地址
	
	private int mDestroyOffset = -1;	//此页面被回收时需要指示返回的页面的相对位置(回收时用)
	private boolean isRecycleOnDestroy = false;//此页面将要被回收时需要动态添加一个字段值供回调用(回收时用)
	
	/**
	 * When setResultDetail is used, index 0 holds the detail row, and add appends further rows
	 * after it.
	 */
	private Vector<ArrayList<Object>> mResultList;			//application[Activity[Component[Result,Result,Result...]}]
	
	private Vector<MListItemData> mResultPoiList;			// POI结果列表
	private Hashtable<Integer,byte[]> mHtBytesList;		// 临时本地数据流集合
	private Hashtable<Integer,Vector<MTermDataInfo>> mHtTermDatas;	// 选取项结果
	private Hashtable<Integer,MTermDataInfo> mTermDatas;	// 选取项结果
	/**
	 * get returns -1 for a missing key, so a stored -1 cannot be told apart from an absent one.
	 */
	private Hashtable<Integer, Integer> mHtMarkList; // 标记列表（用来标记单个也可用来存储Integer，例如：偏移量，id等）
	private Hashtable<String, Drawable> mHt_ImgCache; // Image缓存集合
	private Hashtable<String, Integer> mHt_ImgState; // Image状态集合
	private Hashtable<Integer, Drawable> mHt_ResDrawable; // 动态生成的Drawable集合

	public MStoreInfo(int atbId,int activityId){
		mAtbId = atbId;
		mActivityId = activityId;
	}
	
	/**
	 * Builds a store around an existing result list; both ids stay -1 until setId.
	 */
	public MStoreInfo(Vector<ArrayList<Object>> resultList, int backOffset){
		mResultList = resultList;
		mBackOffset = backOffset;
	}
	
	public void setId(int atbId,int activityId){
		mAtbId = atbId;
		mActivityId = activityId;
	}
	
	public int getAtbId(){
		return mAtbId;
	}
	
	public int getActivityId(){
		return mActivityId;
	}
	
	public void putResDrawable(int resId, Drawable drawable) {
		if (mHt_ResDrawable == null) {
			mHt_ResDrawable = new Hashtable<Integer, Drawable>();
		}
		mHt_ResDrawable.put(resId, drawable);
	}

	public Drawable getResDrawable(int resId) {

		// Each call returns a new Drawable built from the stored one's constant state, so callers
		// can change bounds or state without altering the cached instance.
		return mHt_ResDrawable != null && mHt_ResDrawable.containsKey(resId) ? mHt_ResDrawable
				.get(resId).getConstantState().newDrawable()
				: null;
	}

	public void removeAllResDrawable() {
		if (mHt_ResDrawable != null) {
			final Enumeration<Integer> e = mHt_ResDrawable.keys();
			while (e.hasMoreElements()) {
				final int key = e.nextElement();
				final Drawable d = mHt_ResDrawable.get(key);
				// Clearing the callback detaches the drawable from any view, and recycling frees
				// the bitmap memory; the bitmap cannot be drawn afterwards.
				d.setCallback(null);
				if (d instanceof BitmapDrawable) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
				mHt_ResDrawable.remove(key);
			}
			// Asks the runtime to collect once the bitmaps have been freed.
			VMRuntime.getRuntime().gcSoftReferences();
			System.gc();
		}
	}

	public void putImageState(String key, int value) {
		if (mHt_ImgState == null) {
			mHt_ImgState = new Hashtable<String, Integer>();
		}
		mHt_ImgState.put(key, value);
	}

	public int getImageState(String key) {
		return mHt_ImgState != null && mHt_ImgState.containsKey(key) ? mHt_ImgState
				.get(key) : -1;
	}

	public void putDrawable(String key, Drawable value) {
		if (mHt_ImgCache == null) {
			mHt_ImgCache = new Hashtable<String, Drawable>();
		}
		mHt_ImgCache.put(key, value);
	}

	public Drawable getDrawable(String key) {
		return mHt_ImgCache != null && mHt_ImgCache.containsKey(key) ? mHt_ImgCache
				.get(key) : null;
	}

	public void removeAllDrawable() {

		// States are cleared together with the cache, so no key keeps a state for an image that is
		// no longer cached.
		if (mHt_ImgState != null) {
			mHt_ImgState.clear();
		}

		if (mHt_ImgCache != null) {
			final Enumeration<String> e = mHt_ImgCache.keys();
			while (e.hasMoreElements()) {
				final String key = e.nextElement();
				final Drawable d = mHt_ImgCache.get(key);
				d.setCallback(null);
				if (d instanceof BitmapDrawable) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
				mHt_ImgCache.remove(key);
			}
		}
		VMRuntime.getRuntime().gcSoftReferences();
		System.gc();
	}

	/**
	 * Unlike removeAllDrawable, this releases both drawable caches and nulls all three image
	 * tables, so later puts start new tables.
	 */
	public void recycle() {
		if (mHt_ImgCache != null) {
			final Enumeration<String> e = mHt_ImgCache.keys();
			while (e.hasMoreElements()) {
				final String key = e.nextElement();
				final Drawable d = mHt_ImgCache.get(key);
				d.setCallback(null);
				if (d instanceof BitmapDrawable) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
				mHt_ImgCache.remove(key);
			}
			mHt_ImgCache.clear();
			mHt_ImgCache = null;
		}

		if (mHt_ImgState != null) {
			mHt_ImgState.clear();
			mHt_ImgState = null;
		}
		
		if(mHt_ResDrawable != null){
			final Enumeration<Integer> e = mHt_ResDrawable.keys();
			while (e.hasMoreElements()) {
				final int key = e.nextElement();
				final Drawable d = mHt_ResDrawable.get(key);
				d.setCallback(null);
				if (d instanceof BitmapDrawable) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
				mHt_ResDrawable.remove(key);
			}
			mHt_ResDrawable.clear();
			mHt_ResDrawable = null;
		}
		VMRuntime.getRuntime().gcSoftReferences();
		System.gc();
	}

	/**
	 * <br>Description: 添加本地字节流
	 * <br>param ： id：字节流编号，bytes：字节流
	 */
	public void addBytes(int id,byte[] bytes){
		if(mHtBytesList == null){
			mHtBytesList = new Hashtable<Integer, byte[]>();
		}
		mHtBytesList.put(id, bytes);
	}
	
	public byte[] getBytes(int id){
		return mHtBytesList == null ? null : mHtBytesList.containsKey(id) ? mHtBytesList.get(id) : null;
	}
	
	/**
	 * Stores the given vector itself, so later changes to it show up in getTermDatas.
	 */
	public void setTermDatas(int id,Vector<MTermDataInfo> vTermDatas){
		if(mHtTermDatas == null){
			mHtTermDatas = new Hashtable<Integer, Vector<MTermDataInfo>>();
		}
		mHtTermDatas.put(id, vTermDatas);
	}
	
	public void setTermDatasForArrs(int id,String[] arrs){
		// Null or empty input leaves any earlier entry for id in place.
		if(arrs == null || arrs.length == 0){
			return;
		}
		Vector<MTermDataInfo> vTermDatas = new Vector<MTermDataInfo>();
		int len = arrs.length;
		for(int i = 0; i < len;i++){
			// Each name becomes a term with -1 in its three numeric fields.
			MTermDataInfo termData = new MTermDataInfo(-1,-1,-1,arrs[i]);
			vTermDatas.add(termData);
		}
		
		if(mHtTermDatas == null){
			mHtTermDatas = new Hashtable<Integer, Vector<MTermDataInfo>>();
		}
		mHtTermDatas.put(id, vTermDatas);
	}
	
	/**
	 * Returns a new empty vector that is not stored; it must be passed to setTermDatas to be kept.
	 */
	public Vector<MTermDataInfo> obtainTermDatas(){
		return new Vector<MTermDataInfo>();
	}
	
	public Vector<MTermDataInfo> getTermDatas(int id){
		return mHtTermDatas == null ? null : mHtTermDatas.containsKey(id) ? mHtTermDatas.get(id) : null;
	}
	
	/**
	 * <br>Description: 将Vector<MTermDataInfo>的名称以"$"连接成字符串
	 */
	public String getTermDataForArrs(int id){
		if(mHtTermDatas != null && mHtTermDatas.containsKey(id)){
			Vector<MTermDataInfo> vTermData = mHtTermDatas.get(id);
			if(vTermData == null || vTermData.isEmpty()){
				return null;
			}

			int size = vTermData.size();
			
			final StringBuffer sb = new StringBuffer();
			// Names A, B and C give "A$B$C"; the separator goes before every name except the
			// first.
			for(int i = 0; i < size;i++){
				if(i != 0){
					sb.append("$");
				}
				sb.append(vTermData.get(i).getName());
			}
			return sb.toString();
		}
		else{
			return null;
		}
	}
	
	public void addTermData(int id, MTermDataInfo termData){
		if(mTermDatas == null){
			mTermDatas = new Hashtable<Integer,MTermDataInfo>();
		}
		mTermDatas.put(id,termData);
	}
	
	public MTermDataInfo getTermData(int id){
		return mTermDatas != null && mTermDatas.containsKey(id) ? mTermDatas.get(id) : null;
	}

	/**
	 * Appends after any existing rows, whereas setResultDetail inserts at index 0.
	 */
	public MStoreInfo add(ArrayList<Object> arrs) {
		if (arrs != null) {
			if (mResultList == null) {
				mResultList = new Vector<ArrayList<Object>>();
			}
			mResultList.addElement(arrs);
		}
		return this;
	}
	
	/**
	 * <br>Description: POI添加
	 */
	public void addItem(MListItemData mListItemData){
		if (mListItemData != null) {
			if (mResultPoiList == null) {
				mResultPoiList = new Vector<MListItemData>();
			}
			mResultPoiList.addElement(mListItemData);
		}
	}
	
	/**
	 * The string is split on "$" into one row, so "name$addr" gives a row of two strings.
	 */
	public void addItemForArrs(String obj){
		if(obj == null){
			return;
		}
		
		MListItemData listItemData = new MListItemData();								//获取对象	
		listItemData.addStrings(obj);
		if (mResultPoiList == null) {
			mResultPoiList = new Vector<MListItemData>();
		}
		mResultPoiList.addElement(listItemData);
		
	}
	
	public void addItemForArrs(String obj,int viewType){
		if(obj == null){
			return;
		}
		
		MListItemData listItemData = new MListItemData();								//获取对象	
		listItemData.addStrings(obj);
		listItemData.setViewType(viewType);
		if (mResultPoiList == null) {
			mResultPoiList = new Vector<MListItemData>();
		}
		mResultPoiList.addElement(listItemData);
		
	}
	
	/**
	 * <br>Description: 获取POI列表，获取前会自动清空前面POI数据
	 */
	public Vector<MListItemData> obtainPoiList(){
		// The returned vector is the live POI list, so rows added to it are what getResultPoiList
		// returns; all earlier rows are discarded.
		if(mResultPoiList != null){
			mResultPoiList.clear();
			mResultPoiList = null;
		}
		mResultPoiList = new Vector<MListItemData>();
		return mResultPoiList;
	}

	public MStoreInfo setResultDetail(ArrayList<Object> arrs) {
		if (arrs != null) {
			if (mResultList == null) {
				mResultList = new Vector<ArrayList<Object>>();
			}
			// Inserting at 0 shifts the existing rows down, so getResultDetail reads the most
			// recently set detail.
			mResultList.add(0, arrs);
		}
		return this;
	}

	public ArrayList<Object> getResultDetail() {
		return mResultList != null && !mResultList.isEmpty() ? mResultList
				.elementAt(0) : null;
	}

	public MStoreInfo setResultList(Vector<ArrayList<Object>> resultList) {
		// The identity check stops a caller who passes the current list from emptying it before it
		// is stored again.
		if (mResultList != null && mResultList != resultList) {
			mResultList.removeAllElements();
			mResultList = null;
		}
		mResultList = resultList;
		return this;
	}

	public Vector<ArrayList<Object>> getResultList() {
		return mResultList;
	}

	public Vector<MListItemData> getResultPoiList() {
		return mResultPoiList;
	}
	
	public void clearResultPoiList(){
		if(mResultPoiList != null){
			mResultPoiList.removeAllElements();
			mResultPoiList.clear();
			mResultPoiList = null;
		}
	}

	public MStoreInfo setBackOffset(int backOffset) {
		mBackOffset = backOffset;
		return this;
	}

	public int getBackOffset() {
		// After setBackOffset(5) this returns 4; the default of 0 gives -1.
		return mBackOffset - 1;
	}
	
	/**
	 * <br>Description: 当页面执行回收的时候需要被动态添加一个返回值
	 * <br>param ： boolean recycle
	 */
	public void setRecycleOnDestroy(boolean recycle){
		isRecycleOnDestroy = recycle;
	}
	
	public boolean isRecycleOnDestroy(){
		return isRecycleOnDestroy;
	}
	
	/**
	 * <br>Description: 若当前页面被回收则需要执行的动作的相对位置(回调对象)
	 * <br>param ： int destroyOffset
	 */
	public MStoreInfo setDestroyOffset(int destroyOffset){
		mDestroyOffset = destroyOffset;
		return this;
	}
	
	/**
	 * <br>Description: 获取DestroyOffset
	 * <br>return : int
	 */
	public int getDestroyOffset(){
		return mDestroyOffset;
	}
	
	/**
	 * Frees result rows, marks, term data, POI rows and byte buffers and resets the back offset.
	 * The ids, the destroy offset, the recycle flag and the image caches are untouched, and errors
	 * are only logged.
	 */
	public void detroy() {
		try {
			
			if (mResultList != null) {
				final int size = mResultList.size();
				for (int i = 0; i < size; i++) {
					final ArrayList<Object> arrs = mResultList.get(i);
					// Emptying each inner list also clears it for any caller that kept it from
					// getResultList or getResultDetail.
					arrs.clear();
				}
				mResultList.removeAllElements();
				mResultList.clear();
				mResultList = null;
			}
			
			mBackOffset = 0;
			if (mHtMarkList != null) {
				mHtMarkList.clear();
				mHtMarkList = null;
			}
			
			if(mHtTermDatas != null){
				final Enumeration<Integer> e = mHtTermDatas.keys();
				while (e.hasMoreElements()) {
					final int key = e.nextElement();
					final Vector<MTermDataInfo> vTerms = mHtTermDatas.get(key);
					final int size = vTerms.size();
					for(int i=0;i<size;i++){
						final MTermDataInfo term = vTerms.get(i);
						term.clean();
					}
					
					vTerms.removeAllElements();
					vTerms.clear();
				}
				mHtTermDatas.clear();
				mHtTermDatas = null;
			}

			
			 if (mResultPoiList != null) {
				 final int size = mResultPoiList.size();
				 for (int i = 0; i < size; i++) {
					 final MListItemData mItemTerm = mResultPoiList.get(i);
					 mItemTerm.clean();
				 }
				 mResultPoiList.removeAllElements();
				 mResultPoiList.clear();
				 mResultPoiList = null;
			 }
			 
			 if(mHtBytesList != null){
				 mHtBytesList.clear();
				 mHtBytesList = null;
			 }
			 
			 if(mTermDatas != null){
				 final Enumeration<Integer> e = mTermDatas.keys();
					while (e.hasMoreElements()) {
						final int key = e.nextElement();
						final MTermDataInfo term = mTermDatas.get(key);
						term.clean();
					}
				 mTermDatas.clear();
				 mTermDatas = null;
			 }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(int key, int value) {
		if (mHtMarkList == null) {
			mHtMarkList = new Hashtable<Integer, Integer>();
		}
		mHtMarkList.put(key, value);
	}

	public int get(int key) {
		return mHtMarkList != null && mHtMarkList.containsKey(key) ? mHtMarkList
				.get(key) : -1;
	}

	@Override
	public String toString() {
		// Prints only the image cache, or an empty string when none exists.
		return mHt_ImgCache != null ? mHt_ImgCache.toString() : "";
	}

}
