/*
 * Holds the summary of one dive log entry for a list: its database index, date, start time, bottom
 * time, place names, map position and zoom, and photo file name. Instances pass between Android
 * components as a Parcelable, and writeToParcel and the private Parcel constructor must handle the
 * fields in exactly the same order. The getters turn the stored date, start time and bottom time
 * into padded text and return an empty string while a value still equals LogData.BLANK_VALUE.
 * getLatLng gives null until both coordinates are set.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.StringTool;

public class LogListData implements Parcelable{

	/**
	 * Each field starts at LogData.BLANK_VALUE or empty text, which the getters treat as not set.
	 */
	public int dbIndex = LogData.BLANK_VALUE;
	public long date = LogData.BLANK_VALUE;
	public long startTime = LogData.BLANK_VALUE;
	public int bottomTimeMinute = LogData.BLANK_VALUE;
	public String location = "";
	public String point = "";
	public double pointLatitude = LogData.BLANK_VALUE;
	public double pointLongitude = LogData.BLANK_VALUE;
	public String photoFileName = "";
	//一時的な写真URIの保持
	public Uri tmpPhotoURI = null;
	public float mapZoom = LogData.MAP_ZOOM_DEFAULT;


	public LogListData(){
	}


	private LogListData(Parcel in) {
		this.dbIndex = in.readInt();
		this.date = in.readLong();
		this.startTime = in.readLong();
		this.bottomTimeMinute = in.readInt();
		this.location = in.readString();
		this.point = in.readString();
		this.pointLatitude = in.readDouble();
		this.pointLongitude = in.readDouble();
		// mapZoom is read before photoFileName to mirror the write order; swapping any two reads
		// would assign values to the wrong fields.
		this.mapZoom = in.readFloat();
		this.photoFileName = in.readString();
		// The list holds the photo URI if one was written, and an empty list restores null.
		ArrayList<Uri> uriList = in.readArrayList(null);
		if(uriList.size() != 0){
			this.tmpPhotoURI = uriList.get(0);
		}
		else{
			this.tmpPhotoURI = null;
		}
	}

	/**
	 * Android uses this creator to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<LogListData> CREATOR = new Parcelable.Creator<LogListData>(){

		@Override
		public LogListData createFromParcel(Parcel source){
			return new LogListData(source);
		}

		@Override
		public LogListData[] newArray(int size){
			return new LogListData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(this.dbIndex);
		dest.writeLong(this.date);
		dest.writeLong(this.startTime);
		dest.writeInt(this.bottomTimeMinute);
		dest.writeString(this.location);
		dest.writeString(this.point);
		dest.writeDouble(this.pointLatitude);
		dest.writeDouble(this.pointLongitude);
		dest.writeFloat(this.mapZoom);
		dest.writeString(this.photoFileName);
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		if(this.tmpPhotoURI != null){
			uriList.add(this.tmpPhotoURI);
		}
		dest.writeList(uriList);
	}

	public boolean deleteFromDB(Dao dao, Context context){

		// Deletion goes by dbIndex alone, and the dao's boolean result is returned unchanged.
		return dao.deleteLogData(this.dbIndex, context);
	}

	public String getDateStr(){

		if(this.date != LogData.BLANK_VALUE){
			int[] dateIntArray = StringTool.getDateIntsyyyyMMdd(this.date);

			String dateStr = "";
			dateStr += String.valueOf(dateIntArray[0]);
			dateStr += "/";
			// Month and day are zero-padded to two digits while the year is written as returned,
			// giving yyyy/MM/dd.
			dateStr += dateIntArray[1] < 10 ? "0" + String.valueOf(dateIntArray[1]) : String.valueOf(dateIntArray[1]);
			dateStr += "/";
			dateStr += dateIntArray[2] < 10 ? "0" + String.valueOf(dateIntArray[2]) : String.valueOf(dateIntArray[2]);

			return dateStr;
		}else{
			return "";
		}
	}

	public String getStartTimeStr(){

		if(this.startTime != LogData.BLANK_VALUE){
			int[] timeIntArray = StringTool.getTimeIntsHHmm(this.startTime);

			String startTimeStr = "";
			// Both parts are padded to two digits, e.g. 9 and 5 give 09:05.
			startTimeStr += timeIntArray[0] < 10 ? "0" + String.valueOf(timeIntArray[0]) : String.valueOf(timeIntArray[0]);
			startTimeStr += ":";
			startTimeStr += timeIntArray[1] < 10 ? "0" + String.valueOf(timeIntArray[1]) : String.valueOf(timeIntArray[1]);

			return startTimeStr;
		}else{
			return "";
		}
	}

	public String getBottomTimeStr(){

		if(this.bottomTimeMinute != LogData.BLANK_VALUE){
			int[] timeIntArray = StringTool.getTimeIntsHHmmFromMinute(this.bottomTimeMinute);

			String bottomTimeStr = "";
			bottomTimeStr += String.valueOf(timeIntArray[0]) + "h";
			// Hours are not padded but minutes are, e.g. parts 1 and 5 give 1h05m.
			bottomTimeStr += timeIntArray[1] < 10 ? "0" + String.valueOf(timeIntArray[1]) : String.valueOf(timeIntArray[1]);
			bottomTimeStr += "m";
			return bottomTimeStr;
		}else{
			return "";
		}
	}

	public void setLatLng(LatLng latlng){
		this.pointLatitude = latlng.latitude;
		this.pointLongitude = latlng.longitude;
	}

	public LatLng getLatLng(){

		// Either coordinate still at BLANK_VALUE counts as no position.
		if(this.pointLatitude == LogData.BLANK_VALUE || this.pointLongitude == LogData.BLANK_VALUE){
			return null;
		}else{
			return new LatLng(this.pointLatitude, this.pointLongitude);
		}
	}
}
