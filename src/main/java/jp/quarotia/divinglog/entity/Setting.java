/*
 * Holds the diving log's user settings in memory and moves them to and from an Android
 * SharedPreferences store: the constructor reads every value through loadSetting, callers change
 * fields through setters or the public unit fields, and saveSeting writes them all back. Values
 * are keyed by the toString of SettingType or DataType constants, with unit enums stored as
 * ordinals and doubles as raw long bits. The chosen units drive paired conversions: getConversion
 * methods turn stored metric values into display units, and setConversion methods turn user input
 * back. Static helpers map SettingType constants to layout IDs, string IDs and unit label arrays
 * for settings screens.
 */
package jp.quarotia.divinglog.entity;

import android.content.SharedPreferences;

import java.io.Serializable;

import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.Type.DataType;
import jp.quarotia.divinglog.tools.Dao;

/**
 * The instance is a snapshot of the preferences taken at construction. Setter changes stay in
 * memory until saveSeting is called with a SharedPreferences object. Being Serializable lets the
 * whole snapshot, units and hidden flags included, be passed around as one object.
 */
public class Setting implements Serializable{
    // SharedPreferences
    public static final String PREF_STR = "setting";

    /**
     * Keys for three one-off flags that are read and written straight through the
     * SharedPreferences argument. They are not loaded into fields, so they are never cached by
     * this object.
     */
    static final String AGREEMENT = "agreement";
    static final String PHOTOLIST_MESSAGE = "PhotoListActivity_message";
    static final String PHOTO_SELECT_MESSAGE = "newactivity_photo_select_message";
    private static final long serialVersionUID = 1L;


    /**
     * Kept in metres whatever the depth unit is, because setTotalDepthInit converts input through
     * setConversionDepth before storing. It is saved as the raw bits of a long, because
     * SharedPreferences has no double type.
     */
    private double totalDepthInit = 0;
    /**
     * Added to the database dive count in getTotalDiveCount, so the total can include dives logged
     * before this app was used.
     */
    private int diveCountInit = 0;
    /**
     * Counted in hours: getTotalDiveTimeMinute multiplies it by 60 before adding it to a sum in
     * minutes.
     */
    private int diveTimeInit = 0;
    /**
     * Stored and returned as is; nothing in this class reads its value.
     */
    private int storageSetting = 0;
    private boolean dcsettingDateSyncFlag = false;
    /**
     * One flag per DataType handled in getHiddenFlag and setHiddenFlag. A new field must be added
     * in four places to persist and be reachable: loadSetting, saveSeting, getHiddenFlag and
     * setHiddenFlag. Each is persisted under its DataType's toString and defaults to false when
     * the key is absent.
     */
    private boolean dateHidden = false,
    		locationHidden = false,
    		pointHidden = false,
    		entryTypeHidden = false,
    		mapHidden = false,
    		photoHidden = false,
    		startTimeHidden = false,
    		endTimeHidden = false,
    		bottomTimeHidden = false,
    		graphHidden = false,
    		aveDepthHidden = false,
    		maxDepthHidden = false,
    		startPressureHidden = false,
    		endPressureHidden = false,
    		usedPressureHidden = false,
    		weatherTypeHidden = false,
    		waveTypeHidden = false,
    		currentTypeHidden = false,
    		windTypeHidden = false,
    		tempHidden = false,
    		waterTempHidden = false,
    		transparencyHidden = false,
    		airTypeHidden = false,
    		tankTypeHidden = false,
    		tankSizeHidden = false,
    		saftyFactorHidden = false,
    		n2IndicatorHidden = false,
    		o2IndicatorHidden = false,
    		ascentRateWarningHidden = false,
    		decoWarningHidden = false,
    		depthWarnigHidden = false,
    		po2WarningHidden = false,
    		o2WarningHidden = false,
    		maxDepthWarningHidden = false,
    		mValueWarningHidden = false,
    		overFlowWarningHidden = false,
    		weightHidden = false,
    		suitTypeHidden = false,
    		instructorNameHidden = false,
    		instructorSignFileNameHidden = false,
    		buddyNmaeHidden = false,
    		memoHidden = false,
    		nitroxRatioHidden = false,
    		suitThicknessHidden =false,
    		surfaceAirConsumptionHidden = false;

    /**
     * These public fields are read each time a conversion method runs, so assigning a new unit
     * changes all later getConversion and setConversion results at once. Set the unit before
     * converting input that was typed in that unit. They are persisted as ordinals, so reordering
     * or inserting enum constants changes what stored settings mean.
     */
    public DepthUnit depthUnit = DepthUnit.M;
    public WeightUnit weightUnit = WeightUnit.KG;
    public TempUnit tempUnit = TempUnit.C;
    public PressureUnit pressureUnit = PressureUnit.BAR;
    public MapType mapType = MapType.MAP;
    public ThicknessUnit thicknessUnit = ThicknessUnit.MM;

