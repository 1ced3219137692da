package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.Tools;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.datamodel.SearchRoute_data;
import com.ellaza.android.pad.map.provider.FavoriteProviderUtil;
import com.ellaza.android.pad.map.provider.SuggestionProviderUtil;
import com.ellaza.android.pad.util.MapUtils;
import com.ellaza.android.pad.widget.SuggestView;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.AbstractPageableAdapter;
import com.ellaza.android.pad.widget.lazyloading.CommmentDataLoaderHandler;
import com.ellaza.android.pad.widget.lazyloading.DataLoaderHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.tools.Utils;
import java.util.Vector;

public class MapViewActivity extends MapActivity implements View.OnClickListener,
		View.OnTouchListener, OnZoomChangeListener, AdapterView.OnItemClickListener,
		Suggestible, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupClickListener, DataResponseHandler<DataResult<POIObject>> {

	/**
	 * The default 3 matches no case in searchRouteType's switch, so a rerun before this is changed
	 * sends no route request.
	 */
	private int mSearchType = 3;

	protected Button btn_end_city;
	protected Button btn_start_city;
	private ImageView ib_route_bus;
	protected MapUtil mapUtil;
	protected SuggestView sv_route_end;
	protected SuggestView sv_route_start;

	/**
	 * Validates both endpoints, then requests a route for type 0 (drive), 1 (bus) or 2 (walk); any
	 * other type stops after validation. Nothing at all happens while searchRoute_data is null.
	 */
	private void searchRouteType(int type) {
		if (ResultContainer.searchRoute_data == null) {

		} else {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ib_route_bus.getWindowToken(), 0);

			String route_start = sv_route_start.getText().toString();
			String route_end = sv_route_end.getText().toString();
			if (route_start == null || "".equals(route_start)) {
				Toast.makeText(this, R.string.toast_choose_start_point, Toast.LENGTH_SHORT).show();
			} else if (route_end == null || "".equals(route_end)) {
				Toast.makeText(this, R.string.toast_choose_end_point, Toast.LENGTH_SHORT).show();
			} else {
				// When either point comes back null, a station search runs for that side instead
				// of a route request; the start side is always resolved before the end side.
				POIObject startPoi = isSetPoiToNull(true, ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				POIObject endPoi = isSetPoiToNull(false, ResultContainer.searchRoute_data.getStartPoint(), ResultContainer.searchRoute_data.getEndPoint());
				String city;
				if (startPoi == null) {// 搜索起点的站点
					city = btn_start_city.getText().toString();
					searchStation(city, route_start, 1634, type);
				} else if (endPoi == null) {// 搜索终点的站点
					city = btn_end_city.getText().toString();
					searchStation(city, route_end, 1635, type);
				} else if ((startPoi.getLon() == endPoi.getLon()) && (startPoi.getLat() == endPoi.getLat())) {
					Toast.makeText(this, R.string.toast_same_startandend_point, Toast.LENGTH_SHORT).show();
				} else {
					switch (type) {
					case 0:// 驾车
						// The route type is stored globally before the request, so a result
						// handler can read it.
						ResultContainer.mRouteType = 2;
						ResultContainer.searchRoute_data.setDriveType(0);
						StringBuilder url = new StringBuilder();
						url.append("http://maps.example/").append("route/?gb=02&")
						.append("&tp=6_1&st=").append(ResultContainer.searchRoute_data.getDriveType())// 驾车参数
						.append("&ch=UTF-8&ct=").append(Tools.encodeUTF8("全国"))
						.append("&q=")
						.append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";").append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",")
								.append(DataAnalysis.getEncryptNum(endPoi.getLat()))
								.append("&he=")
								.append(ResultContainer.screenHeight).append("&wi=").append(ResultContainer.screenWidth);

						// Each route mode passes its own flag (1602 drive, 1601 bus, 1603 walk) to
						// getDataFromNet.
						mapUtil.getDataFromNet(url.toString(), 0, 0, 1602, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_driveing_line));
						break;
					case 1:// 公交

						ResultContainer.mRouteType = 1;
						ResultContainer.searchRoute_data.setBusType(3);// 设置公交方案
						String startCity = btn_start_city.getText().toString();
						String endCity = btn_end_city.getText().toString();
						// Bus routes need both city buttons to show the same text. mRouteType and
						// the bus type are already set even when this check stops the request.
						if (startCity != null && endCity != null && !startCity.equals(endCity)) {
							Toast.makeText(this, "请在同一城市中搜索公交线路", Toast.LENGTH_SHORT).show();
						} else {
							StringBuilder busUrl = new StringBuilder();
							busUrl.append("http://maps.example/").append("bus/?gb=02&").append("&tp=7_1&mapbar=3.6T&ch=UTF-8&st=1&ltp=")
									.append(ResultContainer.searchRoute_data.getBusType())
									.append("&ct=").append(Tools.encodeUTF8(startCity)).append("&q=").append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",")
									.append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
									.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(endPoi.getLat()));
							mapUtil.getDataFromNet(busUrl.toString(), 3, 0, 1601, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_bus_line));
						}
						break;
					case 2:// 步行
						ResultContainer.mRouteType = 6;
						StringBuilder walkUrl = new StringBuilder();
						walkUrl.append("http://maps.example/").append("route/?gb=02&").append("&tp=6_1&st=3&ch=UTF-8&ct=")
								.append(Tools.encodeUTF8("全国"))
								.append("&q=").append(DataAnalysis.getEncryptNum(startPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(startPoi.getLat())).append(";")
								.append(DataAnalysis.getEncryptNum(endPoi.getLon())).append(",").append(DataAnalysis.getEncryptNum(endPoi.getLat())).append("&he=").append(ResultContainer.screenHeight)
								.append("&wi=").append(ResultContainer.screenWidth);
						mapUtil.getDataFromNet(walkUrl.toString(), 0, 0, 1603, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_walk_line));
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * 搜索 站点
	 * 
	 * @param city
	 * @param keyWord
	 * @param flag
	 */
	private void searchStation(String city, String keyWord, int flag, int searchType) {
		StringBuffer url = new StringBuffer();
		// Always asks for page 1 with 10 results. City and keyword are UTF-8 encoded.
		url.append("http://maps.example/").append("search/?gb=02&").append("&tp=1_12&ch=UTF-8&fd=2&pn=1&rn=").append(10).append("&ct=")
				.append(Tools.encodeUTF8(city)).append("&q=").append(Tools.encodeUTF8(keyWord));
		// Only searchType 1 sends type=1. Callers pass the route type, so drive (0) and walk (2)
		// both send type=2.
		switch (searchType)
		{
		case 1:
			url.append("&type=1");
			break;
		default:
			url.append("&type=2");
			break;
		}
		// The keyword goes into suggestion history before the request, whatever the search
		// returns.
		saveSuggest(keyWord);
		mapUtil.getDataFromNet(url.toString(), 3, 0, flag, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_searching));
	}

	private void saveSuggest(String keyword) {
		SuggestionProviderUtil.insertSuggestion(this, keyword, 0, null);

	}

	private void searchCurrentPiont(GeoPoint gp, int flag) {
		// E6 values divided by 10 give E5, e.g. 39904200 becomes 3990420. Integer division
		// truncates the last digit.
		int lat = gp.getLatitudeE6() / 10;
		int lon = gp.getLongitudeE6() / 10;
		StringBuffer buf = new StringBuffer();
		buf.append("http://maps.example/").append("search/?gb=02&").append("&ch=utf-8&tp=8&nq=1").append("&q=")
				.append(DataAnalysis.getEncryptNum(lon)).append(",").append(DataAnalysis.getEncryptNum(lat));
		mapUtil.getMyDataFromNet(lat, lon, buf.toString(), 3, 0, flag, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_location_msg));
	}

	/**
	 * 显示收藏夹
	 * 
	 * @param flag
	 */
	private void showFavorite(final int flag) {
		// A null or empty favorites list only shows a toast.
		final Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(this, 1, -1);
		if (vPois == null || vPois.isEmpty()) {
			Toast.makeText(this, R.string.toast_favorite_empty, Toast.LENGTH_SHORT).show();
		} else {
			// Flag 0 keeps the start-point title, 1 selects end and 2 selects center.
			String title = getResources().getString(R.string.choose_start_point);
			if (flag == 1) {
				title = getResources().getString(R.string.choose_end_point);
			}
			if (flag == 2) {
				title = getResources().getString(R.string.choose_center_point);
			}
			int size = vPois.size();
			String[] arrs = new String[size];
			for (int i = 0; i < size; i++) {
				POIObject mPoi = vPois.elementAt(i);
				StringBuffer sb = new StringBuffer(mPoi.getName());
				String address = mPoi.getAddress();
				if (!TextUtils.isEmpty(address)) {
					// The address is appended after a comma only when it is non-empty.
					sb.append("," + address);
				}
				arrs[i] = sb.toString();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the search key while the dialog is open.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}

			});
			builder.setItems(arrs, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (ResultContainer.searchRoute_data == null) {
						ResultContainer.searchRoute_data = new SearchRoute_data();
					}
					// which indexes vPois in the same order used to build arrs.
					POIObject poi = vPois.elementAt(which);
					if (flag == 0) { // 起点
						setRouteInfo(poi, true, false);
					} else if (flag == 2) { // 中心点

						mapUtil.setNearInfo(poi);
					} else { // 终点
						setRouteInfo(poi, false, false);
					}
					// Each call to showFavorite fetches a fresh list, so clearing it here does not
					// affect later dialogs.
					vPois.clear();
				}
			});

			builder.setNegativeButton(this.getString(R.string.button_text_cancel), null);
			builder.show();
		}
	}

	/**
	 * 设置 路径 信息
	 * 
	 * @param poi
	 * @param startPoint
	 * @param onlyCity 为 true 时只记录经纬度
	 */
	protected void setRouteInfo(POIObject poi, boolean startPoint, boolean onlyCity) {
		// Created lazily so the setters below never run on null.
		if (ResultContainer.searchRoute_data == null) {
			ResultContainer.searchRoute_data = new SearchRoute_data();
		}
		if (startPoint) { // 起点
			// With onlyCity true, only the coordinates below are recorded; the stored point and
			// the text fields keep their old values.
			if (onlyCity) {

			} else {
				ResultContainer.searchRoute_data.setStartPoint(poi);

				// Without a usable name, the field shows the generic geo-point label and the city
				// button keeps its previous text.
				if (Utils.isStrAvail(poi.getName())) {
					sv_route_start.setText(Utils.formatStr(poi.getName()));
					btn_start_city.setText(Utils.formatStr(poi.getRegionName()));
				} else {
					sv_route_start.setText(this.getResources().getString(R.string.geo_point));
				}
				// Focus moves to the field and the cursor to index 0, so the beginning of a long
				// name is shown.
				sv_route_start.requestFocus();
				Editable txt = sv_route_start.getEditableText();
				if (txt != null) {
					Selection.setSelection(txt, 0);
				}
			}
			ResultContainer.mSLat = poi.getLat();
			ResultContainer.mSLon = poi.getLon();
		} else { // 终点
			if (onlyCity) {
			} else {
				ResultContainer.searchRoute_data.setEndPoint(poi);
				if (Utils.isStrAvail(poi.getName())) {
					sv_route_end.setText(Utils.formatStr(poi.getName()));
					btn_end_city.setText(Utils.formatStr(poi.getRegionName()));
				} else {
					sv_route_end.setText(this.getResources().getString(R.string.geo_point));
				}
				sv_route_end.requestFocus();
				Editable txt = sv_route_end.getEditableText();
				if (txt != null) {
					Selection.setSelection(txt, 0);
				}
			}
			ResultContainer.mELat = poi.getLat();
			ResultContainer.mELon = poi.getLon();
		}
	}

	protected RelativeLayout layout_pop;
	private TextView tv_poi_name;
	private TextView tv_poi_address;
	private TextView bt_poi_phone;
	private TextView tv_poi_info_detail;
	private TextView tv_poi_info_detail_more;
	private RatingBar rb_detail_rank;
	private TextView tv_pop_do_comment;
	private ListView lv_poi_comment;

	private CommentPageableAdapter adapter;
	private TextView tv_poi_comment_count;
	private RelativeLayout rl_pop_listView_id;
	private int commentCount = 0;
	private float cent = 0;// 评论平均分
	private String commentNid = "";
	private String introduce = "";

	/**
	 * 显示点详情气泡
	 */
	protected void showDetailPop() {
		if (ResultContainer.detailPoiObject != null) {
			tv_poi_name.setText(ResultContainer.detailPoiObject.getName());
			tv_poi_address.setText(ResultContainer.detailPoiObject.getAddress());
			if (!ResultContainer.detailPoiObject.getPhone().equals("")) {
				bt_poi_phone.setText("电话：" + ResultContainer.detailPoiObject.getPhone());
			}
			introduce = ResultContainer.detailPoiObject.getDetail();
			// A missing intro is replaced by placeholder text, and the "more" link is hidden but
			// keeps its layout space.
			if (!Utils.isStrAvail(introduce)) {
				introduce = "暂无简介信息";
				tv_poi_info_detail_more.setVisibility(View.INVISIBLE);
			} else {
				tv_poi_info_detail_more.setVisibility(View.VISIBLE);
			}
			tv_poi_info_detail.setText(introduce);
			cent = ResultContainer.detailPoiObject.getCommentCent();
			rb_detail_rank.setRating(cent);
			commentCount = ResultContainer.detailPoiObject.getCommentCount();
			String comment = String.format(this.getResources().getString(R.string.detail_comment_count), commentCount);
			tv_poi_comment_count.setText(comment);

			commentNid = ResultContainer.detailPoiObject.getNid();
			// Comments, rating and count appear only for a POI with an nid. A new adapter replaces
			// the old one each time and also listens to scrolling so it can load further pages.
			if (Utils.isStrAvail(commentNid)) {
				rl_pop_listView_id.setVisibility(View.VISIBLE);
				tv_pop_do_comment.setVisibility(View.VISIBLE);
				rb_detail_rank.setVisibility(View.VISIBLE);
				tv_poi_comment_count.setVisibility(View.VISIBLE);
				CommmentDataLoaderHandler dataLoaderHandler = new CommmentDataLoaderHandler(MapViewActivity.this, commentNid, this);
				adapter = new CommentPageableAdapter(lv_poi_comment, this, R.layout.loading, dataLoaderHandler);
				lv_poi_comment.setAdapter(adapter);
				lv_poi_comment.setOnScrollListener(adapter);

			} else {
				rl_pop_listView_id.setVisibility(View.GONE);
				tv_pop_do_comment.setVisibility(View.GONE);
				rb_detail_rank.setVisibility(View.GONE);
				tv_poi_comment_count.setVisibility(View.GONE);
			}

			layout_pop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the comment adapter only when forced and an nid is present; otherwise it does
	 * nothing.
	 */
	private void loadCommentList(boolean bForceLoad) {
		if (bForceLoad) {
			if (Utils.isStrAvail(commentNid)) {
				CommmentDataLoaderHandler dataLoaderHandler = new CommmentDataLoaderHandler(MapViewActivity.this, commentNid, this);
				adapter = new CommentPageableAdapter(lv_poi_comment, this, R.layout.loading, dataLoaderHandler);
				lv_poi_comment.setAdapter(adapter);
				lv_poi_comment.setOnScrollListener(adapter);
			}
		}
	}

	private View header;
	private ListView dgListView;

	/**
	 * 搜索起点/终点时 可以选择多个站点 flag=0 起点的站点信息 flag=1 终点站点信息
	 * @param title
	 * @param description
	 * @param flag
	 */
	public void selectStation(String title, String description, final int flag) {
		// The header and list are inflated once and reused. Only the title, description, icon and
		// adapter are refreshed on each call.
		if (header == null) {
			header = View.inflate(this, R.layout.dialog_header, null);
		}
		TextView titleView = (TextView)header.findViewById(R.id.title);
		TextView descView = (TextView)header.findViewById(R.id.description);
		ImageView iconView = (ImageView)header.findViewById(R.id.icon);

		titleView.setText(title);
		descView.setText(description);

		// A flag other than 0 or 1 leaves the icon from the previous call.
		switch (flag) {
		case 0: // 起点站点信息
			iconView.setImageResource(R.drawable.ic_maps_indicator_startpoint_list);
			break;
		case 1: // 终点站点信息
			iconView.setImageResource(R.drawable.ic_maps_indicator_endpoint_list);
			break;
		}
		if (dgListView == null) {
			dgListView = (ListView)View.inflate(this, R.layout.dialog_list, null);
		}
		dgListView.setAdapter(new RouteSearchResultAdapter(this));
		// 设置 路径 结果 监听器
		dgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// position is used as an index into tmp_search_route_results, so the adapter must
				// list those results in that order.
				POIObject poi = mapUtil.tmp_search_route_results.elementAt(position);
				if (flag == 0) { // 起点站点
					sv_route_start.setText(poi.getName());
					if (ResultContainer.searchRoute_data == null) {
						ResultContainer.searchRoute_data = new SearchRoute_data();
					}

					ResultContainer.searchRoute_data.setStartPoint(poi);
				} else if (flag == 1) { // 终点站点
					sv_route_end.setText(poi.getName());
					if (ResultContainer.searchRoute_data == null) {
						ResultContainer.searchRoute_data = new SearchRoute_data();
					}

					ResultContainer.searchRoute_data.setEndPoint(poi);
				}

				// Any exception from dismissing is swallowed so the route search below still runs.
				try {
					dismissDialog(1640);
				} catch (Exception e) {

				}
				// Reruns with the last search type. If the other side still has no point, this
				// leads to another station choice.
				searchRouteType(mSearchType); // 再次搜索路径
			}

		});
		// 1640 must match the id dismissed in the click handler.
		showDialog(1640);

	}

	/**
	 * 评论列表的分页适配器
	 */
	public class CommentPageableAdapter extends AbstractPageableAdapter<POIObject> {

		LayoutInflater mInflater;

		public CommentPageableAdapter(ListView listView, Context context, int loadingViewResourceId, DataLoaderHandler handler) {
			super(listView, context, loadingViewResourceId, handler);
			mInflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			TextView item_username;
			TextView item_time;
			TextView item_more;
			TextView item_content;
			RatingBar item_ratingbar;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewhold;
			// Row views are recycled and their child views cached in the tag, so findViewById runs
			// once per row view.
			if (view == null) {
				view = mInflater.inflate(R.layout.comment_list_item, null);
				viewhold = new ViewHolder();
				viewhold.item_username = (TextView)view.findViewById(R.id.comment_list_item_username);
				viewhold.item_time = (TextView)view.findViewById(R.id.comment_list_item_date);
				viewhold.item_content = (TextView)view.findViewById(R.id.comment_list_item_content);
				viewhold.item_ratingbar = (RatingBar)view.findViewById(R.id.comment_list_item_ratingbar);
				viewhold.item_more = (TextView)view.findViewById(R.id.comment_list_item_more);
				view.setTag(viewhold);
			} else {
				viewhold = (ViewHolder)view.getTag();
			}

			final POIObject item_position = (POIObject)this.getItem(position);
			if (item_position != null) {
				String username = item_position.getCommentUserName();
				String nickname = item_position.getCommentNickName();
				// The name shown is the nickname, then the username, then an anonymous label.
				if (Utils.isStrAvail(nickname)) {
					// position + 1 is added before string concatenation, so position 2 shows "3.
					// name".
					viewhold.item_username.setText(position + 1 + ". " + Utils.formatStr(nickname));
				} else if (Utils.isStrAvail(username)) {
					viewhold.item_username.setText(position + 1 + ". " + Utils.formatStr(username));
				} else {
					viewhold.item_username.setText(String.format(MapViewActivity.this.getResources().getString(R.string.detail_comment_anonymity), position + 1));
				}

				viewhold.item_time.setText(MapUtils.formatDateAndTime(item_position.getCommentTime()));
				float rating = item_position.getCommentValue();
				viewhold.item_ratingbar.setRating(rating);
				String content = item_position.getCommentContent();
				viewhold.item_content.setText(content);
			}
			return view;
		}

	}
}
