/*
 * Decodes one dive record received from a dive computer link as a raw byte array into numeric
 * fields and comma-separated depth and temperature profiles, and can merge a following record into
 * itself. The constructor reads a fixed layout: header values at fixed offsets, a two-byte sample
 * count at offsets 23 and 24, then four-byte samples from offset 25. getDataString turns the
 * decoded values into multi-line display text, converting depth and temperature through the user's
 * settings. Each call to integrate folds another instance into this one, so repeated calls
 * accumulate the profile strings, sample count and identifier in call order.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.R;

/**
 * Dive Computer Link のデータクラス
 *
 */
public class DCLinkData implements Serializable{

	private static final long serialVersionUID = 1L;

	/**** Response of the "Dive Record's infomation" ****/
	//通常時:false / ゲージモード時:true
	public boolean gageModeFlag = false;
	public boolean errorFlag = false;
	public String  errorMessage = "";
	/**
	 * Numeric fields start at -999 as a not-set marker, and fields filled only outside gauge mode
	 * keep it when gageModeFlag is true.
	 */
	public int  yearYY = -999;
	public int  monthMM = -999;
	//通常時のみセットされる
	public Type.SaftyFactor saftyFactor = Type.SaftyFactor.NoneSpecified;
	public int  dayDD = -999;
	public int  hourHH = -999;
	public int  minuteMM = -999;
	public int  bottomTimeMinute = -999;
	//N2-Indicator値
	public int n2Indicator = -999;
	public int o2Indicator = -999;
	public int diveCountPerDay = -999;
	//通常時のみセットされる
	public double  maxPo2 = -999;
	//最大潜水深度、水深値
	public double  maxDepth = -999;
	//水温値、℃に変換した値
	public double  waterTemp = -999;
	public double  aveDepth = -999;
	public int  sampleInterval = -999;
	//通常時のみセットされる(ゲージモード時はセットされない)
	public int maxMvalue = -999;
	public byte warningByte = 0;
	public int  o2t = -999;
	public int  ht = -999;
	public int  otu = -999;
	public int  cns = -999;
	//プロファイルデータ数（以降）
	public int profCount = -999;
	//1プロファイルデータを4byteで記録
	public String depthCSVstr = "";
	public String tempCSVstr = "";

	/**
	 * Identifier of the form 20YY/MM/DD - HH:mm, built at the end of the constructor; integrate
	 * appends further identifiers after commas.
	 */
	private String dcLogID = "";

	public DCLinkData(byte[] infomation){

		// Byte 18 equal to 0xFF marks gauge mode, and it is read first because the mode decides
		// which later fields get filled.
		this.gageModeFlag = (infomation[18] & 0xFF) == 0xFF ? true : false;

		int index = 0;
		this.yearYY = infomation[index];
		byte monthByte = infomation[index+1];
		// Byte 1 packs two values: the low nibble is the month and the high nibble is the safety
		// factor code.
		this.monthMM = monthByte & 0x0F;
		//通常時のみセットされる
		if(!this.gageModeFlag){
			this.saftyFactor = Type.getSaftyFactorFromDCLinkRawInt(monthByte>>>4 & 0x0F);
		}
		this.dayDD = infomation[index+2];
		this.hourHH = infomation[index+3];
		this.minuteMM = infomation[index+4];
		//潜水時間(分)  2byte
		this.bottomTimeMinute = toInt(infomation, 5);
		// From here index is 3, so index+4 addresses byte 7, index+5 byte 8, and so on up to
		// index+19 for byte 22.
		index += 3;

		//N2-Indicator値
		this.n2Indicator = infomation[index+4] >>> 4 & 0x0F;
		this.o2Indicator = infomation[index+4] & 0x0F;

		// Byte 8 holds the dive count in its low nibble and the PO2 value in its high nibble, e.g.
		// raw 13 gives 13/10 + 0.1 = 1.4. The two-byte fields at 9, 11 and 13 that follow are
		// tenths, and temperature is also shifted down by 20, so a raw 450 becomes 45.0 - 20 =
		// 25.0.
		this.diveCountPerDay = infomation[index+5] & 0x0F;

		//通常時のみセットされる
		if(!this.gageModeFlag){
			//値は(生値 + 1) / 10
			this.maxPo2 = (double)(infomation[index+5] >>> 4 & 0x0F) / 10 + 0.1;
		}

		//最大潜水深度、0.1単位、2byte
		this.maxDepth = (double)toInt(infomation, 9) / 10;

		//水温値、℃に変換した値
		this.waterTemp = (double)toInt(infomation, 11) / 10 - 20;

		//平均潜水深度、0.1単位
		this.aveDepth = (double)toInt(infomation, 13) / 10;
		// Single byte at offset 15, read as a signed value; integrate later replaces it with the
		// incoming record's value.
		this.sampleInterval = infomation[index+12];

		//通常時のみセットされる(ゲージモード時はセットされない)
		if(!this.gageModeFlag){
			// Byte 16; in gauge mode it stays -999, which is below any byte value, so Math.max in
			// integrate prefers a real reading over it.
			this.maxMvalue = infomation[index+13];
		}

		/*  WarningByte  */
		this.warningByte = infomation[index+14];


		/*  O2-Time value  */
		this.o2t = infomation[index+15];

		/*  HT value  */
		this.ht = infomation[index+16];

		/*  OTU value  */
		this.otu = toInt(infomation, 20);

		/*  CNS value  */
		this.cns = infomation[index+19];

		/*  Profile Data Count  */
		this.profCount = toInt(infomation, 23);
		// Samples follow the count, four bytes each, so sample i starts at 25 + 4i. Depth is byte
		// 0 plus the low nibble of byte 3 as a 12-bit value in tenths, e.g. 0x2C with 0x01 gives
		// 300, that is 30.0. Temperature is byte 1 plus bits 4-5 of byte 3, in tenths minus 20.
		index = 25;

		// A count of zero leaves both CSV strings empty, which integrate checks before it inserts
		// a separator.
		for(int i = 0;i < this.profCount;i++){
			//最後の要素の後には区切り文字を付けない
			createDepthAndTempCSVstr(infomation, index+i*4, i == this.profCount - 1 ? "" : ",");
		}

		String dateStr = "";
		//インスタンスの識別子をセット
		dateStr = "20" + this.yearYY;
		dateStr += "/";
		// Locale.ENGLISH keeps the padded digits ASCII whatever the device locale.
		dateStr += String.format(Locale.ENGLISH,"%1$02d", this.monthMM);
		dateStr += "/";
		dateStr += String.format(Locale.ENGLISH,"%1$02d", this.dayDD);
		dateStr += " - ";
		dateStr += String.format(Locale.ENGLISH,"%1$02d", this.hourHH);
		dateStr += ":";
		dateStr += String.format(Locale.ENGLISH,"%1$02d", this.minuteMM);
		this.dcLogID = dateStr;
	}

