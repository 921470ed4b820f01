/*
 * Holds one dive log entry as a mutable record with public fields, where BLANK_VALUE marks a
 * numeric field the user has not filled in. The record travels between Android components as a
 * Parcelable, and the Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. Setters and getters move values between the stored form and the user's units through a
 * Setting object, and string getters return an empty string for blank values. saveData runs save
 * on an AsyncTask, which first writes pending photo Uris and a temporary sign file under names
 * built from dbIndex, then hands the record to the Dao and reports back through a callback on the
 * UI thread. getBackupStrArray flattens the record into header-prefixed text lines.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.StringTool;
import jp.quarotia.divinglog.tools.ValidateTool;

/**
 * ダイブログデータ
 * 本クラスのprivateフィールドは使用しないこと.かならずアクセサを使用する.
 */
public class LogData implements Parcelable{
    /**
     * Sentinel for a numeric field with no value. Getters compare against it and fall back to an
     * empty string or zero, so any stored value equal to -999 is treated as blank by every check
     * in this class.
     */
    public static final int BLANK_VALUE = -999;
    public static final float MAP_ZOOM_DEFAULT = 6.0f;
    /**
     * Set by addUriToPhotoFileNames once photoFileNames may hold Uri entries, and save then writes
     * those Uris out as image files. The flag is carried through the Parcel but nothing in this
     * class clears it, including save after it replaces the Uris with file names.
     */
    private boolean photoTmpFlag = false;
    /**
     * Set by setTmpInstructorSignFileName. It tells save that instructorSignFileName names a
     * temporary file that has to be moved to its final name.
     */
    private boolean instructorSignTmpFlag = false;

    /**
     * Database row id, BLANK_VALUE until the record is stored. save builds the photo and sign file
     * names from it.
     */
    public int dbIndex = BLANK_VALUE;
    public long createDate = System.currentTimeMillis();
    /**
     * Dive day as a timestamp from StringTool. getDateStr treats BLANK_VALUE as no date.
     */
    public long date = StringTool.getInitDateTimeStamp();
    public String location = "";
    public String point = "";
    public Type.EntryType entryType = Type.EntryType.Boat;
    /**
     * Both coordinates stay BLANK_VALUE until a spot is chosen, and getLatLng returns null unless
     * both are set.
     */
    public double pointLatitude = BLANK_VALUE;
    public double pointLongitude = BLANK_VALUE;
    /**
     * Map zoom level for the spot, also copied into LogListData.
     */
    public float mapZoom = MAP_ZOOM_DEFAULT;
    /**
     * Raw list mixing String file names with android Uri entries added by addUriToPhotoFileNames,
     * so callers check each element with instanceof. The first entry serves as the thumbnail.
     */
    public ArrayList photoFileNames = new ArrayList();
    /**
     * Start time as a timestamp. Only its hour and minute are read back, through
     * StringTool.getTimeIntsHHmm.
     */
    public long startTime = BLANK_VALUE;
    /**
     * Dive duration in whole minutes. It is added to startTime to derive the end time and divides
     * the air consumption formula.
     */
    public int bottomTimeMinute = BLANK_VALUE;
    /**
     * Comma-separated dive computer samples. getDepthArray negates each depth, while
     * getWaterTempArray parses temperatures unchanged.
     */
    public String depthCSVstr = "";
    public String tempCSVstr = "";
    /**
     * Depths, pressures, temperatures, transparency, weight and suit thickness are stored as the
     * values Setting's setConversion methods return, and they are shown through its matching
     * getConversion methods.
     */
    public double aveDepth = BLANK_VALUE;
    public double maxDepth = BLANK_VALUE;
    public double startPressure = BLANK_VALUE;
    public double endPressure = BLANK_VALUE;
    public Type.WeatherType weatherType = Type.WeatherType.Unknown;
    public Type.WaveType waveType = Type.WaveType.Unknown;
    public Type.CurrentType currentType = Type.CurrentType.Unknown;
    public Type.WindType windType = Type.WindType.Unknown;
    public double temp = BLANK_VALUE;
    public double waterTemp = BLANK_VALUE;
    public double transparency = BLANK_VALUE;
    public Type.AirType airType = Type.AirType.NoneSpecified;
    public Type.TankType tankType = Type.TankType.NoneSpecified;
    public int tankSize = BLANK_VALUE;
    public Type.SaftyFactor saftyFactor = Type.SaftyFactor.NoneSpecified;
    /**
     * Indicator readings copied from dive computer data by setDCLinkData. They default to 0 rather
     * than BLANK_VALUE.
     */
    public int n2Indicator = 0;
    public int o2Indicator = 0;
    /**
     * The eight warning flags take bits 0 through 7 of the dive computer warning byte in
     * setWaringFromByte, in this field order.
     */
    public boolean ascentRateWarning = false;
    public boolean decoWarning = false;
    public boolean depthWarnig = false;
    public boolean po2Warning = false;
    public boolean o2Warning = false;
    public boolean maxDepthWarning = false;
    public boolean mValueWarning = false;
    public boolean overFlowWarning = false;
    public double weight = BLANK_VALUE;
    public String instructorName = "";
    public String instructorSignFileName = "";
    public String buddyNmae = "";
    public String memo = "";
    /**
     * Suit types for the dive. setSuitCSVStr turns empty input into a single NoneSpecified entry,
     * and getSuitTypeStr renders that as an empty string.
     */
    public ArrayList<Type.SuitType> suitTypeArray = new ArrayList<Type.SuitType>();
    /**
     * Becomes true once setDCLinkData has copied dive computer data into this record.
     */
    public boolean dataLinkFlag = false;
    /**
     * Nitrox oxygen percentage, checked by validateNitroxratio.
     */
    public int nitroxRatio = BLANK_VALUE;
    public double suitThickness = BLANK_VALUE;
    /**
     * Id of the linked dive computer log, empty while no data is linked.
     */
    public String dcLogID = "";

    /**
     * The field initialisers give a blank record: numeric values at BLANK_VALUE, indicators at 0,
     * text empty, and createDate set to the current time.
     */
    public LogData(){}