    /**
     * Reads every persisted value at once, so a new Setting reflects the store as it is at that
     * moment; missing keys yield the field defaults of zero, false and ordinal 0.
     */
    public Setting(SharedPreferences data) {
        loadSetting(data);
    }

    /**
     * Reads the preferences directly on each call rather than a field, and returns false when the
     * key was never written.
     */
    public boolean getAgreement(SharedPreferences data){
        return data.getBoolean(AGREEMENT, false);
    }

    /**
     * commit writes synchronously before returning, so a later getAgreement on the same store sees
     * the new value.
     */
    public void setAgreement(SharedPreferences data, boolean agreement){
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(AGREEMENT, agreement);
        editor.commit();
    }

    public boolean getPhotoListMessageFlag(SharedPreferences data){
        return data.getBoolean(PHOTOLIST_MESSAGE, false);
    }

    public void setPhotoListMessageFlag(SharedPreferences data, boolean flag){
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(PHOTOLIST_MESSAGE, flag);
        editor.commit();
    }

    public boolean getPhotoSelectMessageFlag(SharedPreferences data){
        return data.getBoolean(PHOTO_SELECT_MESSAGE, false);
    }

    public void setPhotoSelectMessageFlag(SharedPreferences data, boolean flag){
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(PHOTO_SELECT_MESSAGE, flag);
        editor.commit();
    }

    /**
     * The key is whatever DataType.toString returns. Hidden-flag keys share the store with the
     * SettingType keys, so the two sets of strings must not overlap.
     */
    private boolean loadHiddenFlag(DataType type, SharedPreferences data){
        return data.getBoolean(type.toString(), false);
    }
    
    /**
     * Every call opens its own editor and commits at once. saveSeting therefore performs one
     * synchronous write per hidden flag rather than a single batch.
     */
    private void saveHiddenFlag(boolean flag, DataType type, SharedPreferences data) {
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(type.toString(), flag);
        editor.commit();
    }
    
    /**
     * Returns 0 for an absent key. For the unit fields 0 selects the first enum constant, which is
     * why M, KG, C, BAR, MAP and MM act as defaults.
     */
    private int loadIntvalue(SettingType type, SharedPreferences data) {
    	 return data.getInt(type.toString(), 0);
    }

    /**
     * Reverses saveDoubleValue: the long read back holds the double's bit pattern, not a rounded
     * number. An absent key gives bits 0, which decode to 0.0.
     */
    private double loadDoubleValue(SettingType type, SharedPreferences data) {
    	return Double.longBitsToDouble(data.getLong(type.toString(), 0));
   }

    private void saveIntvalue(SettingType type, int value, SharedPreferences data) {
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(type.toString(), value);
        editor.commit();
   }

    /**
     * doubleToRawLongBits keeps every bit of the value, so, for example, 20.12195 m comes back
     * exactly through loadDoubleValue without rounding to a long.
     */
    private void saveDoubleValue(SettingType type, double value, SharedPreferences data) {
        SharedPreferences.Editor editor = data.edit();
        editor.putLong(type.toString(), Double.doubleToRawLongBits(value));
        editor.commit();
    }

    private boolean loadBoolvalue(SettingType type, SharedPreferences data) {
        return data.getBoolean(type.toString(), false);
    }

    private void saveBoolValue(SettingType type, boolean value, SharedPreferences data) {
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(type.toString(), value);
        editor.commit();
   }

