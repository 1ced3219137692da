package com.ellaza.android.pad.mapbarmap;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.OnZoomChangeListener;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.BusDetail;
import com.ellaza.android.pad.datamodel.BusLine;
import com.ellaza.android.pad.datamodel.RouteInfo;
import com.ellaza.android.pad.widget.Suggestible;
import com.ellaza.android.pad.widget.lazyloading.AbstractPageableAdapter;
import com.ellaza.android.pad.widget.lazyloading.DataLoaderHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResponseHandler;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.tools.Utils;
import java.util.Vector;

public class MapViewActivity extends MapActivity implements View.OnClickListener,
		View.OnTouchListener, OnZoomChangeListener, AdapterView.OnItemClickListener, Suggestible,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupExpandListener,ExpandableListView.OnGroupClickListener, DataResponseHandler<DataResult<POIObject>> {
	protected MapUtil mapUtil;

	
	/**
	 * Paged POI search results; rows whose item is still null keep the text of the recycled view.
	 */
	public class PageableAdapter extends AbstractPageableAdapter<POIObject> {

		public PageableAdapter() {

		}

		public PageableAdapter(ListView listView, Context context, int loadingViewResourceId,
                DataLoaderHandler handler) {
			super(listView, context, loadingViewResourceId, handler);
			// Only this constructor creates the inflater; getView needs it, so an adapter built
			// with the no-arg constructor cannot inflate rows.
			mInflater = LayoutInflater.from(context);
		}

		LayoutInflater mInflater;

		public class ViewHolder {
			TextView tv_search_list_item_no;

			TextView tv_search_list_item_name;

			TextView tv_search_list_item_address;

			TextView tv_search_list_item_distince;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhold;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layer_search_item, null);
				viewhold = new ViewHolder();
				viewhold.tv_search_list_item_no =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_no);
				viewhold.tv_search_list_item_name =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_name);
				viewhold.tv_search_list_item_address =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_address);
				viewhold.tv_search_list_item_distince =
						(TextView) convertView.findViewById(R.id.tv_search_list_item_distince);
				convertView.setTag(viewhold);
			} else {
				viewhold = (ViewHolder) convertView.getTag();
			}
			POIObject item_position = (POIObject) getItem(position);
			String name = null;
			String address = null;
			if (item_position != null) {
				DebugManager.println("PageableAdapter", "getView===" + position);
				// Rows are numbered from 1, so position 0 shows "1.".
				viewhold.tv_search_list_item_no.setText(String.valueOf(position + 1) + ".");
				name = item_position.getName();
				viewhold.tv_search_list_item_name.setText(name);
				address = item_position.getAddress();
				viewhold.tv_search_list_item_address.setText(address);

				// A distance is shown only when the POI number is the empty string and the
				// distance is above zero; a distance of 0 leaves the field unchanged.
				if ("".equals(item_position.getNumber()) && item_position.getDis() > 0) {
					viewhold.tv_search_list_item_distince.setVisibility(View.VISIBLE);
					// The direction text comes before the formatted distance in the same field.
					viewhold.tv_search_list_item_distince.setText(String.valueOf(item_position.getDirection())
							+ Utils.formatKM(item_position.getDis()));
				}
			}

			// Colours are set in both branches because rows are recycled, and a reused view would
			// otherwise keep the highlight of another position.
			if (position == selectItem) {
				convertView.setBackgroundColor(Color.parseColor("#0068e8"));

				viewhold.tv_search_list_item_no.setTextColor(Color.WHITE);
				viewhold.tv_search_list_item_name.setTextColor(Color.WHITE);
				viewhold.tv_search_list_item_address.setTextColor(Color.WHITE);
				viewhold.tv_search_list_item_distince.setTextColor(Color.WHITE);

			} else {
				viewhold.tv_search_list_item_no.setTextColor(Color.BLACK);
				viewhold.tv_search_list_item_name.setTextColor(Color.BLACK);
				viewhold.tv_search_list_item_address.setTextColor(Color.BLACK);
				viewhold.tv_search_list_item_distince.setTextColor(Color.BLACK);

				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		/**
		 * -1 matches no position, so no row is highlighted until setSelectItem is called.
		 */
		private int selectItem = -1;

		public void setSelectItem(int position) {
			this.selectItem = position;
		}

	}
	
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<Object> modelVt;
		private int mCount;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// The size is read once here, so later changes to the model vector do not change
			// getCount.
			modelVt = ResultContainer.getModelHm();
			if (modelVt != null) {
				mCount = modelVt.size();
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}
	

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			String icon = null;
			String name = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_model_list_item, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.icon_model);
				holder.model_name = (TextView) convertView.findViewById(R.id.model_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This guard covers the vector shrinking after the count was taken.
			if (modelVt != null && mPosition < modelVt.size()) {
				// each entry holds the icon resource id and the display name
				String[] strObject = (String[]) modelVt.get(mPosition);
				icon = strObject[0];
				name = strObject[1];
				// The icon string is trimmed and parsed into a drawable resource id before lookup.
				holder.img.setImageDrawable(getResources().getDrawable(Utils.str2Int(icon.trim())));
				holder.model_name.setText(name);
			}
			// The view id holds the row position.
			convertView.setId(mPosition);

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView model_name;
		}
	}
	private class RouteBusListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCount;

		public RouteBusListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			if (ResultContainer.bus_list_results != null) {
				// Two extra rows precede the bus lines for the start and end points, so three
				// lines give a count of 5; a null list gives no rows at all.
				mCount = ResultContainer.bus_list_results.size() + 2;
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = null;
			BusLine mBusLine = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bus_list_item, null);

				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.text2.setTextColor(Color.BLACK);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (ResultContainer.bus_list_results != null) {
				// rows 0 and 1 show the start and end points, bus lines follow
				if (position == 0) {
					holder.icon1.setVisibility(View.VISIBLE);
					holder.icon1.setImageResource(R.drawable.from);
					holder.text3.setVisibility(View.GONE);
					holder.text1.setVisibility(View.GONE);
					holder.text2.setText(ResultContainer.searchRoute_data.getStartPoint().getName());
				} else if(position == 1){
					holder.icon1.setVisibility(View.VISIBLE);
					holder.icon1.setImageResource(R.drawable.end);
					holder.text3.setVisibility(View.GONE);
					holder.text1.setVisibility(View.GONE);
					holder.text2.setText(ResultContainer.searchRoute_data.getEndPoint().getName());
				} else {
					convertView.setEnabled(true);
					if (position-2 < ResultContainer.bus_list_results.size()) {
						// Any exception while filling a bus line row is swallowed, and the row
						// keeps whatever text the recycled view held.
						try {
							holder.icon1.setVisibility(View.GONE);
							holder.text3.setVisibility(View.VISIBLE);
							holder.text1.setVisibility(View.VISIBLE);
							// Bus lines start at position 2 but are numbered from 1, so position 2
							// shows "1." and position 4 shows "3.".
							holder.text3.setText(String.valueOf(position-1) + ".");
							mBusLine = ResultContainer.bus_list_results.elementAt(position-2);
							name = Utils.formatStr(mBusLine.getName());
							// The distance is multiplied by 1000 and truncated to an int before
							// formatting, so 2.5 becomes 2500 and 0.0004 becomes 0.
							String strDis = Utils.formatKM((int) (mBusLine.getDis() * 1000.0));
							holder.text1.setText(strDis);
							holder.text2.setText(name);
						} catch (Exception e) {
						}

					}
				}
			}
			convertView.setId(position);

			return convertView;
		}
		@Override
		public boolean isEnabled(int position) {
			// Rows 0 and 1 only show the start and end points and cannot be clicked; every bus
			// line row from position 2 on is enabled.
			if(position != 0 && position != 1){
				return true;
			}else{
				return false;
			}
		}
		class ViewHolder {
			ImageView icon1;
			TextView text1;
			TextView text2;
			TextView text3;
		}
	}

	private class RouteDriverAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCount;

		public RouteDriverAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			if (ResultContainer.mBusDetail != null) {
				mCount = ResultContainer.mBusDetail.getSegInfos().size();
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusDetail.SegInfo segInfo1 = null;
			String name = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.route_driver_list_item, null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text2.setTypeface(Typeface.MONOSPACE);
				holder.text2.setPadding(4, 6, 4, 6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (ResultContainer.mBusDetail != null) {
				try {
					if (position < ResultContainer.mBusDetail.getSegInfos().size()) {
						BusDetail.SegInfo segInfo = (BusDetail.SegInfo) ResultContainer.mBusDetail.getSegInfos().elementAt(position);
						// The segment action is used as an index into imgActions; an index out of
						// range throws and is swallowed by the catch below.
						holder.icon1.setImageResource(RouteInfo.imgActions[segInfo.getAction()]);
						segInfo1 = (BusDetail.SegInfo) ResultContainer.mBusDetail.getSegInfos().elementAt(position);

						// The first and last segments are shown as plain text, and only the
						// segments between them go through formatHightLight.
						if (position == 0) {
							name = Utils.formatStr(segInfo1.getInfo());
							holder.text2.setText(name);

						} else if (position == ResultContainer.mBusDetail.getSegInfos().size() - 1) {
							name = Utils.formatStr(segInfo1.getInfo());
							holder.text2.setText(name);
						} else {
							name = Utils.formatStr(segInfo1.getInfo());
							Spanned tmpName = formatHightLight(name);
							if (tmpName != null && !"".equals(tmpName)) {
								holder.text2.setText(tmpName);
							} else {

								holder.text2.setText(name);
							}
						}
					}
				} catch (Exception e) {
				}

			}
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			TextView text2;
		}
	}

	private class RouteBusDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCount;

		public RouteBusDetailAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			if (ResultContainer.mBusDetail != null) {
				mCount = ResultContainer.mBusDetail.getSegInfos().size();
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bus_detail_item, null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text2.setTextColor(Color.BLACK);
				holder.text2.setTypeface(Typeface.MONOSPACE);
				holder.text2.setPadding(4, 6, 4, 6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// text1 is hidden on every row, including recycled ones.
			holder.text1.setVisibility(View.GONE);
			if (ResultContainer.mBusDetail != null) {
				if (position < ResultContainer.mBusDetail.getSegInfos().size()) {
					try {
						BusDetail.SegInfo segInfo = (BusDetail.SegInfo) ResultContainer.mBusDetail.getSegInfos().elementAt(position);

						// The first segment always gets the start icon and the last gets the end
						// icon, whatever their action value.
						if (position == 0) {
							holder.icon1.setImageResource(R.drawable.from);
							name = Utils.formatStr(segInfo.getInfo());
							// An unusable name falls back to the geo_point string.
							if (Utils.isStrAvail(name)) {
								holder.text2.setText(name);
							} else {
								holder.text2.setText(getResources().getString(R.string.geo_point));
							}
						} else if (position == ResultContainer.mBusDetail.getSegInfos().size() - 1) {
							holder.icon1.setImageResource(R.drawable.end);
							name = Utils.formatStr(segInfo.getInfo());

							if (Utils.isStrAvail(name)) {
								holder.text2.setText(name);
							} else {
								holder.text2.setText(getResources().getString(R.string.geo_point));
							}
						} else {
							// Middle segments use their action icon and highlighted text, with the
							// plain name as a fallback.
							holder.icon1.setImageResource(RouteInfo.imgActions[segInfo.getAction()]);
							name = Utils.formatStr(segInfo.getInfo());
							Spanned tmpName = formatHightLight(name);
							if (tmpName != null && !"".equals(tmpName)) {
								holder.text2.setText(tmpName);
							} else {

								holder.text2.setText(name);
							}
						}
					} catch (Exception e) {
					}

				}
			}
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			TextView text1;
			TextView text2;
		}
	}
	private class ScreenControlReceiverBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Screen off asks the service to stop GPS, and screen on asks it to start again; other
			// actions are ignored.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("stopGPS", true);
				startService(in);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("startGPS", true);
				startService(in);
			}
		}

	}

	private class RouteSearchResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RouteSearchResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Unlike the other adapters, the count is read from mapUtil on every call, so it
			// follows changes to the result vector.
			if (mapUtil.tmp_search_route_results != null) {
				return mapUtil.tmp_search_route_results.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			POIObject mPOIObject;
			String name;
			String address;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_list_item, null);

				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mapUtil.tmp_search_route_results != null) {

				mPOIObject = mapUtil.tmp_search_route_results.elementAt(position);
				name = Utils.formatStr(mPOIObject.getName());
				address = Utils.formatStr(mPOIObject.getAddress());
				holder.text1.setText(String.valueOf(position + 1) + "." + name);
				holder.text2.setText(address);

			}
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;

		}
	}
	

	private class SmsReceiverBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The result code is the one set for the send broadcast; RESULT_OK counts as success
			// and any other code shows the failure message.
			int code = this.getResultCode();
			switch (code) {
				case Activity.RESULT_OK:

					Toast.makeText(MapViewActivity.this, R.string.loc_message_sending_success,
							3000).show();
					break;
				default:
					Toast.makeText(MapViewActivity.this, R.string.loc_message_sending_fail, 3000)
							.show();
					break;
			}
		}
	}

}