    /**
     * Rebuilds a record from a Parcel written by writeToParcel. Every read must match the write
     * order and type there, otherwise every later field shifts and is misread. Enum fields come
     * back from their ordinal, so reordering a Type enum changes what a parcel decodes to, and an
     * out-of-range ordinal throws ArrayIndexOutOfBoundsException.
     */
    private LogData(Parcel in) {
        dbIndex = in.readInt();
        createDate = in.readLong();
        date = in.readLong();
        location = in.readString();
        point = in.readString();
        entryType = Type.EntryType.values()[in.readInt()];
        pointLatitude = in.readDouble();
        pointLongitude = in.readDouble();
        mapZoom = in.readFloat();
        // photoTmpFlag is read between mapZoom and the photo list, mirroring writeToParcel, so a
        // record holding unsaved Uris keeps that state across the trip.
        photoTmpFlag = in.readInt() ==1? true : false;
        photoFileNames = in.readArrayList(null);
        startTime = in.readLong();
        bottomTimeMinute = in.readInt();
        depthCSVstr = in.readString();
        tempCSVstr = in.readString();
        aveDepth = in.readDouble();
        maxDepth = in.readDouble();
        startPressure = in.readDouble();
        endPressure = in.readDouble();
        weatherType = Type.WeatherType.values()[in.readInt()];
        waveType = Type.WaveType.values()[in.readInt()];
        currentType = Type.CurrentType.values()[in.readInt()];
        windType = Type.WindType.values()[in.readInt()];
        temp = in.readDouble();
        waterTemp = in.readDouble();
        transparency = in.readDouble();
        airType = Type.AirType.values()[in.readInt()];
        tankType = Type.TankType.values()[in.readInt()];
        tankSize = in.readInt();
        saftyFactor = Type.SaftyFactor.values()[in.readInt()];
        n2Indicator = in.readInt();
        o2Indicator = in.readInt();
        ascentRateWarning = (in.readInt()==1? true : false);
        decoWarning = (in.readInt()==1? true : false);
        depthWarnig = (in.readInt()==1? true : false);
        po2Warning = (in.readInt()==1? true : false);
        o2Warning = (in.readInt()==1? true : false);
        maxDepthWarning = (in.readInt()==1? true : false);
        mValueWarning = (in.readInt()==1? true : false);
        overFlowWarning = (in.readInt()==1? true : false);
        weight = in.readDouble();
        instructorName = in.readString();
        instructorSignTmpFlag = (in.readInt()==1? true : false);
        instructorSignFileName = in.readString();
        buddyNmae = in.readString();
        suitTypeArray = in.readArrayList(null);
        memo = in.readString();
        dataLinkFlag = (in.readInt()==1? true : false);
        nitroxRatio = in.readInt();
        suitThickness = in.readDouble();
        dcLogID = in.readString();
    }