    // ロード
    private void loadSetting(SharedPreferences data){
        totalDepthInit = loadDoubleValue(SettingType.TotalDepthInt, data);
        diveCountInit = loadIntvalue(SettingType.DiveCountInit, data);
        diveTimeInit = loadIntvalue(SettingType.DiveTimeInit, data);
        storageSetting = loadIntvalue(SettingType.StorageSetting, data);
        dcsettingDateSyncFlag = loadBoolvalue(SettingType.DcsettingDateSyncFlag, data);
        // The enum is rebuilt from its position in values(). For example, a stored 1 gives
        // DepthUnit.F, and an absent key gives 0 and so DepthUnit.M.
        depthUnit = DepthUnit.values()[loadIntvalue(SettingType.DepthUnit, data)];
        weightUnit = WeightUnit.values()[loadIntvalue(SettingType.WeightUnit, data)];
        tempUnit = TempUnit.values()[loadIntvalue(SettingType.TempUnit, data)];
        pressureUnit = PressureUnit.values()[loadIntvalue(SettingType.PressureUnit, data)];
        mapType = MapType.values()[loadIntvalue(SettingType.MapType, data)];
        thicknessUnit = ThicknessUnit.values()[loadIntvalue(SettingType.ThicknessUnit, data)];
        
        dateHidden = loadHiddenFlag(DataType.Date, data);
        locationHidden = loadHiddenFlag(DataType.Location, data);
        pointHidden = loadHiddenFlag(DataType.Point, data);
        entryTypeHidden = loadHiddenFlag(DataType.EntryType, data);
        mapHidden = loadHiddenFlag(DataType.Map, data);
        photoHidden = loadHiddenFlag(DataType.Photo, data);
        startTimeHidden = loadHiddenFlag(DataType.StartTime, data);
        endTimeHidden = loadHiddenFlag(DataType.EndTime, data);
        bottomTimeHidden = loadHiddenFlag(DataType.BottomTimeMinute, data);
        graphHidden = loadHiddenFlag(DataType.Graph, data);
        aveDepthHidden = loadHiddenFlag(DataType.AveDepth, data);
        maxDepthHidden = loadHiddenFlag(DataType.MaxDepth, data);
        startPressureHidden = loadHiddenFlag(DataType.StartPressure, data);
        endPressureHidden = loadHiddenFlag(DataType.EndPressure, data);
        usedPressureHidden = loadHiddenFlag(DataType.UsedPressure, data);
        weatherTypeHidden = loadHiddenFlag(DataType.WeatherType, data);
        waveTypeHidden = loadHiddenFlag(DataType.WaveType, data);
        currentTypeHidden = loadHiddenFlag(DataType.CurrentType, data);
        windTypeHidden = loadHiddenFlag(DataType.WindType, data);
        tempHidden = loadHiddenFlag(DataType.Temp, data);
        waterTempHidden = loadHiddenFlag(DataType.WaterTemp, data);
        transparencyHidden = loadHiddenFlag(DataType.Transparency, data);
        airTypeHidden = loadHiddenFlag(DataType.AirType, data);
        tankTypeHidden = loadHiddenFlag(DataType.TankType, data);
        tankSizeHidden = loadHiddenFlag(DataType.TankSize, data);
        saftyFactorHidden = loadHiddenFlag(DataType.SaftyFactor, data);
        n2IndicatorHidden = loadHiddenFlag(DataType.N2Indicator, data);
        o2IndicatorHidden = loadHiddenFlag(DataType.O2Indicator, data);
        ascentRateWarningHidden = loadHiddenFlag(DataType.AscentRateWarning, data);
        decoWarningHidden = loadHiddenFlag(DataType.DecoWarning, data);
        depthWarnigHidden = loadHiddenFlag(DataType.DepthWarnig, data);
        po2WarningHidden = loadHiddenFlag(DataType.Po2Warning, data);
        o2WarningHidden = loadHiddenFlag(DataType.O2Warning, data);
        maxDepthWarningHidden = loadHiddenFlag(DataType.MaxDepthWarning, data);
        mValueWarningHidden = loadHiddenFlag(DataType.MValueWarning, data);
        overFlowWarningHidden = loadHiddenFlag(DataType.OverFlowWarning, data);
        weightHidden = loadHiddenFlag(DataType.Weight, data);
        suitTypeHidden = loadHiddenFlag(DataType.SuitType, data);
        instructorNameHidden = loadHiddenFlag(DataType.Instructor, data);
        instructorSignFileNameHidden = loadHiddenFlag(DataType.InstructorSign, data);
        buddyNmaeHidden = loadHiddenFlag(DataType.Buddy, data);
        memoHidden = loadHiddenFlag(DataType.Memo, data);
        nitroxRatioHidden = loadHiddenFlag(DataType.NitroxRatio, data);
        suitThicknessHidden = loadHiddenFlag(DataType.SuitThickness, data);
        surfaceAirConsumptionHidden = loadHiddenFlag(DataType.SurfaceAirConsumption, data);
   }