	/**
	 * 表示用のデータ文字列を作成する
	 * @param context
	 * @return
	 */
	public String getDataString(Context context){

		// Settings are read again from the private setting preferences on each call, so the text
		// uses the current depth and temperature units.
		Setting setting = new Setting(context.getSharedPreferences("setting", Context.MODE_PRIVATE));

		String dataStr = "";
		// Each entry is a localized label, a colon, three spaces and the value, and it ends in a
		// newline.
		dataStr += context.getString(Type.getDataTypeStrID(Type.DataType.Date));
		dataStr += ":";
		dataStr += "   ";
		dataStr += "20" + this.yearYY
				+ "/" + String.format(Locale.ENGLISH, "%1$02d", this.monthMM)
				+ "/" + String.format(Locale.ENGLISH, "%1$02d", this.dayDD)
				+ "\n";

		dataStr += context.getString(Type.getDataTypeStrID(Type.DataType.StartTime));
		dataStr += ":";
		dataStr += "   ";
		dataStr += String.format(Locale.ENGLISH, "%1$02d", this.hourHH)
				+ ":"
				+ String.format(Locale.ENGLISH, "%1$02d", this.minuteMM)
				+ "\n";

		dataStr += context.getString(Type.getDataTypeStrID(Type.DataType.BottomTimeMinute));
		dataStr += ":";
		dataStr += "   ";
		dataStr += this.bottomTimeMinute
				+ " " + context.getString(R.string.minutes)
				+ "\n";

		dataStr += context.getString(Type.getDataTypeStrID(Type.DataType.MaxDepth));
		dataStr += ":";
		dataStr += "   ";
		dataStr += setting.getConversionDepth(this.maxDepth)
				+ " " + setting.depthUnit.toString()
				+ "\n";

		dataStr += context.getString(Type.getDataTypeStrID(Type.DataType.AveDepth));
		dataStr += ":";
		dataStr += "   ";
		dataStr += setting.getConversionDepth(this.aveDepth)
				+ " " + setting.depthUnit.toString()
				+ "\n";

		dataStr += context.getString(Type.getDataTypeStrID(Type.DataType.WaterTemp));
		dataStr += ":";
		dataStr += "   ";
		// Temperature is converted first and then rounded to one decimal, while depths are
		// appended as getConversionDepth returns them.
		dataStr += String.format(Locale.ENGLISH, "%1$.1f", setting.getConversionTemp(this.waterTemp))
				+ " " + setting.tempUnit.toString()
				+ "\n";

		return dataStr;
	}

	/**
	 * Byteを８桁の ０ / １ 表記に直す
	 * @param info
	 * @return
	 */
	private String toBinaryString(byte info){

		// Each mask isolates one bit and the shift moves it down to 0 or 1, most significant bit
		// first, e.g. 0xA5 gives 10100101.
		String binaryStr = "";
		binaryStr += (info & 0x80) >>> 7;
		binaryStr += (info & 0x40) >>> 6;
		binaryStr += (info & 0x20) >>> 5;
		binaryStr += (info & 0x10) >>> 4;
		binaryStr += (info & 0x08) >>> 3;
		binaryStr += (info & 0x04) >>> 2;
		binaryStr += (info & 0x02) >>> 1;
		binaryStr += info & 0x01;
		return binaryStr;
	}

