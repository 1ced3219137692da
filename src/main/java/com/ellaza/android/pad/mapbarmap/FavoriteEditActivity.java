/*
 * Screen for editing a point of interest and saving it to favorites. onCreate takes the point from
 * the "FAVORITY_POINT" intent extra, or else from ResultContainer.detailPoiObject. setInfo fills
 * the fields, strips some HTML from the detail, and starts a city lookup when the region is empty.
 * On save, checkInfo requires a name, and a new POIObject is built from the fields plus the hidden
 * values of mPOIObject. ResultContainer.isEditFavorite then picks an update or a duplicate-checked
 * insert. Each exit goes through backActivity.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

public class FavoriteEditActivity extends MSubActivity implements
		View.OnClickListener {

	/**
	 * The same flag goes to insertSuggestion and getAlls, so the duplicate check scans the records
	 * this screen saves.
	 */
	private static final int dataFlag = 1;

	/**
	 * Starting with an empty object lets save work even when setInfo received null; the hidden
	 * fields then come from this default.
	 */
	private POIObject mPOIObject = new POIObject();

	private EditText favorite_editor_name;

	private EditText favorite_editor_address;

	private EditText favorite_editor_phone;

	private EditText favorite_editor_else;

	private Button favorite_editor_save;

	private Button favorite_editor_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_favorite_edit);
		setContentView(R.layout.layer_favorite_editor);

		favorite_editor_name = (EditText) findViewById(R.id.favorite_editor_name);
		favorite_editor_address = (EditText) findViewById(R.id.favorite_editor_address);
		favorite_editor_phone = (EditText) findViewById(R.id.favorite_editor_phone);
		favorite_editor_else = (EditText) findViewById(R.id.favorite_editor_else);
		favorite_editor_save = (Button) findViewById(R.id.favorite_editor_save);
		favorite_editor_cancel = (Button) findViewById(R.id.favorite_editor_cancel);

		POIObject poiObject = null;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				poiObject = (POIObject) bundle.get("FAVORITY_POINT");
			}
		}
		// The intent extra takes priority over the shared ResultContainer value.
		if (poiObject != null) {
			setInfo(poiObject);
		} else {
			setInfo(ResultContainer.detailPoiObject);
		}
		favorite_editor_save.setOnClickListener(this);
		favorite_editor_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.favorite_editor_save:
			// 保存
			if (checkInfo()) {
				String name = favorite_editor_name.getText().toString();
				String address = favorite_editor_address.getText().toString();
				String phone = favorite_editor_phone.getText().toString();
				String detail = favorite_editor_else.getText().toString();
				// Any literal "<br>" text left in the detail field becomes a newline before
				// saving.
				if (Utils.isStrAvail(detail)) {
					detail = detail.replaceAll("<br>", "\n");
				}
				POIObject newPOI = new POIObject();
				newPOI.setName(name);
				newPOI.setAddress(address);
				newPOI.setPhone(phone);
				newPOI.setDetail(detail);

				// Values not shown on the form are copied from the loaded point, so location,
				// favorite id, rating and link survive the edit.
				newPOI.setLat(mPOIObject.getLat());
				newPOI.setLon(mPOIObject.getLon());
				newPOI.setRegionName(mPOIObject.getRegionName());
				newPOI.setLink(mPOIObject.getLink());
				newPOI.setTypeName(mPOIObject.getTypeName());
				newPOI.setFavID(mPOIObject.getFavID());
				newPOI.setCommentCent(mPOIObject.getCommentCent());
				newPOI.setCommentCount(mPOIObject.getCommentCount());

				if (ResultContainer.isEditFavorite) { // 修改编辑
					// The container is given the edited point so that later readers of
					// ResultContainer see the new values.
					ResultContainer.setMPoiObject(newPOI);
					FavoriteProviderUtil.updateFavorite(this, newPOI);
					Toast.makeText(this,
							R.string.favorite_modify_successful,
							Toast.LENGTH_SHORT).show();
				} else { // 新加编辑
					// On a duplicate, save returns without leaving; the dialog's OK button closes
					// the screen instead.
					if (checkHave(newPOI)) { // 判断是否重复
						return;
					} else {
						FavoriteProviderUtil.insertSuggestion(this, newPOI,
								dataFlag, 0);
						Toast.makeText(this,
								R.string.favorite_collection_successful,
								Toast.LENGTH_SHORT).show();
					}
				}

				backActivity();
			}
			break;
		case R.id.favorite_editor_cancel:
			// 取消
			backActivity();
			break;
		}
	}

	/**
	 * Loads all stored records for dataFlag and counts one as a duplicate when the name is equal
	 * and lat and lon match exactly. A different address or phone does not matter, so a point with
	 * the same name and coordinates is still rejected. The first match shows the dialog and
	 * returns true.
	 */
	private boolean checkHave(final POIObject mPoi) {
		Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(this, dataFlag,
				-1);
		if (vPois != null && !vPois.isEmpty()) {
			for (POIObject poi : vPois) {
				if (poi.getName().equals(mPoi.getName())
						&& poi.getLat() == mPoi.getLat()
						&& poi.getLon() == mPoi.getLon()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.favorite_address_exist);
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning true marks the search key as handled, so it does nothing
							// while the dialog is up.
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							} else {
								return false;
							}
						}
					});
					builder.setNegativeButton(R.string.button_text_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									backActivity();
									return;
								}
							});
					builder.show();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 初始数据
	 */
	private void setInfo(POIObject poiObject) {
		if (poiObject != null) {

			// Kept so that save can copy this point's hidden fields.
			mPOIObject = poiObject;

			favorite_editor_name.setText(poiObject.getName());
			favorite_editor_address.setText(poiObject.getAddress());
			favorite_editor_phone.setText(poiObject.getPhone());
			// Focus goes to the name, and the caret is placed at its end for editing.
			favorite_editor_name.requestFocus();

			Editable etext = favorite_editor_name.getEditableText();
			if (etext != null)
				Selection.setSelection(etext, etext.length());

			String htmlText = poiObject.getDetail();
			if (Utils.isStrAvail(htmlText)) {
				// Removes the first block from "<br><br><table" up to, but not including,
				// "</table>". For example, "abc<br><br><table>x</table>def" becomes
				// "abc</table>def".
				int position = htmlText.indexOf("<br><br><table");
				int endPosition = htmlText.indexOf("</table>");
				if (position != -1 && endPosition != -1) {
					htmlText = htmlText.substring(0, position)
							+ htmlText.substring(endPosition,
									htmlText.length());
				}
				// The same cut is made for a centred image block, trying the form with <br> first;
				// only the first occurrence is removed, and "</center>" stays.
				position = htmlText.indexOf("<center><br><img");
				if (position == -1) {
					position = htmlText.indexOf("<center><img");
				}
				endPosition = htmlText.indexOf("</center>");
				if (position != -1 && endPosition != -1) {
					htmlText = htmlText.substring(0, position)
							+ htmlText.substring(endPosition,
									htmlText.length());
				}
				// Raw line breaks become <br> so Html.fromHtml keeps them; "\n\r" is replaced
				// first so that the pair yields one <br>, not two.
				htmlText = htmlText.replaceAll("\n\r", "<br>");
				htmlText = htmlText.replaceAll("\n", "<br>");
				htmlText = htmlText.replaceAll("\r", "<br>");
				favorite_editor_else.setText(Html.fromHtml(htmlText));
			}
			// The lookup is asynchronous and writes into the same object held in mPOIObject. The
			// city reaches a save only if it arrives before the user taps save.
			if (TextUtils.isEmpty(poiObject.getRegionName())) {
				this.getPoiCityName(poiObject);
			}
		}
	}

	/**
	 * Builds a search request whose q parameter is the point's lon and lat, each passed through
	 * DataAnalysis.getEncryptNum. On a reply, the city parsed from the response is set on the
	 * given point.
	 */
	private void getPoiCityName(final POIObject poi) {
		StringBuffer url = new StringBuffer();
		url.append("http://maps.example/");
		url.append("search/?gb=02&");
		url.append("&ch=utf-8");
		url.append("&tp=");
		url.append(8);
		url.append("&q=");
		url.append(DataAnalysis.getEncryptNum(poi.getLon()));
		url.append(",");
		url.append(DataAnalysis.getEncryptNum(poi.getLat()));

		HttpHandler http = new MapHttpHandler(this, 3, 0);
		http.setRequestUrl(url.toString());
		http.setHttpListener(new HttpConnectionListener() {
			@Override
			public void downloadEnd(HttpHandler httpHandler, Object data) {
				// A null reply or an unparsed city leaves the region name unchanged.
				if (data != null) {
					String sCity = DataAnalysis.getGeoCodingCity((String) data);
					if (sCity != null) {
						poi.setRegionName(sCity);
					}
				}
			}
		});
		http.execute();
	}

	/**
	 * 数据校验
	 */
	private boolean checkInfo() {
		boolean flag = true;
		String name = favorite_editor_name.getText().toString();
		// 收藏点名称为空时
		if ("".equals(name)) {
			Toast.makeText(this, R.string.favorite_without_name,
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * 回退前个页面
	 */
	private void backActivity() {
		// Save, cancel and back all return RESULT_OK, so the caller cannot tell them apart by the
		// result code.
		setResult(RESULT_OK, null);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed here and exits through backActivity, the same as cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