    // セーブ
    public void saveSeting(SharedPreferences data){
        saveDoubleValue(SettingType.TotalDepthInt, totalDepthInit, data);
        saveIntvalue(SettingType.DiveCountInit, diveCountInit, data);
        saveIntvalue(SettingType.DiveTimeInit, diveTimeInit, data);
        saveIntvalue(SettingType.StorageSetting, storageSetting, data);
        saveBoolValue(SettingType.DcsettingDateSyncFlag, dcsettingDateSyncFlag, data);
        // ordinal() is the position that loadSetting indexes with, so the two methods must keep
        // using the same SettingType for each enum.
        saveIntvalue(SettingType.DepthUnit, depthUnit.ordinal(), data);
        saveIntvalue(SettingType.WeightUnit, weightUnit.ordinal(), data);
        saveIntvalue(SettingType.TempUnit, tempUnit.ordinal(), data);
        saveIntvalue(SettingType.PressureUnit, pressureUnit.ordinal(), data);
        saveIntvalue(SettingType.MapType, mapType.ordinal(), data);
        saveIntvalue(SettingType.ThicknessUnit, thicknessUnit.ordinal(), data);

        saveHiddenFlag(dateHidden, DataType.Date, data);
        saveHiddenFlag(locationHidden, DataType.Location, data);
        saveHiddenFlag(pointHidden, DataType.Point, data);
        saveHiddenFlag(entryTypeHidden, DataType.EntryType, data);
        saveHiddenFlag(mapHidden, DataType.Map, data);
        saveHiddenFlag(photoHidden, DataType.Photo, data);
        saveHiddenFlag(startTimeHidden, DataType.StartTime, data);
        saveHiddenFlag(endTimeHidden, DataType.EndTime, data);
        saveHiddenFlag(bottomTimeHidden, DataType.BottomTimeMinute, data);
        saveHiddenFlag(graphHidden, DataType.Graph, data);
        saveHiddenFlag(aveDepthHidden, DataType.AveDepth, data);
        saveHiddenFlag(maxDepthHidden, DataType.MaxDepth, data);
        saveHiddenFlag(startPressureHidden, DataType.StartPressure, data);
        saveHiddenFlag(endPressureHidden, DataType.EndPressure, data);
        saveHiddenFlag(usedPressureHidden, DataType.UsedPressure, data);
        saveHiddenFlag(weatherTypeHidden, DataType.WeatherType, data);
        saveHiddenFlag(waveTypeHidden, DataType.WaveType, data);
        saveHiddenFlag(currentTypeHidden, DataType.CurrentType, data);
        saveHiddenFlag(windTypeHidden, DataType.WindType, data);
        saveHiddenFlag(tempHidden, DataType.Temp, data);
        saveHiddenFlag(waterTempHidden, DataType.WaterTemp, data);
        saveHiddenFlag(transparencyHidden, DataType.Transparency, data);
        saveHiddenFlag(airTypeHidden, DataType.AirType, data);
        saveHiddenFlag(tankTypeHidden, DataType.TankType, data);
        saveHiddenFlag(tankSizeHidden, DataType.TankSize, data);
        saveHiddenFlag(saftyFactorHidden, DataType.SaftyFactor, data);
        saveHiddenFlag(n2IndicatorHidden, DataType.N2Indicator, data);
        saveHiddenFlag(o2IndicatorHidden, DataType.O2Indicator, data);
        saveHiddenFlag(ascentRateWarningHidden, DataType.AscentRateWarning, data);
        saveHiddenFlag(decoWarningHidden, DataType.DecoWarning, data);
        saveHiddenFlag(depthWarnigHidden, DataType.DepthWarnig, data);
        saveHiddenFlag(po2WarningHidden, DataType.Po2Warning, data);
        saveHiddenFlag(o2WarningHidden, DataType.O2Warning, data);
        saveHiddenFlag(maxDepthWarningHidden, DataType.MaxDepthWarning, data);
        saveHiddenFlag(mValueWarningHidden, DataType.MValueWarning, data);
        saveHiddenFlag(overFlowWarningHidden, DataType.OverFlowWarning, data);
        saveHiddenFlag(weightHidden, DataType.Weight, data);
        saveHiddenFlag(suitTypeHidden, DataType.SuitType, data);
        saveHiddenFlag(instructorNameHidden, DataType.Instructor, data);
        saveHiddenFlag(instructorSignFileNameHidden, DataType.InstructorSign, data);
        saveHiddenFlag(buddyNmaeHidden, DataType.Buddy, data);
        saveHiddenFlag(memoHidden, DataType.Memo, data);
        saveHiddenFlag(nitroxRatioHidden, DataType.NitroxRatio, data);
        saveHiddenFlag(suitThicknessHidden, DataType.SuitThickness, data);
        saveHiddenFlag(surfaceAirConsumptionHidden, DataType.SurfaceAirConsumption, data);
    }

    // 潜水回数
    public int getTotalDiveCount(Dao dao){
        return dao.getDiveCount() + diveCountInit;
    }

    // 潜水時間（分）
    public int getTotalDiveTimeMinute(Dao dao){
        return dao.getBottomMinuteSum() + diveTimeInit * 60;
    }

