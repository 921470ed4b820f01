/*
 * Gathers the dive-log enums and the static lookups that turn them into Android resource ids and
 * strings. DataType names each field a log entry can hold, and the methods here map a field to
 * four things, each through its own switch: its label string id, its placeholder text, the id of
 * its cell on the new-log screen, and the id of its row on the settings screen. The smaller enums
 * (weather, wave, current, wind, entry, air, tank, safety factor, suit) map to label string ids or
 * icon drawable ids. DataType.backupHeader and BackupDataType pair constants with three-letter
 * codes, and the two header lookups turn those codes back into constants. No method keeps state
 * between calls, so they can be called in any order.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;

import jp.quarotia.divinglog.R;

//いろいろなタイプの名前を集めたクラス

public class Type {

    /**
     * Weather choice for a log; getWeatherIconImageID gives each of these six constants its own
     * icon drawable.
     */
    public enum WeatherType {
        Sunny,          //晴れ
        PartiallyCloudy,//薄曇り
        Cloudy,         //曇り
        Rain,           //雨
        Unknown,        //その他
        Snow,           //雪
    }

    /**
     * Sea wave level with four steps; getWaveIconImageID maps each step to a wave icon drawable.
     */
    public enum WaveType {
        Low,
        Mid,
        High,
        Unknown,
    }

    /**
     * Strength of the water current, with the same four levels that WindType has.
     */
    public enum CurrentType {
        Weak,
        Mid,
        Strong,
        Unknown,
    }

    /**
     * Wind strength; getWindIconImageID maps each level to an icon drawable.
     */
    public enum WindType {
        Weak,
        Mid,
        Strong,
        Unknown,
    }

    /**
     * How the dive was entered; getEntryTypeStrID gives the label for each of the two constants.
     */
    public enum EntryType {
        Boat,   //ボートエントリ
        Beach,  //ビーチエントリ
    }

    /**
     * Breathing gas. NoneSpecified has its own label in getAirTypeStrID and is also the text
     * getPlaceHolderStr shows for an empty AirType field.
     */
    public enum AirType {
        NoneSpecified,  //未設定
        NormalAir,      //通常エアー
        Nitrox,         //ナイトロックス
        Heliox,         //ヘリオックス
        Trimix,         //トリミックス
    }

    /**
     * Tank material. NoneSpecified both labels an unset tank in getTankTypeStrID and serves as the
     * TankType placeholder in getPlaceHolderStr.
     */
    public enum TankType {
        NoneSpecified, //未設定
        Aluminum,      //アルミタンク
        Steel,         //スチールタンク
    }

    /**
     * Safety factor. SF0 to SF2 come from raw integers 0 to 2 through
     * getSaftyFactorFromDCLinkRawInt, and getSaftyFactorStr prints them as SF-0 to SF-2.
     */
    public enum SaftyFactor {
        NoneSpecified,
        SF0,
        SF1,
        SF2,
    }

    /**
     * Suit and gear kinds. Each constant has a label in getSuitTypeStrID, and the NoneSpecified
     * label doubles as the SuitType placeholder.
     */
    public enum SuitType {
        NoneSpecified,
        FullSuit,
        SemiDry,
        Dry,
        Jacket,
        Longjohn,
        Seagull,
        Spring,
        SwimSuit,
        Boot,
        Glove,
        Hood,
    }

    /**
     * Returns the string resource id of the label for a log field. SuitType, NitroxRatio,
     * SuitThickness and SurfaceAirConsumption use resource names that differ from the constant
     * names, so a new constant needs its resource named here explicitly.
     */
    public static int getDataTypeStrID( DataType type ){
        int ret_val = R.string.DataType_unknown;
        switch( type ){
            case Date:              ret_val = R.string.DataType_Date;              break;
            case Location:          ret_val = R.string.DataType_Location;          break;
            case Point:             ret_val = R.string.DataType_Point;             break;
            case EntryType:         ret_val = R.string.DataType_EntryType;         break;
            case Map:               ret_val = R.string.DataType_Map;               break;
            case Photo:             ret_val = R.string.DataType_Photo;             break;
            case StartTime:         ret_val = R.string.DataType_StartTime;         break;
            case EndTime:           ret_val = R.string.DataType_EndTime;           break;
            case BottomTimeMinute:  ret_val = R.string.DataType_BottomTime;        break;
            case Graph:             ret_val = R.string.DataType_Graph;             break;
            case AveDepth:          ret_val = R.string.DataType_AveDepth;          break;
            case MaxDepth:          ret_val = R.string.DataType_MaxDepth;          break;
            case StartPressure:     ret_val = R.string.DataType_StartPressure;     break;
            case EndPressure:       ret_val = R.string.DataType_EndPressure;       break;
            case UsedPressure:      ret_val = R.string.DataType_UsedPressure;      break;
            case WeatherType:       ret_val = R.string.DataType_WeatherType;       break;
            case WaveType:          ret_val = R.string.DataType_WaveType;          break;
            case CurrentType:       ret_val = R.string.DataType_CurrentType;       break;
            case WindType:          ret_val = R.string.DataType_WindType;          break;
            case Temp:              ret_val = R.string.DataType_Temp;              break;
            case WaterTemp:         ret_val = R.string.DataType_WaterTemp;         break;
            case Transparency:      ret_val = R.string.DataType_Transparency;      break;
            case AirType:           ret_val = R.string.DataType_AirType;           break;
            case TankType:          ret_val = R.string.DataType_TankType;          break;
            case TankSize:          ret_val = R.string.DataType_TankSize;          break;
            case SaftyFactor:       ret_val = R.string.DataType_SaftyFactor;       break;
            case N2Indicator:       ret_val = R.string.DataType_N2Indicator;       break;
            case O2Indicator:       ret_val = R.string.DataType_O2Indicator;       break;
            case AscentRateWarning: ret_val = R.string.DataType_AscentRateWarning; break;
            case DecoWarning:       ret_val = R.string.DataType_DecoWarning;       break;
            case DepthWarnig:       ret_val = R.string.DataType_DepthWarnig;       break;
            case Po2Warning:        ret_val = R.string.DataType_Po2Warning;        break;
            case O2Warning:         ret_val = R.string.DataType_O2Warning;         break;
            case MaxDepthWarning:   ret_val = R.string.DataType_MaxDepthWarning;   break;
            case MValueWarning:     ret_val = R.string.DataType_MValueWarning;     break;
            case Weight:            ret_val = R.string.DataType_Weight;            break;
            case Instructor:        ret_val = R.string.DataType_Instructor;        break;
            case InstructorSign:    ret_val = R.string.DataType_InstructorSign;    break;
            case Buddy:             ret_val = R.string.DataType_Buddy;             break;
            case Memo:              ret_val = R.string.DataType_Memo;              break;
            case SuitType:          ret_val = R.string.DataType_Suit;              break;
            case NitroxRatio:       ret_val = R.string.DataType_nitrox_ratio;      break;
            case SuitThickness:     ret_val = R.string.DataType_suit_thickness;    break;
            // These two break without assigning, so they keep the initial DataType_unknown id
            // rather than the blank id that the default gives.
            case DcLogID:
            case Unknown:
                break;
            case SurfaceAirConsumption:
                ret_val = R.string.DataType_surface_air_consumption;
                break;
            // OverFlowWarning has no label of its own and shares the default, returning
            // R.string.blank like any constant without a case.
            case OverFlowWarning:
            default:
                ret_val = R.string.blank;
                break;
        }
        return ret_val;
    }

    /**
     * Builds the hint text for an empty field on the new-log screen. Most cases return one
     * resource string. Numeric fields append a space and the toString of the unit chosen in
     * setting, and depth, transparency and suit thickness also switch their digit pattern by unit.
     * setting is read only in the unit-based cases, so the other types never dereference it.
     */
    public static String getPlaceHolderStr( Context context, Type.DataType type, Setting setting ){
        // Result for every case that breaks without assigning. This includes EntryType, which has
        // no case and lands in default, and the weather, wave, current, wind, safety factor and
        // indicator cases.
        String ret_str = context.getString( R.string.blank );
        // Holds the leading space and the unit text; it is built only in the cases that append a
        // unit.
        String unit_name = "";
        switch( type ){
            case Date:
                ret_str = context.getString( R.string.NewLogView_Enter_Date );
                break;
            case Location:
                ret_str = context.getString( R.string.NewLogView_Enter_Location );
                break;
            case Point:
                ret_str = context.getString( R.string.NewLogView_Enter_Point );
                break;
            case Map:
                ret_str = context.getString( R.string.NewLogView_Edit_Map );
                break;
            case Photo:
                ret_str = context.getString( R.string.NewLogView_Select_Photo );
                break;
            case StartTime:
            case EndTime:
            case BottomTimeMinute:
                ret_str = context.getString( R.string.NewLogView_Enter_Time );
                break;
            case Graph:
                ret_str = context.getString( R.string.NewLogView_graph_image );
                break;
            case AveDepth:
            case MaxDepth:
                // Example: with depthUnit M the result is the Digit3_fraction string, then a
                // space, then M's toString. Any other depth unit uses the whole-number Digit3
                // pattern instead, with that unit's text after the space.
                unit_name = " " + setting.depthUnit.toString();
                if( setting.depthUnit == Setting.DepthUnit.M ){
                    ret_str = context.getString( R.string.NewLogView_Enter_Digit3_fraction ) + unit_name;
                }else{
                    ret_str = context.getString( R.string.NewLogView_Enter_Digit3 ) + unit_name;
                }
                break;
            case StartPressure:
            case EndPressure:
            case UsedPressure:
                // All three pressure fields share one digit pattern whatever the unit; only the
                // unit suffix changes.
                unit_name = " " + setting.pressureUnit.toString();
                ret_str = context.getString( R.string.NewLogView_Enter_Digit3 ) + unit_name;
                break;
            // Weather, wave, current and wind are picked from fixed choices, so these cases keep
            // the blank placeholder.
            case WeatherType:
                break;
            case WaveType:
                break;
            case CurrentType:
                break;
            case WindType:
                break;
            case Temp:
                // Air temperature uses a two-digit whole-number pattern, while water temperature
                // just below uses the three-digit fractional one. Both take the same
                // temperature-unit suffix.
                unit_name = " " + setting.tempUnit.toString();
                ret_str = context.getString( R.string.NewLogView_Enter_Digit2 ) + unit_name;
                break;
            case WaterTemp:
                unit_name = " " + setting.tempUnit.toString();
                ret_str = context.getString( R.string.NewLogView_Enter_Digit3_fraction ) + unit_name;
                break;
            case Transparency:
                // Transparency is shown in the depth unit. Unlike depth, it uses two whole digits
                // for M and three whole digits for any other unit, with no fractional variant.
                unit_name = " " + setting.depthUnit.toString();
                if( setting.depthUnit == Setting.DepthUnit.M ){
                    ret_str = context.getString( R.string.NewLogView_Enter_Digit2 ) + unit_name;
                }else{
                    ret_str = context.getString( R.string.NewLogView_Enter_Digit3 ) + unit_name;
                }
                break;
            // Selector fields show their NoneSpecified label as the hint, the same text their
            // StrID methods return for NoneSpecified.
            case AirType:
                ret_str = context.getString( R.string.AirType_NoneSpecified );
                break;
            case TankType:
                ret_str = context.getString( R.string.TankType_NoneSpecified );
                break;
            case TankSize:
                // Tank size and nitrox ratio append fixed suffixes written in code rather than a
                // unit read from setting, so a unit change in setting does not affect them.
                ret_str = context.getString( R.string.NewLogView_Enter_Digit2 ) + " ℓ";
                break;
            case SaftyFactor:
                break;
            case N2Indicator:
                break;
            case O2Indicator:
                break;
            // Every warning flag, OverFlowWarning included, shows the same "no" text that
            // getWarningStrID(false) returns.
            case AscentRateWarning:
            case DecoWarning:
            case DepthWarnig:
            case Po2Warning:
            case O2Warning:
            case MaxDepthWarning:
            case MValueWarning:
            case OverFlowWarning:
                ret_str = context.getString( R.string.Warning_NO );
                break;
            case Weight:
                unit_name = " " + setting.weightUnit.toString();
                ret_str = context.getString( R.string.NewLogView_Enter_Digit2 ) + unit_name;
                break;
            case Instructor:
                ret_str = context.getString( R.string.NewLogView_Enter_Name );
                break;
            case InstructorSign:
                ret_str = context.getString( R.string.NewLogView_Draw_Sign );
                break;
            case Buddy:
                ret_str = context.getString( R.string.NewLogView_Enter_Name );
                break;
            case Memo:
                ret_str = context.getString( R.string.NewLogView_Wright_Memo );
                break;
            case NitroxRatio:
                ret_str = context.getString( R.string.NewLogView_Enter_Digit2 ) + " %";
                break;
            case SuitType:
                ret_str = context.getString( R.string.SuitType_NoneSpecified );
                break;
            // Example: thicknessUnit MM gives Digit2_fraction1, a space and MM's toString. Any
            // other thickness unit gives Digit3_fraction2 with its own unit text.
            case SuitThickness:
                unit_name = " " + setting.thicknessUnit.toString();
                if( setting.thicknessUnit == Setting.ThicknessUnit.MM ){
                    ret_str = context.getString( R.string.NewLogView_Enter_Digit2_fraction1 ) + unit_name;
                }else{
                    ret_str = context.getString( R.string.NewLogView_Enter_Digit3_fraction2 ) + unit_name;
                }
                break;
            // A literal full-width question mark, not a resource, so this hint is the same in
            // every locale.
            case SurfaceAirConsumption:
                ret_str = "？";
                break;
            // DcLogID, Unknown and any constant without a case return the blank string set at the
            // start.
            case DcLogID:
            case Unknown:
            default:
                break;
        }
        return ret_str;
    }

    /*dataTypeに対応する画面上のIDを取得
    * */
    public static int getDataTypeLayoutID( DataType data_type ){
        // The default branch assigns, so this initial value is always overwritten. Unknown returns
        // the date cell id only because its own case below maps it there. OverFlowWarning, DcLogID
        // and constants without a case get R.id.blank.
        int ret_id = R.id.new_cell_date;
        switch( data_type ){
            case Date:              ret_id = R.id.new_cell_date;                break;
            // Unknown deliberately shares the date cell id, the same value
            // getDataTypeSettingLayoutID returns for Unknown.
            case Unknown:           ret_id = R.id.new_cell_date;                break;
            case Location:          ret_id = R.id.new_cell_location;            break;
            case Point:             ret_id = R.id.new_cell_point;               break;
            case EntryType:         ret_id = R.id.new_cell_entry;               break;
            case Map:               ret_id = R.id.new_cell_map;                 break;
            case Photo:             ret_id = R.id.new_cell_photo;               break;
            case StartTime:         ret_id = R.id.new_cell_startTime;           break;
            case EndTime:           ret_id = R.id.new_cell_endTime;             break;
            case BottomTimeMinute:  ret_id = R.id.new_cell_bottomTime;          break;
            case Graph:             ret_id = R.id.new_cell_graph;               break;
            case AveDepth:          ret_id = R.id.new_cell_aveDepth;            break;
            case MaxDepth:          ret_id = R.id.new_cell_maxDepth;            break;
            case StartPressure:     ret_id = R.id.new_cell_startPressure;       break;
            case EndPressure:       ret_id = R.id.new_cell_endPressure;         break;
            case UsedPressure:      ret_id = R.id.new_cell_usedPressure;        break;
            case WeatherType:       ret_id = R.id.new_cell_weather;             break;
            case WaveType:          ret_id = R.id.new_cell_wave;                break;
            case CurrentType:       ret_id = R.id.new_cell_current;             break;
            case WindType:          ret_id = R.id.new_cell_wind;                break;
            case Temp:              ret_id = R.id.new_cell_temp;                break;
            case WaterTemp:         ret_id = R.id.new_cell_waterTemp;           break;
            case Transparency:      ret_id = R.id.new_cell_transparency;        break;
            case AirType:           ret_id = R.id.new_cell_airType;             break;
            case TankType:          ret_id = R.id.new_cell_tankType;            break;
            case TankSize:          ret_id = R.id.new_cell_tankSizeType;        break;
            case SaftyFactor:       ret_id = R.id.new_cell_saftyType;           break;
            case N2Indicator:       ret_id = R.id.new_cell_n2Indicator;         break;
            case O2Indicator:       ret_id = R.id.new_cell_o2Indicator;         break;
            case AscentRateWarning: ret_id = R.id.new_cell_ascentRateWarning;   break;
            case DecoWarning:       ret_id = R.id.new_cell_decoWarning;         break;
            case DepthWarnig:       ret_id = R.id.new_cell_depthWarning;        break;
            case Po2Warning:        ret_id = R.id.new_cell_po2Warning;          break;
            case O2Warning:         ret_id = R.id.new_cell_o2Warning;           break;
            case MaxDepthWarning:   ret_id = R.id.new_cell_maxDepthWarning;     break;
            case MValueWarning:     ret_id = R.id.new_cell_mValueWarning;        break;
            case Weight:            ret_id = R.id.new_cell_weight;              break;
            case Instructor:        ret_id = R.id.new_cell_instructor;          break;
            case InstructorSign:    ret_id = R.id.new_cell_instructorSign;      break;
            case Buddy:             ret_id = R.id.new_cell_buddy;               break;
            case Memo:              ret_id = R.id.new_cell_memo;                break;
            case SuitType:          ret_id = R.id.new_cell_suitType;            break;
            case NitroxRatio:       ret_id = R.id.new_cell_nitroxRatio;         break;
            case SuitThickness:     ret_id = R.id.new_cell_suit_thickness;      break;
            case SurfaceAirConsumption:
                ret_id = R.id.new_cell_surface_air_consumption;
                break;
            // OverFlowWarning and DcLogID have no cell on the new-log screen and get R.id.blank.
            case OverFlowWarning:
            case DcLogID:
            default:
                ret_id = R.id.blank;
                break;
        }
        return ret_id;
    }

    /**
     * Maps a log field to the id of its row on the settings activity. Every branch, default
     * included, assigns ret_id, which Java requires before the return because the declaration
     * gives it no value.
     */
    public static int getDataTypeSettingLayoutID( DataType data_type ) {
        int ret_id;
        switch( data_type ){
            case Point:             ret_id = R.id.activity_setting_point;           break;
            case EntryType:         ret_id = R.id.activity_setting_entry;           break;
            case Map:               ret_id = R.id.activity_setting_map;             break;
            case Photo:             ret_id = R.id.activity_setting_photo;           break;
            case Graph:             ret_id = R.id.activity_setting_graph;           break;
            case StartPressure:     ret_id = R.id.activity_setting_start_pressure;  break;
            case EndPressure:       ret_id = R.id.activity_setting_end_pressure;    break;
            case UsedPressure:      ret_id = R.id.activity_setting_used_pressure;   break;
            case WeatherType:       ret_id = R.id.activity_setting_weather;         break;
            case WaveType:          ret_id = R.id.activity_setting_wave;            break;
            case CurrentType:       ret_id = R.id.activity_setting_current;         break;
            case WindType:          ret_id = R.id.activity_setting_wind;            break;
            case Temp:              ret_id = R.id.activity_setting_temp;            break;
            case WaterTemp:         ret_id = R.id.activity_setting_water_temp;      break;
            case Transparency:      ret_id = R.id.activity_setting_transparency;    break;
            case AirType:           ret_id = R.id.activity_setting_air_type;        break;
            case TankType:          ret_id = R.id.activity_setting_tank_type;       break;
            case TankSize:          ret_id = R.id.activity_setting_tank_size;       break;
            case SaftyFactor:       ret_id = R.id.activity_setting_safty_factor;    break;
            case N2Indicator:       ret_id = R.id.activity_setting_n2indicator;     break;
            case O2Indicator:       ret_id = R.id.activity_setting_o2indicator;     break;
            case AscentRateWarning: ret_id = R.id.activity_setting_asent_warning;   break;
            case DecoWarning:       ret_id = R.id.activity_setting_deco_warning;    break;
            case DepthWarnig:       ret_id = R.id.activity_setting_depth_warning;   break;
            case Po2Warning:        ret_id = R.id.activity_setting_po2_warning;     break;
            case O2Warning:         ret_id = R.id.activity_setting_o2_warning;      break;
            case MaxDepthWarning:   ret_id = R.id.activity_setting_maxdepth_warning;break;
            case MValueWarning:     ret_id = R.id.activity_setting_mvalue_warning;  break;
            case Weight:            ret_id = R.id.activity_setting_weight;          break;
            case Instructor:        ret_id = R.id.activity_setting_instructor;      break;
            case InstructorSign:    ret_id = R.id.activity_setting_instructor_sign; break;
            case Buddy:             ret_id = R.id.activity_setting_buddy;           break;
            case Memo:              ret_id = R.id.activity_setting_memo;            break;
            case SuitType:          ret_id = R.id.activity_setting_suit_type;       break;
            case NitroxRatio:       ret_id = R.id.activity_setting_nitrox_ratio;    break;
            case SuitThickness:     ret_id = R.id.activity_setting_suit_thickness;  break;
            case SurfaceAirConsumption:
                ret_id = R.id.activity_setting_surface_air_consumption;
                break;
            // Unknown returns a new-log cell id, not an activity_setting id, the same value
            // getDataTypeLayoutID gives it.
            case Unknown:
                ret_id = R.id.new_cell_date;
                break;
            // These seven fields, along with OverFlowWarning and DcLogID, return R.id.blank here,
            // while getDataTypeLayoutID gives each of the seven its own new-log cell.
            case Date:
            case Location:
            case StartTime:
            case EndTime:
            case BottomTimeMinute:
            case AveDepth:
            case MaxDepth:
            case OverFlowWarning:
            case DcLogID:
            default:
                ret_id = R.id.blank;
                break;
        }
        return ret_id;
    }

    /**
     * Label id for an entry type. Both constants have cases, so the default branch matches no
     * current constant and returns the same blank id as the initial value.
     */
    public static int getEntryTypeStrID( EntryType type ){
        int ret_val = R.string.blank;
        switch( type ) {
            case Boat:      ret_val = R.string.EntryType_Boat;       break;
            case Beach:     ret_val = R.string.EntryType_Beach;      break;
            default:        ret_val = R.string.blank;                break;
        }
        return ret_val;
    }

    /**
     * Icon drawable for a weather value. There is no default branch; a constant without a case
     * would return the blank drawable set first, and each of the six current constants has a case.
     */
    static int getWeatherIconImageID( WeatherType weather_type ){
        int ret_id = R.drawable.blank;
        switch( weather_type ){
            case Sunny:             ret_id = R.drawable.weather_icon_sunny;            break;
            case PartiallyCloudy:   ret_id = R.drawable.weather_icon_partially_cloudy; break;
            case Cloudy:            ret_id = R.drawable.weather_icon_cloudy;           break;
            case Rain:              ret_id = R.drawable.weather_icon_rain;             break;
            case Unknown:           ret_id = R.drawable.weather_icon_unknown;          break;
            case Snow:              ret_id = R.drawable.weather_icon_snow;             break;
        }
        return  ret_id;
    }

    /**
     * Same pattern as the weather lookup: four cases, and the blank drawable for anything else.
     */
    static int getWaveIconImageID( WaveType wave_type ){
        int ret_id = R.drawable.blank;
        switch( wave_type ){
            case Low:       ret_id = R.drawable.wave_icon_low;      break;
            case Mid:       ret_id = R.drawable.wave_icon_mid;      break;
            case High:      ret_id = R.drawable.wave_icon_high;     break;
            case Unknown:   ret_id = R.drawable.wave_icon_unknown;  break;
        }
        return  ret_id;
    }

    /**
     * Current strength reuses the wind_icon drawables, so for the same level this returns exactly
     * what getWindIconImageID returns.
     */
    static int getCurrentIconImageID( CurrentType current_type ){
        int ret_id = R.drawable.blank;
        switch( current_type ){
            case Weak:      ret_id = R.drawable.wind_icon_weak;     break;
            case Mid:       ret_id = R.drawable.wind_icon_mid;      break;
            case Strong:    ret_id = R.drawable.wind_icon_strong;   break;
            case Unknown:   ret_id = R.drawable.wind_icon_unknown;  break;
        }
        return  ret_id;
    }

    /**
     * Wind icons by level; the switch mirrors getCurrentIconImageID over the WindType constants.
     */
    static int getWindIconImageID( WindType wind_type ){
        int ret_id = R.drawable.blank;
        switch( wind_type ){
            case Weak:      ret_id = R.drawable.wind_icon_weak;     break;
            case Mid:       ret_id = R.drawable.wind_icon_mid;      break;
            case Strong:    ret_id = R.drawable.wind_icon_strong;   break;
            case Unknown:   ret_id = R.drawable.wind_icon_unknown;  break;
        }
        return  ret_id;
    }

    /**
     * Gas label id. NoneSpecified gets its own label rather than blank, and the default branch
     * matches no current constant.
     */
    public static int getAirTypeStrID( AirType type ){
        int ret_val = R.string.blank;
        switch( type ) {
            case NormalAir:     ret_val = R.string.AirType_NormalAir;    break;
            case Nitrox:        ret_val = R.string.AirType_Nitrox;       break;
            case Heliox:        ret_val = R.string.AirType_Heliox;       break;
            case Trimix:        ret_val = R.string.AirType_Trimix;       break;
            case NoneSpecified: ret_val = R.string.AirType_NoneSpecified;break;
            default:            ret_val = R.string.blank;                break;
        }
        return ret_val;
    }

    /**
     * Tank label id. NoneSpecified gets a readable label, and default returns the same blank id as
     * the initial value.
     */
    public static int getTankTypeStrID( TankType type ){
        int ret_val = R.string.blank;
        switch( type ) {
            case Aluminum:      ret_val = R.string.TankType_Aluminum;       break;
            case Steel:         ret_val = R.string.TankType_Steel;          break;
            case NoneSpecified: ret_val = R.string.TankType_NoneSpecified;  break;
            default:            ret_val = R.string.blank;                   break;
        }
        return ret_val;
    }

    /**
     * No default branch; R.string.blank set first is returned for any constant without a case, and
     * each of the twelve current SuitType constants has one.
     */
    public static int getSuitTypeStrID( SuitType type ){
        int ret_val = R.string.blank;
        switch( type ){
            case NoneSpecified: ret_val = R.string.SuitType_NoneSpecified;      break;
            case FullSuit:      ret_val = R.string.SuitType_FullSuit;           break;
            case SemiDry:       ret_val = R.string.SuitType_semiDry;            break;
            case Dry:           ret_val = R.string.SuitType_dry;                break;
            case Jacket:        ret_val = R.string.SuitType_jacket;             break;
            case Longjohn:      ret_val = R.string.SuitType_longjohn;           break;
            case Seagull:       ret_val = R.string.SuitType_seagull;            break;
            case Spring:        ret_val = R.string.SuitType_spring;             break;
            case SwimSuit:      ret_val = R.string.SuitType_swimSuit;           break;
            case Boot:          ret_val = R.string.SuitType_boot;               break;
            case Glove:         ret_val = R.string.SuitType_glove;              break;
            case Hood:          ret_val = R.string.SuitType_hood;               break;
        }
        return ret_val;
    }

    /**
     * Converts a raw integer into a safety factor. Example: 1 gives SF1; 3, -1 or any value other
     * than 0, 1 and 2 gives NoneSpecified rather than an exception.
     */
    static SaftyFactor getSaftyFactorFromDCLinkRawInt( int raw_int ){
        switch( raw_int ) {
            case 0:     return SaftyFactor.SF0;
            case 1:     return SaftyFactor.SF1;
            case 2:     return SaftyFactor.SF2;
            default:    return SaftyFactor.NoneSpecified;
        }
    }

    /**
     * Display text for a safety factor. NoneSpecified falls to default and gives an empty string
     * rather than a label.
     */
    static String getSaftyFactorStr( SaftyFactor saftyFactor ){
        switch( saftyFactor ){
            case SF0:   return "SF-0";
            case SF1:   return "SF-1";
            case SF2:   return "SF-2";
            default:    return "";
        }
    }

    /**
     * Returns the ids of the ten indicator cells in order, so index i holds
     * new_indicator_cell_indicator with suffix i. A new array is built on every call, so a caller
     * may change it without affecting later calls.
     */
    public static int[] getIndicatorCellLayoutIDs(){
        return new int[]{ R.id.new_indicator_cell_indicator0, R.id.new_indicator_cell_indicator1,
                R.id.new_indicator_cell_indicator2, R.id.new_indicator_cell_indicator3, R.id.new_indicator_cell_indicator4,
                R.id.new_indicator_cell_indicator5, R.id.new_indicator_cell_indicator6, R.id.new_indicator_cell_indicator7,
                R.id.new_indicator_cell_indicator8, R.id.new_indicator_cell_indicator9 };
    }

    /**
     * Maps a warning flag to the yes or no text id. The false branch gives the same id that
     * getPlaceHolderStr uses for every warning field.
     */
    public static int getWarningStrID( boolean is_warning ){
        if( is_warning ){
            return R.string.Warning_YES;
        }
        return R.string.Warning_NO;
    }

    /**
     * Every field a log entry can hold. Several constants share names with the enums above, such
     * as WeatherType, AirType and SuitType; inside a switch on DataType those labels mean the
     * DataType constants. Each constant needs a case in toString and a unique three-letter code in
     * backupHeader, or it falls to their Unknown defaults.
     */
    public enum DataType{
        Date,
        Location,
        Point,
        EntryType,
        Map,
        Photo,
        StartTime,
        EndTime,
        BottomTimeMinute,
        Graph,
        AveDepth,
        MaxDepth,
        StartPressure,
        EndPressure,
        UsedPressure,
        WeatherType,
        WaveType,
        CurrentType,
        WindType,
        Temp,
        WaterTemp,
        Transparency,
        AirType,
        TankType,
        TankSize,
        SaftyFactor,
        N2Indicator,
        O2Indicator,
        AscentRateWarning,
        DecoWarning,
        DepthWarnig,
        Po2Warning,
        O2Warning,
        MaxDepthWarning,
        MValueWarning,
        OverFlowWarning,
        Weight,
        Instructor,
        InstructorSign,
        Buddy,
        Memo,
        SuitType,
        NitroxRatio,
        SuitThickness,
        DcLogID,
        SurfaceAirConsumption,
        Unknown,
        ;

        /**
         * Readable name for each field. It matches name() for all but two constants, so
         * DataType.valueOf applied to this text does not round-trip for those two.
         */
        public String toString(){
            switch( this ){
                case Date:              return "Date";
                case Location:          return "Location";
                case Point:             return "Point";
                case EntryType:         return "EntryType";
                case Map:               return "Map";
                case Photo:             return "Photo";
                case StartTime:         return "StartTime";
                // EndTime's text is EndType, not the constant's name; DataType.valueOf("EndType")
                // would throw IllegalArgumentException.
                case EndTime:           return "EndType";
                case BottomTimeMinute:  return "BottomTimeMinute";
                case Graph:             return "Graph";
                case AveDepth:          return "AveDepth";
                case MaxDepth:          return "MaxDepth";
                case StartPressure:     return "StartPressure";
                case EndPressure:       return "EndPressure";
                case UsedPressure:      return "UsedPressure";
                case WeatherType:       return "WeatherType";
                case WaveType:          return "WaveType";
                case CurrentType:       return "CurrentType";
                case WindType:          return "WindType";
                case Temp:              return "Temp";
                case WaterTemp:         return "WaterTemp";
                case Transparency:      return "Transparency";
                case AirType:           return "AirType";
                case TankType:          return "TankType";
                case TankSize:          return "TankSize";
                case SaftyFactor:       return "SaftyFactor";
                case N2Indicator:       return "N2Indicator";
                case O2Indicator:       return "O2Indicator";
                case AscentRateWarning: return "AscentRateWarning";
                case DecoWarning:       return "DecoWarning";
                // DepthWarnig's text is spelled DepthWarning, so here too the text differs from
                // name() and valueOf on it would throw.
                case DepthWarnig:       return "DepthWarning";
                case Po2Warning:        return "Po2Warning";
                case O2Warning:         return "O2Warning";
                case MaxDepthWarning:   return "MaxDepthWarning";
                case MValueWarning:     return "MValueWarning";
                case OverFlowWarning:   return "OverFlowWarning";
                case Weight:            return "Weight";
                case Instructor:        return "Instructor";
                case InstructorSign:    return "InstructorSign";
                case Buddy:             return "Buddy";
                case Memo:              return "Memo";
                case SuitType:          return "SuitType";
                case NitroxRatio:       return "NitroxRatio";
                case SuitThickness:     return "SuitThickness";
                case DcLogID:           return "DcLogID";
                case SurfaceAirConsumption: return "SurfaceAirConsumption";
                case Unknown:
                default:                return "Unknown";
            }
        }

        /**
         * Three-letter code that identifies this field in backup data. Every code is unique within
         * the enum, which lets getDataTypeFromBackupHeader invert it. All codes but
         * SurfaceAirConsumption's start with B.
         */
        public String backupHeader() {
            switch( this ){
                case Date:              return "BDA";
                case Location:          return "BLC";
                case Point:             return "BPO";
                case EntryType:         return "BEN";
                case Map:               return "BMA";
                case Photo:             return "BPH";
                case StartTime:         return "BST";
                case EndTime:           return "BET";
                case BottomTimeMinute:  return "BBT";
                case Graph:             return "BGR";
                case AveDepth:          return "BAD";
                case MaxDepth:          return "BMD";
                case StartPressure:     return "BSP";
                case EndPressure:       return "BEP";
                case UsedPressure:      return "BUP";
                case WeatherType:       return "BWE";
                case WaveType:          return "BWA";
                case CurrentType:       return "BCT";
                case WindType:          return "BWI";
                case Temp:              return "BTE";
                case WaterTemp:         return "BWT";
                case Transparency:      return "BTR";
                case AirType:           return "BAT";
                case TankType:          return "BTT";
                case TankSize:          return "BTS";
                case SaftyFactor:       return "BSF";
                case N2Indicator:       return "BNI";
                case O2Indicator:       return "BOI";
                case AscentRateWarning: return "BAW";
                case DecoWarning:       return "BDW";
                case DepthWarnig:       return "BDE";
                case Po2Warning:        return "BPW";
                case O2Warning:         return "BOW";
                case MaxDepthWarning:   return "BMW";
                case MValueWarning:     return "BMV";
                case OverFlowWarning:   return "BOF";
                case Weight:            return "BWG";
                case Instructor:        return "BIN";
                case InstructorSign:    return "BIS";
                case Buddy:             return "BBU";
                case Memo:              return "BMM";
                case SuitType:          return "BSU";
                case NitroxRatio:       return "BNR";
                case SuitThickness:     return "BTN";
                case DcLogID:           return "BLH";
                // The only code without the leading B. It still has three letters, so the length
                // check in getDataTypeFromBackupHeader accepts it.
                case SurfaceAirConsumption: return "SAC";

                // BUK is also BackupDataType.Unknown's code, and it is the only code the two enums
                // share.
                case Unknown:
                default:                return "BUK";
            }
        }

        /**
         * Inverts backupHeader by comparing the header against every constant's code. Example:
         * "BMD" matches MaxDepth and "BUK" matches Unknown itself. "XYZ", or a BackupDataType code
         * such as "BCD", matches nothing and leaves Unknown. A null header throws
         * NullPointerException at the length check.
         */
        public static DataType getDataTypeFromBackupHeader( String backup_header ) {
            // Codes are exactly three characters, so any other length is rejected before the scan.
            // "bmd" passes this check but fails the case-sensitive equals below.
            if( backup_header.length() != 3 ) return DataType.Unknown;
            DataType ret_type = DataType.Unknown;
            // The loop does not stop at a match, so if two constants ever shared a code the later
            // one would win; unique codes keep the result unambiguous.
            for( int i = 0; i < DataType.values().length; i++ ){
                DataType type = DataType.values()[i];
                if( type.backupHeader().equals( backup_header ) )
                    ret_type = type;
            }
            return ret_type;
        }

    }

    /**
     * Single backup values that are not log fields, each carrying its code in text. Apart from
     * Unknown's BUK, none of these codes appears among DataType's, so a header names a real
     * constant in at most one of the two enums.
     */
    public enum BackupDataType{ //バックアップファイルで定義される単独のデータ
        CreateDate( "BCD" ),

        PointLatitude( "BLA"),
        PointLongitude( "BLO" ),

        /**
         * Example: getBackupDataType("BMZ") returns MapZoom.
         */
        MapZoom( "BMZ" ),

        DepthCSVstr( "BDC" ),

        TempCSVstr( "BTC" ),

        DataLinkFlag( "BDL" ),

        Unknown( "BUK" ),
        ;

        /**
         * Code set once by the constructor; getString exposes it and getBackupDataType matches
         * against it.
         */
        private final String text;

        BackupDataType( String text ){
            this.text = text;
        }

        public String getString(){
            return this.text;
        }

        /**
         * Returns the constant whose code equals header, stopping at the first match. There is no
         * length check. An unmatched header gives Unknown, and so does null, because
         * String.equals(null) is false rather than throwing.
         */
        public static BackupDataType getBackupDataType( String header ){
            BackupDataType ret_type = BackupDataType.Unknown;
            for( BackupDataType data_type : BackupDataType.values() ){
                if( data_type.getString().equals( header ) ){
                    ret_type = data_type;
                    // The break is allowed because codes are unique, so no later constant could
                    // match as well.
                    break;
                }
            }
            return ret_type;
        }

    }
}