    /**
     * Required by the Parcelable contract. Android uses it to rebuild LogData objects and arrays
     * from a Parcel.
     */
    public static final Creator<LogData> CREATOR = new Creator<LogData>() {
        @Override
        public LogData createFromParcel(Parcel in) {
            return new LogData(in);
        }

        @Override
        public LogData[] newArray(int size) {
            return new LogData[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including the two private temp flags, in the order the Parcel
     * constructor reads them, so a new field has to go at the same position in both methods.
     * Booleans are written as 1 or 0 and enums as their ordinal.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dbIndex);
        dest.writeLong(createDate);
        dest.writeLong(date);
        dest.writeString(location);
        dest.writeString(point);
        dest.writeInt(entryType.ordinal());
        dest.writeDouble(pointLatitude);
        dest.writeDouble(pointLongitude);
        dest.writeFloat(mapZoom);
        dest.writeInt(photoTmpFlag==true? 1 : 0);
        dest.writeList(photoFileNames);
        dest.writeLong(startTime);
        dest.writeInt(bottomTimeMinute);
        dest.writeString(depthCSVstr);
        dest.writeString(tempCSVstr);
        dest.writeDouble(aveDepth);
        dest.writeDouble(maxDepth);
        dest.writeDouble(startPressure);
        dest.writeDouble(endPressure);
        dest.writeInt(weatherType.ordinal());
        dest.writeInt(waveType.ordinal());
        dest.writeInt(currentType.ordinal());
        dest.writeInt(windType.ordinal());
        dest.writeDouble(temp);
        dest.writeDouble(waterTemp);
        dest.writeDouble(transparency);
        dest.writeInt(airType.ordinal());
        dest.writeInt(tankType.ordinal());
        dest.writeInt(tankSize);
        dest.writeInt(saftyFactor.ordinal());
        dest.writeInt(n2Indicator);
        dest.writeInt(o2Indicator);
        dest.writeInt(ascentRateWarning==true? 1:0);
        dest.writeInt(decoWarning==true? 1:0);
        dest.writeInt(depthWarnig==true? 1:0);
        dest.writeInt(po2Warning==true? 1:0);
        dest.writeInt(o2Warning==true? 1:0);
        dest.writeInt(maxDepthWarning==true? 1:0);
        dest.writeInt(mValueWarning==true? 1:0);
        dest.writeInt(overFlowWarning==true? 1:0);
        dest.writeDouble(weight);
        dest.writeString(instructorName);
        dest.writeInt(instructorSignTmpFlag==true? 1:0);
        dest.writeString(instructorSignFileName);
        dest.writeString(buddyNmae);
        dest.writeList(suitTypeArray);
        dest.writeString(memo);
        dest.writeInt(dataLinkFlag==true? 1:0);
        dest.writeInt(nitroxRatio);
        dest.writeDouble(suitThickness);
        dest.writeString(dcLogID);


    }

    /**
     * Builds the lighter LogListData used for list rows. If the thumbnail entry is a String it
     * goes to photoFileName; if it is a still-unsaved Uri it goes to tmpPhotoURI. The other field
     * is then left empty or null. With no photos getThumbnailPhotoFileName returns an empty
     * String, so photoFileName is empty and tmpPhotoURI is null.
     */
    public LogListData createLogListdata() {
        LogListData data = new LogListData();
        data.dbIndex = dbIndex;
        data.date = date;
        data.startTime = startTime;
        data.bottomTimeMinute = bottomTimeMinute;
        data.location = location;
        data.point = point;
        data.pointLatitude = pointLatitude;
        data.pointLongitude = pointLongitude;
        data.photoFileName = getThumbnailPhotoFileName() instanceof String? (String)getThumbnailPhotoFileName() : "";
        data.tmpPhotoURI = getThumbnailPhotoFileName() instanceof Uri? (Uri)getThumbnailPhotoFileName() : null;
        data.mapZoom = this.mapZoom;
        return data;
    }

    //非同期でデータ保存
    public void saveData(Dao dao, DCFileHandler fileHandler, Point resizePoint, SaveCallBack callBack) {
        // Starts the background save and returns at once, and the outcome arrives through callBack
        // on the UI thread. save replaces photoFileNames and instructorSignFileName on the worker
        // thread, so edits made to this record before the callback can interleave with it.
        new SaveLogDataAsync(dao, fileHandler, resizePoint, callBack).execute();
    }

    //データ登録/更新
    //写真,インストラクターサインがtmpのままの場合、ファイル書き込みもする
    private boolean save(Dao dao, DCFileHandler fileHandler, Point resizePoint) {

        //写真のリサイズ＆ファイル作成
        if (photoTmpFlag) {
            // Rebuilds the photo list in order. Each Uri is resized to fit resizePoint, written
            // under a name derived from dbIndex and its list index, and replaced by that name,
            // while String entries are kept. Any resize or write failure returns false before
            // photoFileNames is replaced, so the record keeps its Uris, and files written for
            // earlier entries stay on disk.
            Log.e("tag", "写真一時ファイルを書き込み");
            ArrayList newFileNameList = new ArrayList();
            for (int i=0; i<photoFileNames.size(); i++) {
                if (photoFileNames.get(i) instanceof Uri) {
                    Uri uri = (Uri)photoFileNames.get(i);
                    Bitmap bitmap = null;
                    try {
                        bitmap = fileHandler.getResizeBitmapFromUri(uri, resizePoint.x, resizePoint.y);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                    if (bitmap == null) return false;
                    // The name uses the entry's index in the whole list, so the third entry gets
                    // index 2 whether or not the entries before it were Uris.
                    String fileName = DCFileHandler.getPhotoFileNameFromID(dbIndex, i);
                    try {
                        if (fileHandler.writeImageFile(fileName, bitmap) == false) {
                            Log.e("tag", "画像書き込み失敗");
                            return false;
                        } else {
                            newFileNameList.add(fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    // Non-Uri entries are taken as names of files that are already saved, and this
                    // cast needs them to be Strings.
                    newFileNameList.add((String)photoFileNames.get(i));
                }
            }
            // The new list is swapped in only after every entry has succeeded, so a failed save
            // leaves the original list intact for a retry.
            photoFileNames = newFileNameList;
        }


        //サインのファイル作成
        String sighFileName = "";
        // The sign stays under its temporary name until this step moves it to the dbIndex-based
        // name. If the move fails, save returns false and instructorSignFileName still names the
        // temporary file.
        if (instructorSignTmpFlag) {
            Log.e("tag", "サイン一時ファイルを書き込み");
            String tmpFileName = instructorSignFileName;
            sighFileName = DCFileHandler.getSighFileNameFromID(dbIndex);
            if (fileHandler.moveFile(tmpFileName, sighFileName) == false) return false;
            instructorSignFileName = sighFileName;
        }

        //DB登録/更新
        if (dao.updateLogData(this) == false) return false;
        // updateLogData received this record after the file names were replaced, so it saw the
        // final names rather than Uris or the temporary sign name.
        return true;
    }

    /**
     * Deletes the row for this record's dbIndex through the Dao and returns the Dao's result.
     */
    public boolean deleteFromDB(Dao dao, Context context) {
        return dao.deleteLogData(dbIndex, context);
    }

    /**
     * Inner class, so doInBackground calls save on the enclosing LogData and changes that record's
     * fields from a background thread.
     */
    class SaveLogDataAsync extends AsyncTask<String, Integer, Integer> {
        SaveCallBack mCallBack = null;
        Dao mDao = null;
        DCFileHandler mHandler = null;
        Point mSize = null;

        public SaveLogDataAsync(Dao dao, DCFileHandler fileHandler, Point resizePoint, SaveCallBack callBack) {
            mDao = dao;
            mHandler = fileHandler;
            mSize = resizePoint;
            mCallBack = callBack;
        }


        @Override
        protected Integer doInBackground(String... params) {
            // Maps the boolean result to 1 or 0 to fit the Integer result type.
            boolean ret = save(mDao, mHandler, mSize);
            if (ret) return 1;
            else return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the callbacks may touch views. mCallBack is called without
            // a null check, so it must be non-null.
            if (result == 0) mCallBack.fail();
            else mCallBack.success();
        }
    }

    /**
     * Receives the result of saveData: success once the file writes and the Dao update succeed,
     * and fail if any step returns false.
     */
    public interface SaveCallBack {
        public void success();
        public void fail();
    }


    //create date
    public void setCreateDate(long date) {
        this.createDate = date;
    }

    //Date
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Builds the timestamp with StringTool from the given parts. setDCLinkData adds 2000 to its
     * two-digit year before calling this.
     */
    public void setDateWithYear(int year, int month, int day) {
        this.date = StringTool.getTimeStampWithYear(year, month, day);
    }

    /**
     * Formats the date as year/month/day, zero-padding month and day, so month 3 and day 7 become
     * 03 and 07. Returns an empty string when date is BLANK_VALUE.
     */
    public String getDateStr() {
        String ret = "";
        if (date != BLANK_VALUE) {
            int[] dig = StringTool.getDateIntsyyyyMMdd(this.date);
            ret += String.valueOf(dig[0]) + "/";
            if (dig[1] < 10) ret += "0" + String.valueOf(dig[1]) + "/";
            else ret += String.valueOf(dig[1]) + "/";
            if (dig[2] < 10) ret += "0" + String.valueOf(dig[2]);
            else ret += String.valueOf(dig[2]);
        }
        return ret;
    }

    /**
     * Falls back to the current time when date is blank, so callers get digits even for a record
     * with no date.
     */
    public int[] getDateDigitsyyyyMMdd() {
        long date = this.date;
        if (date == BLANK_VALUE) date = System.currentTimeMillis();
        return StringTool.getDateIntsyyyyMMdd(date);
    }

    //Map zoom
    public void setMapZoom(float zoom) {
        this.mapZoom = zoom;
    }

    public float getMapZoom() {
        return this.mapZoom;
    }

    //Spot latitude
    public void setLatitude(double latitude) {
        this.pointLatitude = latitude;
    }

    //Spot longitude
    public void setLongitude(double longitude) {
        this.pointLongitude = longitude;
    }

    //spot LatLng
    public void setLatLng(LatLng latLng) {
        this.pointLatitude = latLng.latitude;
        this.pointLongitude = latLng.longitude;
    }

    /**
     * Returns null unless both coordinates are set, so callers must handle null.
     */
    public LatLng getLatLng() {
        LatLng ret = null;
        if (pointLatitude != BLANK_VALUE && pointLongitude != BLANK_VALUE) {
            ret = new LatLng(pointLatitude, pointLongitude);
        }
        return ret;
    }

    //Photo File Name
    public boolean getPhotoTmpFlag() {
        return this.photoTmpFlag;
    }

    public ArrayList getPhotoFileNames() {
        return this.photoFileNames;
    }

    /**
     * Returns Object because the first entry may be a String name or a Uri. An empty list gives an
     * empty String.
     */
    public Object getThumbnailPhotoFileName() {
        if (photoFileNames.size() != 0) return this.photoFileNames.get(0);
        else return "";
    }

    //photoFileNames : 一時ファイルを使用しない場合のみ　その他の場合addUriToPhotoFileNamesを利用のこと！！
    public void setPhotoFileNames(ArrayList photoFileNames) {
        // Replaces the list without touching photoTmpFlag, so any Uri in the new list is written
        // out only if the flag was already set.
        this.photoFileNames = photoFileNames;
    }

    //photoFileNames : 一時ファイルを使用する写真Uri を追加　画像編集->リサイズ -> 編集反映
    public void addUriToPhotoFileNames(ArrayList<Uri> uriList) {
        // Marks the list as holding Uris so the next save writes them as files. The Uris are
        // appended after existing entries, and their positions fix the index used in their file
        // names.
        photoTmpFlag = true;
        photoFileNames.addAll(uriList);
    }

    //Start time
    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setStartTimeWithHour(int hourHH, int minuteMM) {
        this.startTime = StringTool.getTimeStampWithHour(hourHH, minuteMM);
    }

    /**
     * Formats startTime as HH:mm with zero padding, so hour 9 and minute 5 give 09:05. Returns an
     * empty string when blank.
     */
    public String getStartTimeStr() {
        String ret = "";
        if (startTime != BLANK_VALUE) {
            int[] dig = StringTool.getTimeIntsHHmm(startTime);
            if (dig[0] < 10) ret += "0" + String.valueOf(dig[0]);
            else ret += String.valueOf(dig[0]);
            ret += ":";
            if (dig[1] < 10) ret += "0" + String.valueOf(dig[1]);
            else ret += String.valueOf(dig[1]);
        }
        return ret;
    }

    //0index, 1index 2digit対応済
    public int[] getStartTimeDigitHHmm() {
        // A blank start time yields {0, 0}, so callers receive 00:00 instead of the sentinel.
        if (this.startTime == BLANK_VALUE) return new int[]{0, 0};
        else return StringTool.getTimeIntsHHmm(this.startTime);
    }

    //end time
    public String getEndTimeStr() {
        String ret = "";
        // Needs both a start time and a bottom time, and returns an empty string otherwise.
        if (startTime == BLANK_VALUE || bottomTimeMinute == BLANK_VALUE) return ret;
        // Minutes are converted to milliseconds and added to the start, so 10:30 plus 45 minutes
        // gives 11:15. The multiplication is done in int arithmetic, which holds for bottom times
        // below about 35,791 minutes.
        long endTime = (startTime + (bottomTimeMinute*60*1000));
        int[] dig = StringTool.getTimeIntsHHmm(endTime);
        if (dig[0] < 10) ret += "0" + String.valueOf(dig[0]);
        else ret += String.valueOf(dig[0]);
        ret += ":";
        if (dig[1] < 10) ret += "0" + String.valueOf(dig[1]);
        else ret += String.valueOf(dig[1]);
        return ret;
    }

    //bottom time
    public void setBottomTimeMinute(int bottomTime) {
        this.bottomTimeMinute = bottomTime;
    }

    public void setBottomTimeWithHour(int bottomTimeHH, int bottomTimeMM) {
        // Combines hours and minutes into total minutes, so 1 h 15 min becomes 75.
        this.bottomTimeMinute = bottomTimeHH * 60 + bottomTimeMM;
    }

    /**
     * Zero-pads the hour and minute parts that StringTool splits from the minute count. Returns an
     * empty string when blank.
     */
    public String getBottomTimeStr() {
        String ret = "";
        if (bottomTimeMinute != BLANK_VALUE) {
            int[] dig = StringTool.getTimeIntsHHmmFromMinute(bottomTimeMinute);
            if (dig[0] < 10) ret += "0" + String.valueOf(dig[0]);
            else ret += String.valueOf(dig[0]);
            ret += ":";
            if (dig[1] < 10) ret += "0" + String.valueOf(dig[1]);
            else ret += String.valueOf(dig[1]);
        }
        return ret;
    }

    public String getBottomTimeMinuteStr() {
        String ret = "";
        if (bottomTimeMinute != BLANK_VALUE) ret += String.valueOf(bottomTimeMinute);
        return ret;
    }

    /**
     * Returns 0 for a blank value, for callers that need a number.
     */
    public int getBottomTimeMinuteInt() {
        int ret = 0;
        if (bottomTimeMinute != BLANK_VALUE) ret = bottomTimeMinute;
        return ret;
    }

    //0index, 1index 2digit対応済
    public int[] getBootomTimeDigitHHmm() {
        if (this.bottomTimeMinute == BLANK_VALUE) return new int[]{0, 0};
        else return StringTool.getTimeIntsHHmmFromMinute(this.bottomTimeMinute);
    }

    //depth array
    public double[] getDepthArray() {
        // Splits the CSV and negates each sample, so a depth of 12.5 becomes -12.5. An empty
        // string gives an empty array rather than null, and a non-numeric entry throws
        // NumberFormatException.
        double[] ret = null;
        if (depthCSVstr.length() != 0) {
            String[] depthStrs = depthCSVstr.split(",");
            ret = new double[depthStrs.length];
            for (int i=0; i<depthStrs.length; i++) {
                float depth = Float.parseFloat(depthStrs[i]);
                depth = -depth;
                ret[i] = depth;
            }
        } else {
            ret = new double[0];
        }
        return ret;
    }

    /**
     * Samples are parsed as float and widened to double, so they carry float precision. Empty
     * input gives an empty array.
     */
    public double[] getWaterTempArray() {
        double[] ret = null;
        if (tempCSVstr.length() != 0) {
            String[] tempStrs = tempCSVstr.split(",");
            ret = new double[tempStrs.length];
            for (int i=0; i<tempStrs.length; i++) {
                float temp = Float.parseFloat(tempStrs[i]);
                ret[i] = temp;
            }
        } else {
            ret = new double[0];
        }
        return ret;
    }

    //average depth
    public void setAveDepth(double depth) {
        this.aveDepth = depth;
    }

    /**
     * Builds the depth from three picker digits, using the feet helper when the unit is not
     * metres, then stores the value that setConversionDepth returns.
     */
    public void setAveDepthFromDegits(int[] digits, Setting setting) {
        double depth;
        if (setting.depthUnit == Setting.DepthUnit.M) depth = StringTool.getDoubleFrom3Degits(digits);
        else depth = StringTool.getDoubleFrom3DegitsFt(digits);
        this.aveDepth = setting.setConversionDepth(depth);
    }

    /**
     * Inverse of setAveDepthFromDegits: converts the stored value for display, reading blank as 0,
     * then splits it into three digits with the helper for the current unit.
     */
    public int[] getAveDepthDegits(Setting setting) {
        if (setting.depthUnit == Setting.DepthUnit.M) {
            return StringTool.get3DigitsFromDouble(this.getAveDepthDouble(setting));
        } else {
            return StringTool.get3DigitsFromDoubleFt(this.getAveDepthDouble(setting));
        }
    }

    /**
     * Metres show one decimal and other units none. String.format here uses the default locale,
     * unlike the pressure and temperature strings, which pass Locale.ENGLISH.
     */
    public String getAveDepthStr(Setting setting) {
        String ret = "";
        if (aveDepth != BLANK_VALUE) {
            String format = "%.0f";
            if (setting.depthUnit == Setting.DepthUnit.M) format = "%.1f";
            ret = String.format(format, setting.getConversionDepth(aveDepth)) + setting.depthUnit.toString();
        }
        return ret;
    }

    /**
     * Blank is read as 0 before conversion, so this value cannot tell a blank depth from a real 0.
     */
    public double getAveDepthDouble(Setting setting) {
        double depth = (aveDepth == BLANK_VALUE? 0.0 : aveDepth);
        return setting.getConversionDepth(depth);
    }

    //Max depth
    public void setMaxDepth(double depth) {
        this.maxDepth = depth;
    }

    /**
     * Same digit handling as setAveDepthFromDegits, applied to maxDepth.
     */
    public void setMaxDepthFromDegits(int[] digits, Setting setting) {
        double depth;
        if (setting.depthUnit == Setting.DepthUnit.M) depth = StringTool.getDoubleFrom3Degits(digits);
        else depth = StringTool.getDoubleFrom3DegitsFt(digits);
        this.maxDepth = setting.setConversionDepth(depth);
    }

    /**
     * Splits the converted max depth, with blank read as 0, into three digits for the current
     * unit.
     */
    public int[] getMaxDepthDegits(Setting setting) {
        if (setting.depthUnit == Setting.DepthUnit.M) {
            return StringTool.get3DigitsFromDouble(this.getMaxDepthDouble(setting));
        } else {
            return StringTool.get3DigitsFromDoubleFt(this.getMaxDepthDouble(setting));
        }
    }

    public String getMaxDepthStr(Setting setting) {
        String ret = "";
        if (maxDepth != BLANK_VALUE) {
            String format = "%.0f";
            if (setting.depthUnit == Setting.DepthUnit.M) format = "%.1f";
            ret = String.format(format, setting.getConversionDepth(maxDepth)) + setting.depthUnit.toString();
        }
        return ret;
    }

    public double getMaxDepthDouble(Setting setting) {
        double depth = (maxDepth == BLANK_VALUE? 0.0 : maxDepth);
        return setting.getConversionDepth(depth);
    }

    //Pressure
    public void setStartPressure(double pressure) {
        this.startPressure = pressure;
    }

    /**
     * Double.parseDouble throws NumberFormatException on non-numeric text. Callers can check the
     * text with validateNumericOnly first.
     */
    public void setStartPressureFromString(String pressureStr, Setting setting) {
        double pressure = Double.parseDouble(pressureStr);
        this.startPressure = setting.setConversionPressure(pressure);
    }

    /**
     * Rounds the converted pressure to a whole number and appends a space and the unit.
     * Locale.ENGLISH keeps the number format independent of the device locale.
     */
    public String getStartPressureStr(Setting setting) {
        String ret = "";
        if (startPressure != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.0f", setting.getConversionPressure(startPressure)) + " " + setting.pressureUnit.toString();
        }
        return ret;
    }

    public String getStartPressureStrWithoutUnit(Setting setting) {
        String ret = "";
        if (startPressure != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.0f", setting.getConversionPressure(startPressure));
        }
        return ret;
    }

    /**
     * Reads blank as 0, and the int cast truncates the converted value toward zero, so 199.7
     * becomes 199.
     */
    public int getStartPressureInt(Setting setting) {
        double pressure = (startPressure == BLANK_VALUE? 0.0 : startPressure);
        return (int)setting.getConversionPressure(pressure);
    }

    public void setEndPressure(double pressure) {
        this.endPressure = pressure;
    }

    public void setEndPressureFromString(String pressureStr, Setting setting) {
        double pressure = Double.parseDouble(pressureStr);
        this.endPressure = setting.setConversionPressure(pressure);
    }

    public String getEndPressureStr(Setting setting) {
        String ret = "";
        if (endPressure != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.0f", setting.getConversionPressure(endPressure)) + " " + setting.pressureUnit.toString();
        }
        return ret;
    }

    public String getEndPressureStrWithoutUnit(Setting setting) {
        String ret = "";
        if (endPressure != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.0f", setting.getConversionPressure(endPressure));
        }
        return ret;
    }

    public int getEndPressureInt(Setting setting) {
        double pressure = (endPressure == BLANK_VALUE? 0.0 : endPressure);
        return (int)setting.getConversionPressure(pressure);
    }

    /**
     * Calls getUsedPressureInt and returns an empty string when it gives back the blank sentinel.
     */
    public String getUsedPressureStr(Setting setting) {
        String ret = "";
        if (getUsedPressureInt(setting) != BLANK_VALUE) {
            ret = String.valueOf(getUsedPressureInt(setting)) + " " + setting.pressureUnit.toString();
        }
        return ret;
    }

    /**
     * Converts the stored difference rather than each end, so stored values 200 and 50 give the
     * conversion of 150, which the cast then truncates. Returns BLANK_VALUE when either pressure
     * is blank.
     */
    public int getUsedPressureInt(Setting setting) {
        double ret = BLANK_VALUE;
        if (startPressure != BLANK_VALUE && endPressure != BLANK_VALUE) {
            ret = setting.getConversionPressure(startPressure - endPressure);
        }
        return (int)ret;
    }

    //Temp(air)
    public void setTemp(double temp) {
        this.temp = temp;
    }

    /**
     * Parses air temperature text and stores the value returned by setConversionTemp. It throws
     * NumberFormatException on non-numeric text.
     */
    public void setTempFromString(String tempStr, Setting setting) {
        double temp = Double.parseDouble(tempStr);
        this.temp = setting.setConversionTemp(temp);
    }

    /**
     * Temperatures use the same three-digit helper in every unit, while depths switch to a feet
     * variant.
     */
    public void setTempFromDegits(int[] digits, Setting setting) {
        double temp = StringTool.getDoubleFrom3Degits(digits);
        this.temp = setting.setConversionTemp(temp);
    }

    public int[] getTempDegits(Setting setting) {
        return StringTool.get3DigitsFromDouble(this.getTempDouble(setting));
    }

    /**
     * One decimal with Locale.ENGLISH, with the unit appended and no space between them.
     */
    public String getTempStr(Setting setting) {
        String ret = "";
        if (temp != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.1f", setting.getConversionTemp(temp)) + setting.tempUnit.toString();
        }
        return ret;
    }

    public String getTempStrWithoutUnit(Setting setting) {
        String ret = "";
        if (temp != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.1f", setting.getConversionTemp(temp));
        }
        return ret;
    }

    /**
     * Returns the converted value, or 0 when blank.
     */
    public double getTempDouble(Setting setting) {
        double ret = 0;
        if (temp != BLANK_VALUE) ret = setting.getConversionTemp(temp);
        return ret;
    }

    //Water temp
    public void setWaterTemp(double temp) {
        this.waterTemp = temp;
    }

    /**
     * Same digit handling as setTempFromDegits, stored in waterTemp.
     */
    public void setWaterTempFromDegits(int[] digits, Setting setting) {
        double temp = StringTool.getDoubleFrom3Degits(digits);
        this.waterTemp = setting.setConversionTemp(temp);
    }

    public int[] getWaterTempDegits(Setting setting) {
        return StringTool.get3DigitsFromDouble(this.getWaterTempDouble(setting));
    }

    public String getWaterTempStr(Setting setting) {
        String ret = "";
        if (waterTemp != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.1f", setting.getConversionTemp(waterTemp)) + setting.tempUnit.toString();
        }
        return ret;
    }

    public double getWaterTempDouble(Setting setting) {
        double ret = 0;
        if (waterTemp != BLANK_VALUE) ret = setting.getConversionTemp(waterTemp);
        return ret;
    }

    //Transparency
    public void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    /**
     * Transparency is a distance, so it goes through the depth conversion.
     */
    public void setTransparencyFromString(String transStr, Setting setting) {
        double transparency = Double.parseDouble(transStr);
        this.transparency = setting.setConversionDepth(transparency);
    }

    /**
     * Chooses the digit helper by depth unit, then stores the depth-converted value.
     */
    public void setTransparencyFromDegits(int[] digits, Setting setting) {
        if (setting.depthUnit == Setting.DepthUnit.M) transparency = StringTool.getDoubleFrom3Degits(digits);
        else transparency = StringTool.getDoubleFrom3DegitsFt(digits);
        this.transparency = setting.setConversionDepth(transparency);
    }

    public int[] getTransparencyDegits(Setting setting) {
        if (setting.depthUnit == Setting.DepthUnit.M) {
            return StringTool.get3DigitsFromDouble(this.getTransparencyDouble(setting));
        } else {
            return StringTool.get3DigitsFromDoubleFt(this.getTransparencyDouble(setting));
        }
    }

    /**
     * Transparency is shown as a whole number in either unit, with the depth unit appended.
     */
    public String getTransparencyStr(Setting setting) {
        String ret = "";
        if (transparency != BLANK_VALUE) {
            String format = "%.0f";
            if (setting.depthUnit == Setting.DepthUnit.M) format = "%.0f";
            ret = String.format(format, setting.getConversionDepth(transparency)) + setting.depthUnit.toString();
        }
        return ret;
    }

    public String getTransparencyStrWithoutUnit(Setting setting) {
        String ret = "";
        if (transparency != BLANK_VALUE) {
            String format = "%.0f";
            if (setting.depthUnit == Setting.DepthUnit.M) format = "%.0f";
            ret = String.format(format, setting.getConversionDepth(transparency));
        }
        return ret;
    }

    public double getTransparencyDouble(Setting setting) {
        double depth = (transparency == BLANK_VALUE? 0.0 : transparency);
        return setting.getConversionDepth(depth);
    }

    /**
     * Maps airType to a string resource id through Type and resolves it with the given Context.
     */
    public String getAirTypeStr(Context context) {
        return context.getString(Type.getAirTypeStrID(airType));
    }

    public String getTankTypeStr(Context context) {
        return context.getString(Type.getTankTypeStrID(tankType));
    }

    public void setTankSize(int tankSize) {
        this.tankSize = tankSize;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not an integer, such as 11.5.
     */
    public void setTankSizeFromString(String tankSizeStr) {
        this.tankSize = Integer.parseInt(tankSizeStr);
    }

    /**
     * Appends litres after a space, so 10 gives "10 l".
     */
    public String getTankSizeStr() {
        String ret = "";
        if (tankSize != BLANK_VALUE) ret = String.valueOf(tankSize) + " l";
        return ret;
    }

    public String getTankSizeStrWithoutUnit() {
        String ret = "";
        if (tankSize != BLANK_VALUE) ret = String.valueOf(tankSize);
        return ret;
    }

    public int getTankSizeInt() {
        int ret = 0;
        if (tankSize != BLANK_VALUE) ret = tankSize;
        return ret;
    }

    /**
     * The label comes straight from Type, so no Context is needed.
     */
    public String getSaftyFactorStr() {
        return Type.getSaftyFactorStr(saftyFactor);
    }

    public int getN2Indicator() {
        return this.n2Indicator;
    }

    public int getO2Indicator() {
        return this.o2Indicator;
    }

    /**
     * Each warning getter turns its flag into a resource id through Type.getWarningStrID and
     * resolves it with the Context.
     */
    public String getAscentRateWarningStr(Context context) {
        return context.getString(Type.getWarningStrID(ascentRateWarning));
    }

    public String getDecoWarningStr(Context context) {
        return context.getString(Type.getWarningStrID(decoWarning));
    }

    public String getDepthWarningStr(Context context) {
        return context.getString(Type.getWarningStrID(depthWarnig));
    }

    public String getPo2WarningStr(Context context) {
        return context.getString(Type.getWarningStrID(po2Warning));
    }

    public String getO2WarningStr(Context context) {
        return context.getString(Type.getWarningStrID(o2Warning));
    }

    public String getMaxDepthWarningStr(Context context) {
        return context.getString(Type.getWarningStrID(maxDepthWarning));
    }

    public String getMValueWarningStr(Context context) {
        return context.getString(Type.getWarningStrID(mValueWarning));
    }

    //他クラスフィールドアクセス（ウェイト)
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Parses weight text and stores the value returned by setConversionWeight. It throws
     * NumberFormatException on non-numeric text.
     */
    public void setWeightFromString(String weightStr, Setting setting) {
        double weight = Double.parseDouble(weightStr);
        this.weight = setting.setConversionWeight(weight);
    }

    public void setWeightFromDegits(int[] digits, Setting setting) {
        double weight = StringTool.getDoubleFrom3Degits(digits);
        this.weight = setting.setConversionWeight(weight);
    }

    /**
     * Splits the converted weight, or 0 when blank, into three digits.
     */
    public int[] getWeightDegits(Setting setting) {
        return StringTool.get3DigitsFromDouble(this.getWeughtDouble(setting));
    }

    /**
     * One decimal with Locale.ENGLISH, with the weight unit appended.
     */
    public String getWeightStr(Setting setting) {
        String ret = "";
        if (weight != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.1f", setting.getConversionWeight(weight)) + setting.weightUnit.toString();
        }
        return ret;
    }

    public String getWeightStrWithoutUnit(Setting setting) {
        String ret = "";
        if (weight != BLANK_VALUE) {
            ret = String.format(Locale.ENGLISH, "%.1f", setting.getConversionWeight(weight));
        }
        return ret;
    }

    public double getWeughtDouble(Setting setting) {
        double ret = 0;
        if (weight != BLANK_VALUE) ret = setting.getConversionWeight(weight);
        return ret;
    }

    //他クラスフィールドアクセス（その他)
    public void setTmpInstructorSignFileName(String signFileName) {
        // Marks the sign as temporary so the next save moves the file to its final name.
        instructorSignTmpFlag = true;
        this.instructorSignFileName = signFileName;
    }

    //他クラスフィールドアクセス（スーツタイプ)
    public String getSuitTypeStr(Context context) {
        // Joins localised suit labels with "/", so two entries give label1/label2. As soon as a
        // NoneSpecified entry is found, the whole result is empty, whatever came before it.
        String ret = "";
        for (int i=0; i<suitTypeArray.size(); i++) {
            Type.SuitType type = suitTypeArray.get(i);
            if (type == Type.SuitType.NoneSpecified) return "";
            String str = context.getString(Type.getSuitTypeStrID(type));
            if (i != suitTypeArray.size()-1) ret += str + "/";
            else ret += str;
        }
        return ret;
    }

    /**
     * Writes each suit type's ordinal separated by commas, so ordinals 1 and 3 give "1,3", and an
     * empty list gives an empty string. setSuitCSVStr reads this back by ordinal, so the enum
     * order must stay fixed.
     */
    public String getSuitCSVStr() {
        String ret = "";
        for (int i=0;i<suitTypeArray.size(); i++) {
            int type = suitTypeArray.get(i).ordinal();
            if (i != suitTypeArray.size()-1) ret += type + ",";
            else ret += type;
        }
        return ret;
    }

    /**
     * Null or empty input yields a list holding only NoneSpecified. Otherwise each entry is parsed
     * with Integer.valueOf and mapped by ordinal, which throws on non-numbers or out-of-range
     * ordinals. The field is assigned only after every entry has parsed.
     */
    public void setSuitCSVStr(String csvStr) {
        ArrayList<Type.SuitType> typeList = new ArrayList<Type.SuitType>();
        if (csvStr == null || csvStr.length()==0) {
            typeList.add(Type.SuitType.NoneSpecified);
        } else {
            String[] typeStrs = csvStr.split(",");
            for (int i=0; i<typeStrs.length; i++) {
                int ord = Integer.valueOf(typeStrs[i]);
                typeList.add(Type.SuitType.values()[ord]);
            }
        }
        this.suitTypeArray = typeList;
    }

    //他クラスフィールドアクセス（Nitrox ratio)

    public void setNitroxRatio(int ratio) {
        this.nitroxRatio = ratio;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not an integer.
     */
    public void setNitroxRatioFromString(String ratioStr) {
        this.nitroxRatio = Integer.parseInt(ratioStr);
    }

    /**
     * Appends a percent sign after a space, so 32 gives "32 %".
     */
    public String getNitroxRatioStr() {
        String ret = "";
        if (nitroxRatio != BLANK_VALUE) ret = String.valueOf(nitroxRatio) + " %";
        return ret;
    }

    public String getNitroxRatioStrWithoutUnit() {
        String ret = "";
        if (nitroxRatio != BLANK_VALUE) ret = String.valueOf(nitroxRatio);
        return ret;
    }

    public int getNitroxRatioInt() {
        int ret = 0;
        if (nitroxRatio != BLANK_VALUE) ret = nitroxRatio;
        return ret;
    }

    //他クラスフィールドアクセス（Suit thickness)

    public void setSuitThickness(double thickness) {
        this.suitThickness = thickness;
    }

    /**
     * Suit thickness uses the second-decimal digit helpers, so the picker digits carry hundredths.
     */
    public void setSuitThicknessFromDegits(int[] digits, Setting setting) {
        double depth = StringTool.getDoubleFrom3DegitsSecondDecimal(digits);
        this.suitThickness = setting.setConversionThickness(depth);
    }

    public int[] getSuitThicknessDegits(Setting setting) {
        return StringTool.get3DigitsSecondDecimalFromDouble(this.getSuitThicknessDouble(setting));
    }

    /**
     * Millimetres show one decimal and other units two, always with Locale.ENGLISH.
     */
    public String getSuitThicknessStr(Setting setting) {
        String ret = "";
        if (suitThickness != BLANK_VALUE) {
            String format = "%.2f";
            if (setting.thicknessUnit == Setting.ThicknessUnit.MM) format = "%.1f";
            ret = String.format(Locale.ENGLISH, format, setting.getConversionThickness(suitThickness)) + setting.thicknessUnit.toString();
        }
        return ret;
    }

    public double getSuitThicknessDouble(Setting setting) {
        double ret = 0;
        if (suitThickness != BLANK_VALUE) ret = setting.getConversionThickness(suitThickness);
        return ret;
    }

    //他クラスフィールドアクセス（計算したけど足んないやつ)
    //計算式　【消費空気量（l/min）】＝　（スタート圧ー終了圧）＊　ボンベサイズ【ℓ】　／　｛（平均水深/10＋1）＊潜水時間｝
    public String getSurfaceAirConsumptionStr() {
        String ret = "";
        // Every operand must be set. The divisor aveDepth/10+1 is the ambient pressure in bar at
        // that depth in metres, rising by about one bar every 10 m.
        if (startPressure != BLANK_VALUE && endPressure != BLANK_VALUE && tankSize != BLANK_VALUE && aveDepth != BLANK_VALUE && bottomTimeMinute != BLANK_VALUE && bottomTimeMinute != 0) {
            // Example: (200-50) bar * 10 l / ((15/10+1) * 50 min) = 1500 / 125 = 12.0 l/min. This
            // uses stored raw values, not the unit-converted ones. A bottom time of 0 shows nothing.
            double cons = (startPressure-endPressure) * tankSize / ((aveDepth/10+1)*bottomTimeMinute);
            // Rounds to one decimal by scaling: 12.345 times 10 is 123.45, which rounds to 123 and
            // divides back to 12.3.
            cons = ((double)Math.round(cons * 10))/10.0;
            ret = String.valueOf(cons) + " " + "l/min";
        }
        return ret;

    }

    //他クラスフィールドアクセス（ダイブコンピュータデータ）
    //ログデータリンクフラグ
    public void setDataLinkFlag(boolean flg) {
        this.dataLinkFlag = flg;
    }

    public boolean getDataLinkFlag() {
        return this.dataLinkFlag;
    }

    /**
     * Overwrites the dive fields with values read from a dive computer and marks the record as
     * linked. Fields not copied here, such as location, pressures and air temperature, keep their
     * current values.
     */
    public void setDCLinkData(DCLinkData data) {
        dataLinkFlag = true;
        // The computer supplies a two-digit year, so 2000 is added before the timestamp is built.
        setDateWithYear(2000+data.yearYY, data.monthMM, data.dayDD);
        setStartTimeWithHour(data.hourHH, data.minuteMM);
        // Values are copied as received. The setters used below store them without unit
        // conversion.
        bottomTimeMinute = data.bottomTimeMinute;
        setAveDepth(data.aveDepth);
        setMaxDepth(data.maxDepth);
        setWaterTemp(data.waterTemp);
        saftyFactor = data.saftyFactor;
        n2Indicator = data.n2Indicator;
        o2Indicator = data.o2Indicator;
        setWaringFromByte(data.warningByte);
        depthCSVstr = data.depthCSVstr;
        tempCSVstr = data.tempCSVstr;
        dcLogID = data.getDcLogID();
    }

    /**
     * Each bit of the warning byte sets one flag, from bit 0 for ascent rate through bit 7 for
     * overflow, so 0x05 sets ascentRateWarning and depthWarnig. The byte is sign-extended when
     * promoted to int, but masking with a single bit keeps every test correct, including bit 7.
     */
    private void setWaringFromByte(byte warningByte) {
        ascentRateWarning = ((warningByte & 0x01) != 0);
        decoWarning = (((warningByte & 0x02) >>> 1) != 0);
        depthWarnig = (((warningByte & 0x04) >>> 2) != 0);
        po2Warning = (((warningByte & 0x08) >>> 3) != 0);
        o2Warning = (((warningByte & 0x10) >>> 4) != 0);
        maxDepthWarning = (((warningByte & 0x20) >>> 5) != 0);
        mValueWarning = (((warningByte & 0x40) >>> 6) != 0);
        overFlowWarning = (((warningByte & 0x80) >>> 7) != 0);
    }

    //バリデーションメソッド
    public boolean validateNumericOnly(String target) {
        return ValidateTool.validateNumericOnly(target);
    }

    /**
     * Checks a candidate average depth from picker digits against the stored maxDepth, both in
     * stored form, without changing any field.
     */
    public boolean validateAveDepthFromDigits(int[] digits, Setting setting) {
        double depth;
        if (setting.depthUnit == Setting.DepthUnit.M) depth = StringTool.getDoubleFrom3Degits(digits);
        else depth = StringTool.getDoubleFrom3DegitsFt(digits);
        depth = setting.setConversionDepth(depth);
        return ValidateTool.validateDepth(depth, maxDepth);
    }

    /**
     * Checks a candidate max depth against the stored aveDepth. The candidate goes in the second
     * argument to keep validateDepth's average-then-max order.
     */
    public boolean validateMaxDepthFromDigit(int[] digits, Setting setting) {
        double depth;
        if (setting.depthUnit == Setting.DepthUnit.M) depth = StringTool.getDoubleFrom3Degits(digits);
        else depth = StringTool.getDoubleFrom3DegitsFt(digits);
        depth = setting.setConversionDepth(depth);
        return ValidateTool.validateDepth(aveDepth, depth);
    }

    /**
     * The parameter shadows the field, so the converted candidate is checked against the stored
     * endPressure and the field itself is left unchanged.
     */
    public boolean validateStartPressure(double startPressure, Setting setting) {
        startPressure = setting.setConversionPressure(startPressure);
        return ValidateTool.validatePressure(startPressure, endPressure);
    }

    /**
     * Mirrors validateStartPressure: checks the converted candidate against the stored
     * startPressure and changes no field.
     */
    public boolean validateEndPressure(double endPressure, Setting setting) {
        endPressure = setting.setConversionPressure(endPressure);
        return ValidateTool.validatePressure(startPressure, endPressure);
    }

    /**
     * Delegates the percentage range check to ValidateTool.
     */
    public boolean validateNitroxratio(int ratio) {
        return ValidateTool.validatePersent(ratio);
    }

    //バックアップ用データを文字列配列で構築
    public ArrayList<String> getBackupStrArray() {
        // Joins the photo names with commas. Each entry is cast to String, so this expects saved
        // names rather than pending Uris.
        String fileNamesStr = "";
        for (int i=0; i<photoFileNames.size(); i++) {
            String fileName = (String)photoFileNames.get(i);
            if (i != photoFileNames.size()-1) fileNamesStr += fileName + ",";
            else fileNamesStr += fileName;
        }

        // Each line is a header from Type followed by the value and a newline, with createDate
        // written in seconds. Blank numeric fields are written as the sentinel itself, so doubles
        // show -999.0 and ints -999.
        ArrayList<String> strArray = new ArrayList<String>();
        //作成日時
        strArray.add(Type.BackupDataType.CreateDate.getString() + (createDate/1000) + "\n");

        //日付を取り出し
        int[] digitDate = getDateDigitsyyyyMMdd();
        // The date is written as year,month,day digits. A blank date is written as today's digits,
        // because getDateDigitsyyyyMMdd falls back to the current time.
        String str = digitDate[0]+","+digitDate[1]+","+digitDate[2];
        strArray.add(Type.DataType.Date.backupHeader() + str + "\n");
        //場所
        strArray.add(Type.DataType.Location.backupHeader() + location + "\n");
        //ポイント
        strArray.add(Type.DataType.Point.backupHeader() + point + "\n");
        //エントリータイプ
        strArray.add(Type.DataType.EntryType.backupHeader() + entryType.ordinal() + "\n");
        //ポイント緯度
        strArray.add(Type.BackupDataType.PointLatitude.getString() + pointLatitude + "\n");
        //ポイント経度
        strArray.add(Type.BackupDataType.PointLongitude.getString() + pointLongitude + "\n");
        //マップズーム
        strArray.add(Type.BackupDataType.MapZoom.getString() + mapZoom + "\n");
        //写真
        strArray.add(Type.DataType.Photo.backupHeader() + fileNamesStr + "\n");
        //スタート時刻取り出し
        int[] digitTime = getStartTimeDigitHHmm();
        // A blank start time is written as 0,0.
        str = digitTime[0]+","+digitTime[1];
        strArray.add(Type.DataType.StartTime.backupHeader() + str + "\n");
        //ボトムタイム
        strArray.add(Type.DataType.BottomTimeMinute.backupHeader() + bottomTimeMinute + "\n");
        //水深データ
        strArray.add(Type.BackupDataType.DepthCSVstr.getString() + depthCSVstr + "\n");
        //水温データ
        strArray.add(Type.BackupDataType.TempCSVstr.getString() + tempCSVstr + "\n");
        //平均水深
        strArray.add(Type.DataType.AveDepth.backupHeader() + aveDepth + "\n");
        //最大水深
        strArray.add(Type.DataType.MaxDepth.backupHeader() + maxDepth + "\n");
        //スタート残圧
        strArray.add(Type.DataType.StartPressure.backupHeader() + startPressure + "\n");
        //修了残圧
        strArray.add(Type.DataType.EndPressure.backupHeader() + endPressure + "\n");
        //天候
        strArray.add(Type.DataType.WeatherType.backupHeader() + weatherType.ordinal() + "\n");
        //波
        strArray.add(Type.DataType.WaveType.backupHeader() + waveType.ordinal() + "\n");
        //潮流
        strArray.add(Type.DataType.CurrentType.backupHeader() + currentType.ordinal() + "\n");
        //風
        strArray.add(Type.DataType.WindType.backupHeader() + windType.ordinal() + "\n");
        //気温
        strArray.add(Type.DataType.Temp.backupHeader() + temp + "\n");
        //水温
        strArray.add(Type.DataType.WaterTemp.backupHeader() + waterTemp + "\n");
        //透明度
        strArray.add(Type.DataType.Transparency.backupHeader() + transparency + "\n");
        //エアタイプ
        strArray.add(Type.DataType.AirType.backupHeader() + airType.ordinal() + "\n");
        //ボンベタイプ
        strArray.add(Type.DataType.TankType.backupHeader() + tankType.ordinal() + "\n");
        //ボンベサイズ
        strArray.add(Type.DataType.TankSize.backupHeader() + tankSize + "\n");
        //安全率
        strArray.add(Type.DataType.SaftyFactor.backupHeader() + saftyFactor.ordinal() + "\n");
        //N2
        strArray.add(Type.DataType.N2Indicator.backupHeader() + n2Indicator + "\n");
        //O2
        strArray.add(Type.DataType.O2Indicator.backupHeader() + o2Indicator + "\n");

        //アセントレートwarning
        strArray.add(Type.DataType.AscentRateWarning.backupHeader() + (ascentRateWarning ? "1" : "0") + "\n");
        //deco warning
        strArray.add(Type.DataType.DecoWarning.backupHeader() + (decoWarning ? "1" : "0") + "\n");
        //depth warnig
        strArray.add(Type.DataType.DepthWarnig.backupHeader() + (depthWarnig ? "1" : "0") + "\n");
        //po2 warnig
        strArray.add(Type.DataType.Po2Warning.backupHeader() + (po2Warning ? "1" : "0") + "\n");
        //o2 warnig
        strArray.add(Type.DataType.O2Warning.backupHeader() + (o2Warning ? "1" : "0") + "\n");
        //max depth warnig
        strArray.add(Type.DataType.MaxDepthWarning.backupHeader() + (maxDepthWarning ? "1" : "0") + "\n");
        //m value warnig
        strArray.add(Type.DataType.MValueWarning.backupHeader() + (mValueWarning ? "1" : "0") + "\n");
        //overflow warnig
        strArray.add(Type.DataType.OverFlowWarning.backupHeader() + (overFlowWarning ? "1" : "0")+ "\n");
        //ウェイト
        strArray.add(Type.DataType.Weight.backupHeader() + weight + "\n");
        //インストラクター
        strArray.add(Type.DataType.Instructor.backupHeader() + instructorName + "\n");
        //インストラクターサイン
        strArray.add(Type.DataType.InstructorSign.backupHeader() + instructorSignFileName + "\n");
        //buddy
        strArray.add(Type.DataType.Buddy.backupHeader() + buddyNmae + "\n");
        //memo
        strArray.add(Type.DataType.Memo.backupHeader() + memo.replaceAll("\n", "<br>") + "\n");
        //SuitCSV
        strArray.add(Type.DataType.SuitType.backupHeader() + getSuitCSVStr() + "\n");
        //nitrox ratio
        strArray.add(Type.DataType.NitroxRatio.backupHeader() + nitroxRatio + "\n");
        //suit thickness
        strArray.add(Type.DataType.SuitThickness.backupHeader() + suitThickness + "\n");
        //Linked dive computer log ID
        strArray.add(Type.DataType.DcLogID.backupHeader() + dcLogID + "\n");
        //ログデータリンクフラグ
        strArray.add(Type.BackupDataType.DataLinkFlag.getString() + (dataLinkFlag ? "1" : "0") + "\n");

        // The memo's newlines were replaced with <br> above, so every field takes exactly one
        // line. The list holds one entry per field and ends with the data link flag.
        return strArray;
    }
}