    // 全体での最大水深
    public double getMaxDepthInAll(Dao dao){
        // The larger of the logged maximum and the entered initial depth is kept, both in metres,
        // and only then converted to the display unit.
        double totalMax = dao.getMaxDepthFromAll();
        totalMax = totalMax < totalDepthInit ? totalDepthInit : totalMax;

        // In feet the result is floored. For example, a maximum of 20 m gives floor(20 × 3.28) =
        // floor(65.6) = 65 ft, while in metres 20.0 is returned unchanged.
        return getConversionDepth(totalMax);
    }

    /**
     * Takes a value in the current display unit and stores metres. Changing depthUnit after this
     * call does not alter the stored number, only how it is shown.
     */
    public void setTotalDepthInit(double totalDepthInit) {
        this.totalDepthInit = setConversionDepth(totalDepthInit);
    }

    /**
     * Converts back to the display unit and floors it to an int. In metres, 18.7 is shown as 18,
     * and in feet the value is already floored by getConversionDepth.
     */
    public int getTotalDepthInit() {
        return (int) Math.floor(getConversionDepth(totalDepthInit));
    }

    public void setDiveCountInit(int diveCountInit) {
        this.diveCountInit = diveCountInit;
    }

    public int getDiveCountInit() {
        return diveCountInit;
    }

    public void setDiveTimeInit(int diveTimeInit) {
        this.diveTimeInit = diveTimeInit;
    }

    public int getDiveTimeInit() {
        return diveTimeInit;
    }

    public void setStorageSetting(int storageSetting) {
        this.storageSetting = storageSetting;
    }

    public int getStorageSetting() {
        return storageSetting;
    }
    
    
    public void setDcsettingDateSyncFlag(boolean flag) {
        this.dcsettingDateSyncFlag = flag;
    }
    
    public boolean getDcsettingDateSyncFlag() {
        return dcsettingDateSyncFlag;
    }

    // 非表示系データの取得
    public boolean getHiddenFlag(DataType dataType){
        switch (dataType) {
        case  Date: return dateHidden;
        case  Location: return locationHidden;
        case  Point: return pointHidden;
        case  EntryType: return entryTypeHidden;
        case  Map: return mapHidden;
        case  Photo: return photoHidden;
        case  StartTime: return startTimeHidden;
        case  EndTime: return endTimeHidden;
        case  BottomTimeMinute: return bottomTimeHidden;
        case  Graph: return graphHidden;
        case  AveDepth: return aveDepthHidden;
        case  MaxDepth: return maxDepthHidden;
        case  StartPressure: return startPressureHidden;
        case  EndPressure: return endPressureHidden;
        case  UsedPressure: return usedPressureHidden;
        case  WeatherType: return weatherTypeHidden;
        case  WaveType: return waveTypeHidden;
        case  CurrentType: return currentTypeHidden;
        case  WindType: return windTypeHidden;
        case  Temp: return tempHidden;
        case  WaterTemp: return waterTempHidden;
        case  Transparency: return transparencyHidden;
        case  AirType: return airTypeHidden;
        case  TankType: return tankTypeHidden;
        case  TankSize: return tankSizeHidden;
        case  SaftyFactor: return saftyFactorHidden;
        case  N2Indicator: return n2IndicatorHidden;
        case  O2Indicator: return o2IndicatorHidden;
        case  AscentRateWarning: return ascentRateWarningHidden;
        case  DecoWarning: return decoWarningHidden;
        case  DepthWarnig: return depthWarnigHidden;
        case  Po2Warning: return po2WarningHidden;
        case  O2Warning: return o2WarningHidden;
        case  MaxDepthWarning: return maxDepthWarningHidden;
        case  OverFlowWarning: return overFlowWarningHidden;
        case  MValueWarning: return mValueWarningHidden;
        case  Weight: return weightHidden;
        case  SuitType: return suitTypeHidden;
        case  Instructor: return instructorNameHidden;
        case  InstructorSign: return instructorSignFileNameHidden;
        case  Buddy: return buddyNmaeHidden;
        case  Memo: return memoHidden;
        case  NitroxRatio: return nitroxRatioHidden;
        case  SuitThickness: return suitThicknessHidden;
        case  SurfaceAirConsumption: return surfaceAirConsumptionHidden;
	    }
		return false;
    }

