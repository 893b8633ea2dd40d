/*
 * Shows a race route on a dark-styled, non-interactive Google map held in a SupportMapFragment.
 * setData sets the title's visibility, stores the item and calls setMap. setMap commits a new map
 * fragment into R.id.raceinfomap_map through the fragment manager, so setFragmentManager must be
 * called first. When the map is ready, setCameraMapAndPoints parses "coordenates" into LatLng
 * points and draws a polyline. It also adds start and finish markers rendered from inflated
 * layouts into bitmaps, then fits the camera around the route. The parsed list is kept for the
 * expand button, and destroyView removes the fragment before the parent's teardown.
 */
package com.allefen.view_commons.view.widget.raceinformation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.core_copernico.service.map.MarkerSplitInfo;
import com.allefen.core_copernico.util.LocationUtil;
import com.allefen.view_commons.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RaceInfoMap extends RaceInfoExpandable<ArrayList<LatLng>> {
	protected TextView raceinfomap_name;
	protected Button raceinfomap_more;
	protected View view;
	/**
	 * Stays null until the map is ready and points are parsed; the expand button sends whatever it
	 * holds when tapped.
	 */
	private ArrayList<LatLng> latLngList = null;
	protected View titleLayout;
	
	protected GoogleMap mMap;
	private SupportMapFragment raceinfomap_map;
	private FragmentManager fragmentManager;
	
	private RaceInfoItem item;
	
	public RaceInfoMap(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		view = LayoutInflater.from(getContext()).inflate(R.layout.vl_view_raceinfo_map, this, true);
		raceinfomap_name = view.findViewById(R.id.raceinfomap_name);
		raceinfomap_more = view.findViewById(R.id.raceinfomap_more);
        // latLngList is read at click time, not when the listener is set.
        raceinfomap_more.setOnClickListener(view -> onExpand(RaceInfoMap.this, raceinfomap_name.getText().toString(), latLngList));
		titleLayout = view.findViewById(R.id.titleLayout);
	}
	
	public View getMapView(){
	    return view.findViewById(R.id.raceinfomap_map);
    }
	
	private void setMap() {
		// Each call creates a fresh fragment, and replace swaps out any fragment already in the
		// container.
		raceinfomap_map = SupportMapFragment.newInstance(new GoogleMapOptions());
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.raceinfomap_map, raceinfomap_map);
		ft.commit();
		
		Log.d(RaceInfoMap.class.toString(), "Initialising Google Maps");
		// The callback runs asynchronously and reads the item field at that time, so it draws the
		// item from the latest setData.
		raceinfomap_map.getMapAsync(mMap -> {
			Log.d(RaceInfoMap.class.toString(), "Initialised Google Maps");
			RaceInfoMap.this.mMap = mMap;
			RaceInfoMap.this.mMap.getUiSettings().setMapToolbarEnabled(false);
			RaceInfoMap.this.mMap.getUiSettings().setRotateGesturesEnabled(false);
			// Turns off every gesture, so the map is a static preview.
			RaceInfoMap.this.mMap.getUiSettings().setAllGesturesEnabled(false);
			RaceInfoMap.this.mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_dark));

			setCameraMapAndPoints(item);
		});
	}
	
	@Override
	public void destroyView() {
		Log.d(RaceInfoMap.class.toString(), "Destroying view");
		try{
			// A failing remove commit is only logged, so the code below still destroys the
			// fragment view and clears the reference.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(raceinfomap_map);
			ft.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
		    // Throwable is caught and the reference is nulled in finally, so a later call cannot
		    // reuse a destroyed fragment.
		    raceinfomap_map.onDestroyView();
        }catch(Throwable e){
		    e.printStackTrace();
        }finally{
			raceinfomap_map = null;
		}
		super.destroyView();
	}
	
	/**
	 * Does nothing until getMapAsync has set mMap. Entries without numeric "lat" and "lng" are
	 * skipped one by one. A missing key, a non-array value or a null item leaves the list null,
	 * which skips the route and gives null bounds. Any other exception is logged, and the field is
	 * then left unchanged.
	 */
	protected void setCameraMapAndPoints(RaceInfoItem item) {
		try{
			if(mMap != null){
				mMap.clear();
				ArrayList<LatLng> latLngList = null;
				if(item != null && item.getDataAsObject().has("coordenates")){
					JsonElement coordinates = item.getDataAsObject().get("coordenates");
					if(coordinates.isJsonArray()){
						JsonArray jsonArray = coordinates.getAsJsonArray();
						latLngList = new ArrayList<>();
						JsonElement object;
						for(Iterator<JsonElement> iterator = jsonArray.iterator(); iterator.hasNext(); ){
							object = iterator.next();
							try{
								latLngList.add(new LatLng(object.getAsJsonObject().get("lat").getAsDouble(),
									object.getAsJsonObject().get("lng").getAsDouble()));
							} catch(Exception e){}
						}
					}
				}
				Log.d(RaceInfoMap.class.toString(), "Number of points: " + (latLngList == null ? 0 : latLngList.size()));
				setRaceMapRoute(latLngList);
				centerMapCamera(latLngList);
				
				// The field is updated only after drawing, so the expand button never sees a
				// partly parsed list.
				this.latLngList = latLngList;
			}
		} catch(Exception e){
			Log.e(RaceInfoMap.class.toString(), e.getMessage());
		}
	}
	
	/**
	 * Draws a 6 px polyline and builds at most two markers. The start marker's heading comes from
	 * the first two points, and the finish marker sits on the last point. With a single point,
	 * both markers share that position and the start heading is left unset.
	 */
	protected void setRaceMapRoute(List<LatLng> latLngList){
		int color = ContextCompat.getColor(getContext(), R.color.aqua_blue);
		if(latLngList != null){
			PolylineOptions polylineOptions;
			polylineOptions = new PolylineOptions().
				addAll(latLngList).
				color(color).
				width(6);
			
			mMap.addPolyline(polylineOptions);
			
			List<MarkerSplitInfo> markerSplitInfoList = new ArrayList<>();
			if(latLngList.size() > 0){
				MarkerSplitInfo splitExit = new MarkerSplitInfo();
				splitExit.position = latLngList.get(0);
				if(latLngList.size() > 1){
					splitExit.degrees = LocationUtil.getDegreesBetweenPoints(latLngList.get(0), latLngList.get(1));
				}
				markerSplitInfoList.add(splitExit);
				
				MarkerSplitInfo splitGoal = new MarkerSplitInfo();
				splitGoal.position = latLngList.get(latLngList.size() - 1);
				markerSplitInfoList.add(splitGoal);
			}
			setMarkersSplits(this.mMap, color, markerSplitInfoList);
		}
	}
	
	/**
	 * The exit icon is rotated so it points along the route's first segment.
	 */
	private Bitmap getExitMarkerBitmapFromView(float degrees, int accentColor) {
		View view = getMarkerView(R.layout.vl_marker_exit_map_layout, accentColor);
		
		View markerImage = view.findViewById(R.id.marker_exit_image);
		markerImage.setRotation(degrees);
		
		return getMarkerBitmapFromView(view);
	}
	
	/**
	 * Inflating with this as parent but without attaching resolves the layout params without
	 * adding the view. From Lollipop on, the border is tinted with the accent colour; older
	 * versions use a fixed blue drawable.
	 */
	private View getMarkerView(int layoutId, int accentColor){
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		
		View viewBorder = view.findViewById(R.id.viewBorder);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			viewBorder.setBackgroundTintList(ColorStateList.valueOf(accentColor));
		} else {
			viewBorder.setBackgroundResource(R.drawable.vl_background_rounded_blue);
		}
		return view;
	}
	
	private Bitmap getGoalMarkerBitmapFromView(int accentColor) {
		View view = getMarkerView(R.layout.vl_marker_goal_map_layout, accentColor);
		return getMarkerBitmapFromView(view);
	}
	
	/**
	 * Measuring with UNSPECIFIED gives the view its natural size. It is laid out at the origin and
	 * drawn into an ARGB_8888 bitmap of that size. A view that measures zero wide or high makes
	 * createBitmap throw.
	 */
	private Bitmap getMarkerBitmapFromView(View view) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		
		Bitmap bitmap = Bitmap.createBitmap(
				view.getMeasuredWidth(),
				view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	
	private Bitmap getSplitMarkerBitmapFromView(String splitName, int accentColor) {
		View view = getMarkerView(R.layout.vl_marker_split_map_layout, accentColor);
		
		TextView textView = view.findViewById(R.id.marker_split_name);
		if(splitName != null){
			// A null name is passed through unchanged to setText.
			splitName = splitName.toUpperCase();
		}
		textView.setText(splitName);
		
		return getMarkerBitmapFromView(view);
	}
	
	/**
	 * Fits the bounds with 80 px padding. newLatLngBounds without a size throws if the map has no
	 * layout yet, and also fails on null bounds. The fallback uses the screen size and 20% of its
	 * width as padding, so 1080 px gives 216 px. A second failure is only logged.
	 */
	protected void centerMapCamera(List<LatLng> latLngList) {
		LatLngBounds latLngBounds = getLatLngBounds(latLngList);
		try{
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
					latLngBounds,
					80));
		} catch(Exception e){
			Log.e(RaceInfoMap.class.toString(), "Error", e);
			try{
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				int padding = (int) (width * 0.20);
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding));
			} catch(Exception ex){
				Log.e(RaceInfoMap.class.toString(), "Error catching and patching", e);
			}
		}
	}
	
	// Buscamos el bounds que englobe todos los puntos
	protected LatLngBounds getLatLngBounds(List<LatLng> latLngList) {
		LatLngBounds latLngBounds;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if(latLngList != null){
			for(final LatLng point : latLngList){
				builder.include(point);
			}
		}
		// build() throws when no point was included, so an empty or null list returns null bounds.
		try{
			latLngBounds = builder.build();
		} catch(Exception e){
			e.printStackTrace();
			latLngBounds = null;
		}
		return latLngBounds;
	}
	
	/**
	 * Icons are chosen by index: 0 gets the exit marker, the last index gets the goal marker, and
	 * any index in between gets a split marker with an empty name. A one-item list gets only the
	 * exit marker. Markers are anchored at their centre.
	 */
	private void setMarkersSplits(GoogleMap googleMap, int color, List<MarkerSplitInfo> splitMarkersPoints) {
		if(splitMarkersPoints != null && googleMap != null){
			for(int i = 0; i < splitMarkersPoints.size(); i++){
				MarkerSplitInfo splitMarker = splitMarkersPoints.get(i);
				
				Bitmap markerBitmap;
				BitmapDescriptor bitmapDescriptor;
				
				if(i == 0){
					markerBitmap = getExitMarkerBitmapFromView(splitMarker.degrees, color);
					bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
				} else if(i == splitMarkersPoints.size() - 1){
					markerBitmap = getGoalMarkerBitmapFromView(color);
					bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
				} else{
					String name = "";
					markerBitmap = getSplitMarkerBitmapFromView(name, color);
					bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
				}
				
				MarkerOptions markerOptions = new MarkerOptions().position(splitMarker.position).icon(bitmapDescriptor).
					anchor(0.5f, 0.5f);
				googleMap.addMarker(markerOptions);
			}
		}
	}
	
	@Override
	public void setData(RaceInfoItem raceInfoItem) {
		// A null item hides the title but still builds the map, which then shows no route.
		if(raceInfoItem == null){
			raceinfomap_name.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		} else{
			raceinfomap_name.setVisibility(View.VISIBLE);
			raceinfomap_name.setText(raceInfoItem.getName());
			titleLayout.setVisibility(View.VISIBLE);
		}
		
		item = raceInfoItem;
		setMap();
	}
	
	/**
	 * Must be set before setData and destroyView, since both begin transactions on it.
	 */
	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
}
