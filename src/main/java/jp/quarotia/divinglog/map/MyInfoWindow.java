/*
 * Supplies the contents of map info windows. It shows a log entry's point name and a 100x100
 * thumbnail of its photo. The marker's snippet holds an index into the list given to the
 * constructor, and render uses it to look up the entry. getInfoWindow returns null, so the map
 * keeps its default frame and asks getInfoContents for the inner view. One inflated view is filled
 * again for each marker.
 */
package jp.quarotia.divinglog.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;

import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.tools.DCFileHandler;

public class MyInfoWindow implements GoogleMap.InfoWindowAdapter {

	/**
	 * Inflated once in the constructor and rewritten by render every time a window is shown.
	 */
	private View mWindow = null;
	private ArrayList<LogListData> mLogs = null;
	private Activity mActivity = null;
	private DCFileHandler mHandler = null;
	
	public MyInfoWindow(Activity pActivity,
			ArrayList<LogListData> pLogs){
		
		mActivity = pActivity;
		mWindow = pActivity.getLayoutInflater().inflate(R.layout.my_info_window, null);
		mLogs = pLogs;
		
		try {
			// Construction failure leaves mHandler null; render then shows the fallback icon.
			mHandler = new DCFileHandler(mActivity);
		} catch (Exception e) {
			mHandler = null;
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		render(marker,mWindow);
		return mWindow;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	
	private void render(Marker marker,View view){
		// The snippet must be a decimal index that is valid for mLogs. Otherwise parseInt or get
		// throws. MyMapFragment sets "0" for a single marker and i for the i-th marker of a list.
		int pos = Integer.parseInt(marker.getSnippet());
		LogListData data = mLogs.get(pos);
		
		TextView tv = (TextView)view.findViewById(R.id.my_info_window_title);
		tv.setText(data.point);
		
		Bitmap bmp = null;
		String fileName =data.photoFileName;
		ImageView img = (ImageView)view.findViewById(R.id.my_info_window_image);
		// A temporary photo URI takes precedence. The stored file name is tried only when there is
		// no URI.
		if (mHandler != null && data.tmpPhotoURI != null){
			try {
				bmp = mHandler.getResizeBitmapFromUri(
						data.tmpPhotoURI, 
						100, 
						100);
			} catch (IOException e) {
				// A failed load leaves bmp null, so the fallback icon below is used.
				e.printStackTrace();
			}
		}
		else if (mHandler != null && fileName != null 
				&& fileName.length() != 0){
			if (mHandler.isImageFileExist(fileName)){
				try {
					bmp = mHandler.getResizeImageFromFileName(
							fileName,
							100,
							100);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bmp != null){
			img.setImageBitmap(bmp);
		}
		else{
			// Fallback for no handler, no photo, a missing file, or a failed decode.
			img.setImageResource(R.drawable.homeview_log_icon);
		}
	}

}