    // 非表示系データの設定
    public void setHiddenFlag(boolean flag,DataType dataType){
        switch (dataType) {
        case  Date: dateHidden=flag; break;
        case  Location: locationHidden=flag; break;
        case  Point: pointHidden=flag; break;
        case  EntryType: entryTypeHidden=flag; break;
        case  Map: mapHidden=flag; break;
        case  Photo: photoHidden=flag; break;
        case  StartTime: startTimeHidden=flag; break;
        case  EndTime: endTimeHidden=flag; break;
        case  BottomTimeMinute: bottomTimeHidden=flag; break;
        case  Graph: graphHidden=flag; break;
        case  AveDepth: aveDepthHidden=flag; break;
        case  MaxDepth: maxDepthHidden=flag; break;
        case  StartPressure: startPressureHidden=flag; break;
        case  EndPressure: endPressureHidden=flag; break;
        case  UsedPressure: usedPressureHidden=flag; break;
        case  WeatherType: weatherTypeHidden=flag; break;
        case  WaveType: waveTypeHidden=flag; break;
        case  CurrentType: currentTypeHidden=flag; break;
        case  WindType: windTypeHidden=flag; break;
        case  Temp: tempHidden=flag; break;
        case  WaterTemp: waterTempHidden=flag; break;
        case  Transparency: transparencyHidden=flag; break;
        case  AirType: airTypeHidden=flag; break;
        case  TankType: tankTypeHidden=flag; break;
        case  TankSize: tankSizeHidden=flag; break;
        case  SaftyFactor: saftyFactorHidden=flag; break;
        case  N2Indicator: n2IndicatorHidden=flag; break;
        case  O2Indicator: o2IndicatorHidden=flag; break;
        case  AscentRateWarning: ascentRateWarningHidden=flag; break;
        case  DecoWarning: decoWarningHidden=flag; break;
        case  DepthWarnig: depthWarnigHidden=flag; break;
        case  Po2Warning: po2WarningHidden=flag; break;
        case  O2Warning: o2WarningHidden=flag; break;
        case  MaxDepthWarning: maxDepthWarningHidden=flag; break;
        case  OverFlowWarning: overFlowWarningHidden=flag; break;
        case  MValueWarning: mValueWarningHidden=flag; break;
        case  Weight: weightHidden=flag; break;
        case  SuitType: suitTypeHidden=flag; break;
        case  Instructor: instructorNameHidden=flag; break;
        case  InstructorSign: instructorSignFileNameHidden=flag; break;
        case  Buddy: buddyNmaeHidden=flag; break;
        case  Memo: memoHidden=flag; break;
        case  NitroxRatio: nitroxRatioHidden=flag; break;
        case  SuitThickness: suitThicknessHidden=flag; break;
        case  SurfaceAirConsumption: surfaceAirConsumptionHidden=flag; break;
        default: break;
	    }
    }

    /**
     * Each constant's toString is the preferences key its value is stored under. Several
     * constants, such as Backup, Restore and the license entries, only identify rows on settings
     * screens and are never loaded or saved by this class.
     */
    public enum SettingType{
        TotalDepthInt,                  // 合計水深
        DiveCountInit,                  // 潜水回数
        DiveTimeInit,                   // 潜水時間
        DepthUnit,                      // 水深単位
        WeightUnit,                     // 重量単位
        TempUnit,                       // 温度単位
        PressureUnit,                   //　圧力単位
        MapType,                        //　表示形式
        AchartengineLicense,            // AChartEngineのライセンス
        Backup,                         // バックアップ
        Restore,                        // リストア
        StorageSetting,                 // ストレージの設定
        GestureTransformableViewLicence,// GestureTransformableViewLicenceライセンス
        IOSBackup,                      // IOS　バックアップ
        IOSRestore,                     // IOS　リストア
        BackupManual,                   // バックアップのマニュアル
        DcsettingDateSyncFlag,          // 端末日時の同期フラグ
        ThicknessUnit,                  // 厚みの単位
        ZtZipLicense;                   // ZTZIPライセンス

        @Override
        public String toString() {
            switch (this) {
            case TotalDepthInt: return "TotalDepthInt";
            case DiveCountInit: return "DiveCountInit";
            case DiveTimeInit: return "DiveTimeInit";
            case DepthUnit: return "DepthUnit";
            case WeightUnit: return "WeightUnit";
            case TempUnit: return "TempUnit";
            case PressureUnit: return "PressureUnit";
            case MapType: return "MapType";
            case AchartengineLicense: return "AchartengineLisence";
            case Backup: return "Backup";
            case Restore: return "Restore";
            case StorageSetting: return "StorageSetting";
            case GestureTransformableViewLicence: return "GestureTransformableViewLicence";
            case IOSBackup: return "IOSBackup";
            case IOSRestore: return "IOSRestore";
            case BackupManual: return "BackupManual";
            case DcsettingDateSyncFlag: return "DcsettingDateSyncFlag";
            case ThicknessUnit: return "ThicknessUnit";
            case ZtZipLicense: return "ZtZipLicense";
            default: return "";
            }
        }
    }

    public enum DepthUnit{
        M,F;