	/**
	 * index から2byteを int　に変換
	 * @param infomation
	 * @param index 先頭byteの位置
	 * @return
	 */
	private int toInt(byte[] infomation, int index){

		// Reads two bytes big-endian as unsigned: masking with 0xFF stops negative bytes from
		// sign-extending, e.g. 0x01,0x2C gives 256 + 44 = 300.
		int shiftedHex = 0x0;
		for(int i = 0;i < 2;i++){
			shiftedHex = shiftedHex << 8;
			shiftedHex += infomation[i+index] & 0xFF;
		}
		return shiftedHex;
	}

	/**
	 * Depth と　Temp　を　Stringにする(CSVの要素になるように)
	 * @param infomation
	 * @param startIndex 4byteのプロファイルデータの先頭位置
	 * @param separator 要素の後に付ける区切り文字
	 */
	private void createDepthAndTempCSVstr(byte[] infomation, int startIndex, String separator){

		/**   Depth   **/
		this.depthCSVstr += (float)(((infomation[startIndex+3] & 0xF) << 8 | infomation[startIndex] & 0xFF) / 10.0)
		+ separator;

		/**   Temp   **/
		this.tempCSVstr += (float)(((infomation[startIndex+3] & 0x30) << 4 | infomation[startIndex+1] & 0xFF) / 10.0 - 20)
		+ separator;
	}

	/**
	 * DCLinkDataの統合
	 * @param data
	 */
	public void integrate(DCLinkData data)throws Exception{

		// The check runs before any field changes, so a mismatch leaves this instance untouched.
		// Two gauge-mode records both keep NoneSpecified and so pass it.
		if(this.saftyFactor != data.saftyFactor){
			throw new Exception("セーフティーファクターが異なる。");
		}

		// Times add up, while the indicators and the per-day count take the incoming record's
		// values.
		this.bottomTimeMinute += data.bottomTimeMinute;
		this.n2Indicator = data.n2Indicator;
		this.o2Indicator = data.o2Indicator;
		this.diveCountPerDay = data.diveCountPerDay;

		// Peak values keep the larger of the two, and water temperature keeps the lower.
		this.maxPo2 = Math.max(this.maxPo2, data.maxPo2);
		this.maxDepth = Math.max(this.maxDepth, data.maxDepth);
		this.waterTemp = Math.min(this.waterTemp, data.waterTemp);

		/**　要 要見直し　**/
		this.sampleInterval = data.sampleInterval;

		this.maxMvalue = Math.max(this.maxMvalue, data.maxMvalue);

		/**   Warning Byteの統合   **/
		this.warningByte = (byte)(this.warningByte | data.warningByte);

		this.o2t = Math.max(this.o2t, data.o2t);
		this.ht = Math.max(this.ht, data.ht);
		this.otu = Math.max(this.otu, data.otu);
		this.cns = Math.max(this.cns, data.cns);
		// The count and both CSV strings grow together, so the number of CSV elements stays equal
		// to profCount.
		this.profCount += data.profCount;
		//profile dataの結合 (a record without samples adds no separator)
		if(this.depthCSVstr.length() != 0 && data.depthCSVstr.length() != 0){
			this.depthCSVstr += ",";
		}
		this.depthCSVstr += data.depthCSVstr;
		if(this.tempCSVstr.length() != 0 && data.tempCSVstr.length() != 0){
			this.tempCSVstr += ",";
		}
		this.tempCSVstr += data.tempCSVstr;

		//DCLogIDの結合
		this.dcLogID += ",";
		this.dcLogID += data.dcLogID;

		/**   平均水深の修正   **/
		if(this.depthCSVstr.length() != 0){
			//depthのCSVstrから平均値を求める
			this.aveDepth = 0d;
			ArrayList<Double> depthList = new ArrayList<Double>();
			// Every merged sample is parsed again, and aveDepth becomes their mean rounded to one
			// decimal, e.g. 10.0, 20.0 and 25.0 give 18.3.
			String[] depths = this.depthCSVstr.split(",");
			for(int index = 0;index < depths.length;index++){
				this.aveDepth += Double.valueOf(depths[index]);
				depthList.add(Double.valueOf(depths[index]));
			}
			this.aveDepth = this.aveDepth / depthList.size();
			// Formatting with Locale.ENGLISH keeps a dot as the decimal point, so Double.valueOf
			// can parse the text back.
			this.aveDepth = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", this.aveDepth));
		}else{
			// Reached only when neither record has samples, so the two stored averages are simply
			// averaged with each other.
			this.aveDepth = (this.aveDepth + data.aveDepth) / 2d;
		}
	}

	public String getDcLogID(){
		return this.dcLogID;
	}
}