        /**
         * Returns the short label shown next to depth values and used by getUnitStrings to build a
         * choice list.
         */
        public String toString(){
            switch (this) {
            case M: return "m";
            case F: return "ft";
            default: return "";
            }
        }
    }

    public enum WeightUnit{
        KG,LB;
        public String toString(){
            switch (this) {
            case KG: return "kg";
            case LB: return "lb";
            default: return "";
            }
        }
    }

    public enum TempUnit{
        C,F;
        public String toString(){
            switch (this) {
            // The degree symbols are single Unicode characters, so any font that shows the labels
            // must support them.
            case C: return "℃";
            case F: return "℉";
            default: return "";
            }
        }
    }

    public enum PressureUnit{
        BAR,MPA,PSI;
        public String toString(){
            switch (this) {
            case BAR: return "bar";
            case MPA: return "MPa";
            case PSI: return "psi";
            default: return "";
            }
        }
    }

    public enum MapType{
        MAP,SATELLITE;
        /**
         * Returns an Android string resource ID rather than text, so the caller resolves it
         * through a Context. The default branch cannot be reached with the two constants.
         */
        public int toStringID(){
            switch (this) {
            case MAP: return R.string.map;
            case SATELLITE: return R.string.satellite;
            default: return R.string.back;
            }
        }
    }

    public enum ThicknessUnit{
        MM, INCH;
        
        @Override
        public String toString() {
            switch (this) {
            case MM:
                return "mm";
            case INCH:
                return "in";
            default:
                return "";
            }
        }
    }
    
    //深度の単位変換
    public double getConversionDepth(double depth) {
        if (depthUnit == DepthUnit.F)
            return Math.floor((depth * 3.28));
        return depth;
    }

    // フィートをメートルに変換する
    public double setConversionDepth(double depth) {
        if (depth == LogData.BLANK_VALUE) {
            return depth;
        }
        if (depthUnit == DepthUnit.F)
        {
            // 表示側で切り捨てるため、元の値を下回る場合は値を補正する
            double metres = depth / 3.28;
            while(getConversionDepth(metres) < depth)
            {
                metres += 0.1;
            }
            return metres;
        }
        return depth;
    }
    
    //温度単位変換
    public double getConversionTemp(double temp) {
        if (tempUnit == TempUnit.F)
            return temp * 1.8 + 32;
        return temp;
    }

    // 華氏を摂氏に変換する
    public double setConversionTemp(double temp) {
        if (temp == LogData.BLANK_VALUE) {
            return temp;
        }
        if (tempUnit == TempUnit.F)
            return (temp - 32) / 1.8;
        return temp;
    }
    
    //重量単位変換
    public double getConversionWeight(double weight) {
        if (weightUnit == WeightUnit.LB)
            return weight * 2.2046;
        return weight;
    }

    // ポンドをキログラムに変換する
    public double setConversionWeight(double weight) {
        if (weight == LogData.BLANK_VALUE) {
            return weight;
        }
        if (weightUnit == WeightUnit.LB)
            return weight / 2.2046;
        return weight;
    }
    
    //圧力単位変換
    public double getConversionPressure(double pressure) {
        if (pressureUnit == PressureUnit.MPA)
            return Math.round(pressure / 10);
        else if (pressureUnit == PressureUnit.PSI)
            return Math.round(pressure * 14.5038);
        else
            return pressure;
    }


    //圧力単位変換
    public double setConversionPressure(double pressure) {
        if (pressure == LogData.BLANK_VALUE) {
            return pressure;
        }
        if (pressureUnit == PressureUnit.MPA)
            return pressure * 10;
        else if (pressureUnit == PressureUnit.PSI)
            return pressure / 14.5038;
        else
            return pressure;
    }

    //厚さ単位変換
    public double getConversionThickness(double thickness) {
        if (thicknessUnit == ThicknessUnit.INCH)
            return thickness / 25.4;
        return thickness;
    }

    // インチを　mmに変換する
    public double setConversionThickness(double thickness) {
        if (thickness == LogData.BLANK_VALUE) {
            return thickness;
        }
        if (thicknessUnit == ThicknessUnit.INCH)
        {
            // 変換誤差で元の値を下回る場合は値を補正する
            double millimetres = thickness * 25.4;
            while(getConversionThickness(millimetres) < thickness)
            {
                millimetres += 0.1;
            }
            return millimetres;
        }
        return thickness;
    }
    
    /**
     * type から IDを取得
     *
     * @param type 入力項目の種類
     * @return View のリソースID
     */
    public static int getSettingTypeLayoutID(SettingType type){
        switch (type) {
        case TotalDepthInt:             return R.id.activity_setting_total_depth;
        case DiveCountInit:             return R.id.activity_setting_dive_count;
        case DiveTimeInit:              return R.id.activity_setting_dive_total_time;
        case DepthUnit:                 return R.id.activity_setting_dive_depth_unit;
        case WeightUnit:                return R.id.activity_setting_dive_weight_unit;
        case TempUnit:                  return R.id.activity_setting_dive_temp_unit;
        case PressureUnit:              return R.id.activity_setting_dive_pressure_unit;
        case AchartengineLicense:       return R.id.activity_setting_achartengine;
        case Backup:                    return R.id.activity_backup_android_backup;
        case Restore:                   return R.id.activity_backup_android_restore;
        case StorageSetting:            return R.id.activity_backup_storage;
        case GestureTransformableViewLicence: return R.id.activity_setting_gesture;
        case IOSBackup:                 return R.id.activity_backup_ios_backup;
        case IOSRestore:                return R.id.activity_backup_ios_restore;
        case BackupManual:              return R.id.activity_backup_web_manual;
        case ThicknessUnit:             return R.id.activity_setting_dive_thickness_unit;
        case ZtZipLicense:              return R.id.activity_setting_ztzip;
        default: return R.id.blank;
        }
    }

    /**
     * Only the five unit types have rows on the unit-setting screen; every other type returns
     * R.id.blank.
     */
    public static int getSettingTypeLayoutIDForUnitsetting(SettingType type){
        switch (type) {
        case DepthUnit:                 return R.id.activity_unit_setting_depth_unit;
        case WeightUnit:                return R.id.activity_unit_setting_weight_unit;
        case TempUnit:                  return R.id.activity_unit_setting_temp_unit;
        case PressureUnit:              return R.id.activity_unit_setting_pressure_unit;
        case ThicknessUnit:             return R.id.activity_unit_setting_thickness_unit;
        default: return R.id.blank;
        }
    }

    /**
     * type から StringIDを取得
     *
     * @param type 入力項目の種類
     * @return　Stringのリソース ID
     */
    public static int getSettingTypeStringID(SettingType type){
        switch (type) {
        case TotalDepthInt:   return R.string.SettingView_dive_total_depth;
        case DiveCountInit:   return R.string.SettingView_dive_count;
        case DiveTimeInit:    return R.string.SettingView_dive_time;
        case DepthUnit:       return R.string.SettingView_depthUnit;
        case WeightUnit:      return R.string.SettingView_weightUnit;
        case TempUnit:        return R.string.SettingView_tempUnit;
        case PressureUnit:    return R.string.SettingView_pressureUnit;
        case AchartengineLicense: return R.string.SettingView_AChartEngine;
        case Backup:          return R.string.SettingView_Backup;
        case Restore:         return R.string.SettingView_Restore;
        case StorageSetting:  return R.string.SettingView_Storage;
        case GestureTransformableViewLicence: return R.string.SettingView_GestureTransformableView;
        case IOSBackup:         return R.string.SettingView_Backup;
        case IOSRestore:        return R.string.SettingView_Restore;
        case BackupManual:      return R.string.BackupView_manual;
        case ThicknessUnit:     return R.string.SettingView_thicknessUnit;
        case ZtZipLicense:     return R.string.SettingView_ztzip;
        default: return R.string.back;
        }
    }

    /**
     * type から Unit を取得
     *
     * @param type 入力項目の種類
     * @return　Stringのリソース
     */
    public static String[] getUnitStrings(SettingType type){
        String[] unitStrings = new String[0];
        switch (type) {
            case DepthUnit:
                unitStrings = new String[DepthUnit.values().length];
                for (int i = 0; i < DepthUnit.values().length; i++) {
                    unitStrings[i] = DepthUnit.values()[i].toString();
                }
                break;
            case WeightUnit:
                unitStrings = new String[WeightUnit.values().length];
                for (int i = 0; i < WeightUnit.values().length; i++) {
                    unitStrings[i] = WeightUnit.values()[i].toString();
                }
                break;
            case TempUnit:
                unitStrings = new String[TempUnit.values().length];
                for (int i = 0; i < TempUnit.values().length; i++) {
                    unitStrings[i] = TempUnit.values()[i].toString();
                }
                break;
            case PressureUnit:
                unitStrings = new String[PressureUnit.values().length];
                for (int i = 0; i < PressureUnit.values().length; i++) {
                    unitStrings[i] = PressureUnit.values()[i].toString();
                }
                break;
            case ThicknessUnit:
                unitStrings = new String[ThicknessUnit.values().length];
                for (int i = 0; i < ThicknessUnit.values().length; i++) {
                    unitStrings[i] = ThicknessUnit.values()[i].toString();
                }
                break;
            default: break;
        }
        return unitStrings;
    }
}
