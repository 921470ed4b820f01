/*
 * Decodes text frames from a dive computer link into log index dates, a log data object or a
 * readable dive summary, and can also build the 6-bit text form from a string. Each frame starts
 * with 'i' or 'l', then four hex digits giving the decoded byte count, then the 6-bit encoded
 * payload, then two hex checksum digits. uudecode turns the payload into bytes and leaves an 8-bit
 * sum of the encoded characters in mSum, which each decoder reads right after that call, so the
 * checksum compare depends on that order and on mSum not being overwritten in between.
 * getDecodeDCLinkData also classifies the payload into one of three layouts before checking and
 * reshaping it.
 */
package jp.quarotia.divinglog.dcsolar;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.entity.DCLinkData;

//******************************************************************************
//
// 受信データ解析クラス
//
//******************************************************************************
class ReciveAnalize {
	// 直近の uudecode で算出したチェックサム
	private int		mSum;

	// データフォーマット種別enum
	private enum DataFormat {
		normal, 	// 普通のフォーマット
		bug64m,		// 64の倍数だけど、データがずれるバグ対策版
		bug64m1		// 64+1の倍数だけど、データがずれるバグ対策版
	}
	
	//-----------------------------------------------------------------
	// ６ビットデコーダのシンボル関数
	//-----------------------------------------------------------------
	protected static int dec(byte c) {
		// Subtracts 32 and keeps 6 bits, so '!' (33) gives 1, and both space (32) and backquote
		// (0x60) give 0.
		return (c-32) & 0x3f;
	}
	//-----------------------------------------------------------------
	// ６ビットエンコーダのシンボル関数
	//-----------------------------------------------------------------
	protected static int enc(byte c) {
		// Zero is written as backquote instead of space, so encoded output never contains a space;
		// any other value is its low 6 bits plus 32, e.g. 1 becomes '!'.
		if(c != 0) {
			return (c & 0x3f) + 32;
		} else {
			return 0x60;
		}
	}

	//-----------------------------------------------------------------
	// encode用（uuenodeのサブメソッド）
	//-----------------------------------------------------------------
	private static void encodeAtom(byte[] encoded_tab, int encoded_idx, byte[] decoded_tab, int decoded_idx) {
		int c1 = 0, c2 = 0, c3 = 0;
		// Input positions past the end read as 0, so a last group of one or two bytes is
		// zero-filled.
		c1 = (decoded_tab.length>decoded_idx)? decoded_tab[decoded_idx]:0;
		c2 = (decoded_tab.length>(decoded_idx+1))? decoded_tab[decoded_idx+1]:0;
		c3 = (decoded_tab.length>(decoded_idx+2))? decoded_tab[decoded_idx+2]:0;

		// Splits 24 bits into four 6-bit values; e.g. bytes 77,97,110 give 19,22,5,46, written as
		// 51,54,37,78.
		int e1 = enc((byte)(c1>>>2));
		int e2 = enc((byte)((c1<<4 & 0x30) | (c2>>>4 & 0xf)));
		int e3 = enc((byte)((c2<<2 & 0x3c) | (c3>>>6 & 0x03)));
		int e4 = enc((byte)(c3 & 0x3f));
	
		// Each write is bounds-checked, so a group at the end of the buffer never writes past it.
		if(encoded_tab.length>encoded_idx) {
			encoded_tab[encoded_idx] = (byte)e1;
		}
		if(encoded_tab.length>encoded_idx+1) {
			encoded_tab[encoded_idx+1] = (byte)e2;
		}
		if(encoded_tab.length>encoded_idx+2) {
			encoded_tab[encoded_idx+2] = (byte)e3;
		}
		if(encoded_tab.length>encoded_idx+3) {
			encoded_tab[encoded_idx+3] = (byte)e4;
		}
	}
	//-----------------------------------------------------------------
	// decode用（uudecodeのサブメソッド）
	//-----------------------------------------------------------------
	private static void decodeMtoa(byte[] decoded_tab, int decoded_idx, byte[] encoded_tab, int encoded_idx) {
		byte d1 = (encoded_tab.length>encoded_idx)? encoded_tab[encoded_idx]:0;
		byte d2 = (encoded_tab.length>encoded_idx+1)? encoded_tab[encoded_idx+1]:0;
		byte d3 = (encoded_tab.length>encoded_idx+2)? encoded_tab[encoded_idx+2]:0;
		byte d4 = (encoded_tab.length>encoded_idx+3)? encoded_tab[encoded_idx+3]:0;

		// Reverses encodeAtom; e.g. symbols 19,22,5,46 give 77, 353 and 366, and the byte casts
		// below keep only the low 8 bits: 77, 97, 110.
		int c1 = dec(d1) << 2 | dec(d2) >>> 4;
		int c2 = dec(d2) << 4 | dec(d3) >>> 2;
		int c3 = dec(d3) << 6 | dec(d4);

		if(decoded_tab.length>decoded_idx) {
			decoded_tab[decoded_idx] = (byte)c1;
		}
		if(decoded_tab.length>decoded_idx+1) {
			decoded_tab[decoded_idx+1] = (byte)c2;
		}
		if(decoded_tab.length>decoded_idx+2) {
			decoded_tab[decoded_idx+2] = (byte)c3;
		}
	}

	//-----------------------------------------------------------------
	// uu の muoti_uu_encoder
	//-----------------------------------------------------------------
	public String uuencode(String sdata) {
		int sdata_length = sdata.length();
		// Four characters for every three input bytes, rounded up to a whole group; e.g. 5 bytes
		// need 4+4 = 8 characters.
		int buf_size = (sdata_length/3) * 4;
		buf_size = ((sdata_length%3) == 0)? buf_size:(buf_size+4);
    
		byte[] encoded_tab = new byte[buf_size];
		byte[] decoded_tab = sdata.getBytes();
		int encoded_idx = 0;
		int decoded_idx = 0;
		
		while(decoded_idx < sdata.length()) {
			encodeAtom(encoded_tab, encoded_idx, decoded_tab, decoded_idx);
			decoded_idx += 3;
			encoded_idx += 4;
		}
		return new String(encoded_tab);
	}
	//-----------------------------------------------------------------
	// uu の muoti_uu_decoder
	//-----------------------------------------------------------------
	public byte[] uudecode(String sdata) {
		int sdata_length = sdata.length(); 
		// Three bytes for every four characters, rounded up; e.g. 10 characters give 6+3 = 9
		// bytes, so the result can end with fill bytes that callers must ignore or strip.
		int buf_size = (sdata_length/4) * 3;
		buf_size = ((sdata_length%4) == 0)? buf_size:(buf_size+3);

		byte[] decoded_tab = new byte[buf_size];
		byte[] encoded_tab = sdata.getBytes();
		int decoded_idx = 0;
		int encoded_idx = 0;

		// Reset so the sum covers only this call's characters.
		mSum = 0;
		
		while(encoded_idx < sdata.length()) {
			for(int i=0; i<4; i++) {
				if(encoded_idx+i < sdata.length()) {
					// The sum is taken over the encoded characters, not the decoded bytes, and
					// kept to 8 bits; e.g. "!!" sums to 66.
					mSum += (encoded_tab[encoded_idx+i]&0xff);
					mSum = mSum & 0xff;
				}
			}
			decodeMtoa(decoded_tab, decoded_idx, encoded_tab, encoded_idx);
			encoded_idx += 4;
			decoded_idx += 3;
		}
		return decoded_tab;
	}


	//******************************************************************************
	//
	// ログインデックス受信データ処理 「i」
	//
	//******************************************************************************
	public ArrayList<String> decodeLogIndex(String Text) throws Exception {
		// ログデータかどうか判定
		if( Text.indexOf("i") != 0 ) {
			throw new Exception("ログインデックスではない!（先頭に i がない。）");
		}

		// データ長読み取り
		int length_bit = 0;
		// A bad length field ends the decode.
		try {
			// Characters 1 to 4 are the hex byte count; e.g. "000F" gives 15.
			length_bit = Integer.parseInt(Text.substring(1, 5), 16);
		} catch (Exception e) {
			throw new Exception("データ長エラー", e);
		}

		// オブジェクトに変換
		int length_file_content = length_bit/3*4;
		// Byte count to encoded length: 15 bytes give 20 characters, 16 bytes give 20+4 = 24.
		if(length_bit%3 != 0) {
			length_file_content += 4;
		}
		int lengthHeader = 5;
		int lengthCheckSum = 2;
		// The payload is cut at fixed positions, so a frame shorter than header plus payload makes
		// substring throw here before any checksum test.
		byte[] components = uudecode(Text.substring(lengthHeader, lengthHeader+length_file_content));

		// mSum
		int computedSum = mSum;

		// チェックサム読み取り
		int checkSum = 0;
		// A missing or unparsable checksum is swallowed and leaves checkSum at 0, so the compare
		// then passes only when the computed sum is 0.
		try {
			// "FF" parses to 255 and the byte cast makes it -1; the masks in the compare turn both
			// sides back into 0..255.
			checkSum = (byte)Integer.parseInt(
					Text.substring(lengthHeader+length_file_content, lengthHeader+length_file_content+lengthCheckSum), 16);
		} catch (Exception e) {
		}
		if((computedSum & 0xff) != (checkSum & 0xff)) {
			throw new Exception("チェックサムエラー");
		}

		// ログインデックス読み取り
		ArrayList<String> ret = new ArrayList<String>();
		int offset = 0;
		// The first decoded byte is the entry count; as a signed byte, values above 127 are
		// negative and the loop adds nothing.
		int logNumber = components[offset];	// ログ件数
		for(int i=0; i<logNumber; i++) {
			// Each entry takes five bytes after the count byte: year, month, day, hour and minute
			// at offset+1 to offset+5, so entry 1 uses bytes 6 to 10.
			offset = 0 + (i * 5);
			String logDate = "20";
			// The year byte is padded to two digits after "20", e.g. 5 gives "2005".
			logDate += String.format(Locale.ENGLISH, "%1$02d", components[offset+1]);
			// Builds the year, month and day joined by slashes, then " - " and hour:minute, each
			// field printed with at least two digits.
			logDate += "/";
			logDate += String.format(Locale.ENGLISH, "%1$02d", components[offset+2]);
			logDate += "/";
			logDate += String.format(Locale.ENGLISH, "%1$02d", components[offset+3]);
			logDate += " - ";
			logDate += String.format(Locale.ENGLISH, "%1$02d", components[offset+4]);
			logDate += ":";
			logDate += String.format(Locale.ENGLISH, "%1$02d", components[offset+5]);
			ret.add(logDate);
		}
		return ret;
	}


	//******************************************************************************
	//
	// ログデータ受信データ処理 「l」
	//
	//******************************************************************************

	//-----------------------------------------------------------------
	// ログデータ取得
	//-----------------------------------------------------------------
	public DCLinkData getDecodeDCLinkData(String Text) throws Exception {
		byte  checkSum = 0;
		
		// ログデータかどうか判定
		if( Text.indexOf("l") != 0 ) {
			throw new Exception("ログデータではない!（先頭に l がない。）");
		}

		// データ長読み取り
		int length_bit = 0;
		try {
			length_bit = Integer.parseInt(Text.substring(1, 5), 16);
		} catch (Exception e) {
			throw new Exception("データ長エラー", e);
		}

		// オブジェクトに変換
		byte[] components = uudecode(Text.substring(5, Text.length()-3));

		// mSum
		int computedSum = mSum;

		// チェックサム読み取り
		try {
			// Here the payload runs from index 5 to three characters before the end, with the
			// checksum in the two characters before the last; e.g. a 40-character text gives
			// payload indices 5 to 36, checksum 37 to 38, and index 39 is not read.
			checkSum = (byte)Integer.parseInt(Text.substring(Text.length()-3, Text.length()-1), 16);
		} catch (Exception e) {
		}
		
		// Both values are masked to 0..255 so the signed byte compares with the unsigned running
		// sum.
		int ex_checkSum = checkSum&0xff;
		computedSum = computedSum&0xff;

		// Text length minus 8 (5 header and 3 trailing characters) is the actual payload length;
		// e.g. 40 gives 32.
		DataFormat dataFormat = getDataFormat(components, length_bit, Text.length()-8);
		
		// The layout must be known first because the two shifted layouts are accepted by checking
		// fill bytes instead of comparing the checksum.
		if(!dataErrorCheck(dataFormat, components, computedSum, ex_checkSum)) {
			throw new Exception("チェックサムエラー");
		}

		// Removal comes after the check, since dataErrorCheck reads the fill bytes at their
		// original positions.
		components = fixBugDataFormat(dataFormat, components);

		return new DCLinkData(components);
	}

	// bugデータ格式チェック 
	private DataFormat getDataFormat(byte[] components, int length_bit, int actual_length_bit) {
		// Only sample counts that are 0 or 1 modulo 64 can select a shifted layout; every other
		// count stays normal.
		DataFormat dataFormat = DataFormat.normal;

		// 固定データチェック
		int sample_n = toInt(components, 22 + 1);
		int length_idx = length_bit % 3;
		// Expected payload characters from the header; e.g. length 100 gives remainder 1 and
		// 33*4+4 = 136.
		int expected_length_bit = ((length_bit / 3) * 4) + ((length_idx!=0)?4:0);
		// With remainder 1 the last group holds one data byte and two fill bytes, with remainder 2
		// one fill byte, so nonzero values here, or a length mismatch, select the shifted layout.
		byte c23 = components[components.length-2];
		byte c24 = components[components.length-1];
		int i = sample_n % 64;
		if(i==0) {
			if(length_idx==1 && (c23!=0 || c24!=0)) {
				dataFormat = DataFormat.bug64m;
			} else if(	expected_length_bit != actual_length_bit) {
				dataFormat = DataFormat.bug64m;
			}
		} else if(i==1) {
			if(	(length_idx == 1 && c23 != 0)
					||
				(length_idx == 2 && c24 != 0)
					||
				expected_length_bit != actual_length_bit) {
				dataFormat =  DataFormat.bug64m1;
			}
		}
		return dataFormat;
	}

	// データエラーチェック 
	private boolean dataErrorCheck(DataFormat dataFormat, byte[] components, int computedSum, int ex_checkSum) {
		boolean result = true;
		
		// Only the normal layout compares the checksum; the others require bytes 25 and 26, or
		// byte 29, to be zero, which are the bytes fixBugDataFormat removes.
		switch(dataFormat) {
		case normal:
			if(computedSum != ex_checkSum) {
				result = false;
			}
			break;
		case bug64m:
			if(	components[22+3] != 0 || components[22+4] != 0) {
				result = false;
			}
			break;
		case bug64m1:
			if(	components[22+7] != 0) {
				result = false;
			}
			break;
		}

		return result;
	}
	
	// データ形式によってデータの形を変える 
	private byte[] fixBugDataFormat(DataFormat dataFormat, byte[] components) {

		// Copied into a list so removing a byte shifts the later ones down.
		ArrayList<Byte> comp = new ArrayList<Byte>();
		for(byte c : components) {
			comp.add(c);
		}

		switch(dataFormat) {
		case normal:
			break;
		case bug64m:
			// The int argument removes by index; 26 goes before 25 so that the second index still
			// names the original byte 25, whereas the reverse order would remove original bytes 25
			// and 27.
			comp.remove(22+4);
			comp.remove(22+3);
			break;
		case bug64m1:
			comp.remove(22+7);
			break;
		}
		
		int size = comp.size();
		byte[] components_fixed = new byte[size];
		for(int i=0; i<size; i++) {
			components_fixed[i] = comp.get(i);
		}
		
		return components_fixed;
	}
	
	// データ形式
	private void showDataFormatToLog(DataFormat dataFormat) {
		// Writes the layout name to the Android log at error level.
		switch(dataFormat) {
		case normal:
			Log.e("tag", "データフォーマット = 標準");
			break;
		case bug64m:
			Log.e("tag", "データフォーマット = 高速版64m");
			break;
		case bug64m1:
			Log.e("tag", "データフォーマット = 高速版64m+1");
			break;
		}
	}
	
	//-----------------------------------------------------------------
	// ログデータデコード
	//-----------------------------------------------------------------
	public String decodeLogData(String Text) throws Exception {
		
		// ログデータかどうか判定
		if( Text.indexOf("l") != 0 ) {
			throw new Exception("ログデータではない!（先頭に l がない。）");
		}

		// データ長読み取り
		int length_bit = 0;
		try {
			// Same framing and checksum handling as decodeLogIndex.
			length_bit = Integer.parseInt(Text.substring(1, 5), 16);
		} catch (Exception e) {
			throw new Exception("データ長エラー", e);
		}

		// オブジェクトに変換
		int length_file_content = length_bit/3*4;
		if(length_bit%3 != 0) {
			length_file_content += 4;
		}
		int lengthHeader = 5;
		int lengthCheckSum = 2;
		byte[] components = uudecode(Text.substring(lengthHeader, lengthHeader+length_file_content));


		// mSum
		int computedSum = mSum;

		// チェックサム読み取り
		int checkSum = 0;
		try {
			checkSum = (byte)Integer.parseInt(
					Text.substring(lengthHeader+length_file_content, lengthHeader+length_file_content+lengthCheckSum), 16);
		} catch (Exception e) {
		}
		if((computedSum & 0xff) != (checkSum & 0xff)) {
			throw new Exception("チェックサムエラー");
		}

		// ログデータデコード
		String decText = "";
		int dc210_offset = 0;
		// Single fields are printed as signed bytes, so values above 127 appear negative.
		decText += Integer.toString(components[dc210_offset]);				// 年
		decText += "/";
		decText += Integer.toString(components[dc210_offset+1]);			// 月
		decText += "/";
		decText += Integer.toString(components[dc210_offset+2]);			// 日
		decText += "\n潜行開始:  ";
		decText += Integer.toString(components[dc210_offset+3]);			// Hour
		decText += ":";
		decText += Integer.toString(components[dc210_offset+4]);			// Minute
		decText += "\n";
		decText += "潜水時間:  ";
		decText += Integer.toString(toInt(components, dc210_offset+5));				// 潜水時間
		decText += "分\nN2:  ";
		// Byte 7 packs two 4-bit values; it is masked to 8 bits before the shift so a set bit 7
		// gives 8-15, not a sign-extended value.
		decText += Integer.toString(((components[dc210_offset+7]&0xff)>>>4));			// N2
		decText += "\nO2:  ";
		decText += Integer.toString((components[dc210_offset+7]&0xf));
		decText += "\n";
		decText += Integer.toString((components[dc210_offset+8]&0xf));			// 内部カウンタ
		decText += "回／日,";
		// Depths are 16-bit tenths of a metre, e.g. 253 gives 25.3m; temperature is tenths with 20
		// degrees subtracted, e.g. 450 gives 25.0.
		decText += String.format(Locale.ENGLISH, "最大水深:  %.1fm\n", toInt(components, dc210_offset+9)/10.0f);
		decText += String.format(Locale.ENGLISH, "水温:  %.1f℃\n", (toInt(components, dc210_offset+11)/10.0f)-20);
		decText += String.format(Locale.ENGLISH, "平均水深:  %.1fm\n", toInt(components, dc210_offset+13)/10.0f);
		decText += "サンプリング間隔:  ";
		decText += Integer.toString(components[dc210_offset+15]);			// サンプリング間隔
		decText += "sec\n";
		decText += "警告:  ";
		// The warning word is printed as a bit pattern with leading zeros dropped.
		decText += Integer.toBinaryString(toInt(components, dc210_offset+16));// 警告
		decText += "warn\n";
		decText += "FO2:  ";
		decText += Integer.toString(components[dc210_offset+18]);				// FO2
		decText += "%\n";
		decText += "FH// 2:  ";
		decText += Integer.toString(components[dc210_offset+19]);			// FH// 2
		decText += "%\n";
		decText += Integer.toString(toInt(components, dc210_offset+20));				// OTU
		decText += "OTU\n";
		decText += Integer.toString(components[dc210_offset+22]);			// CNS
		decText += "%CNS\n";
		
		// サンプル数
		int dc210_sample_n = toInt(components, dc210_offset+23);							// サンプル数
		decText += Integer.toString(dc210_sample_n);
		decText += "prof\n";

		// プロファイル（1サンプル4バイト）
		for (int i = 0; i< dc210_sample_n; i++) {
			decText += toProf(components, dc210_offset+25+i*4);
		}

		return decText;
	}

	/**
	 * Unsigned 16-bit big-endian read; e.g. bytes 0x01, 0x2C give 300.
	 */
	protected int toInt(byte[] components, int i) {
		int result = 0;
    	for (int j = 0; j < 2; j++) {
        	result <<= 8;
			result += components[i+j]&0xff;
    	}
    	return result;
	}
	/**
	 * Unsigned 32-bit big-endian read into a long, so 0xFFFFFFFF stays 4294967295.
	 */
	protected long toLong(byte[] components, int i) {
    	long result = 0L;
    	for (int j = 0; j < 4; j++) {
        	result <<= 8L;
        	result += components[i + j]&0xff;
    	}
    	return result;
	}
	protected String toProf(byte[] components, int offset) {
		String Text = "";
		// Depth is 12 bits: the low nibble of byte 3 above byte 0; e.g. byte 3 = 0x01 and byte 0 =
		// 0x2C give 300, printed as 30.0m.
		int depth = ((((int)components[offset+3])&0xf)<<8) | ((int)components[offset]&0xff);
		Text += String.format(Locale.ENGLISH, "[%.1fm,", depth/10.0f);
		// Bits 4 and 5 of byte 3 become bits 8 and 9 above byte 1, then the value is read as
		// tenths minus 20.
		int temperature = ((((int)components[offset+3])&0x30)<<4) | ((int)components[offset+1]&0xff);
		Text += String.format(Locale.ENGLISH, "%.1f℃,", (temperature/10.0f)-20);
		// Bit 6 of byte 3 clear means byte 2 is pressure, with bit 7 adding 256 (e.g. 10 prints
		// 266bar); set with bit 7 clear means two nibbles; set with bit 7 set appends only the
		// newline.
		if((((int)(components[offset+3]))&0x40) ==0){
			Text += Integer.toString(
					((((int)(components[offset+3]))&0x80)<<1)	// 255barを超える値を表示するための上位ビット
						|
					(components[offset+2]&0xff)
					);
			Text += "bar]";
		} else {
			if((((int)(components[offset+3]))&0x80) == 0) {
				Text += "(N2O2)=(";
				Text += Integer.toString(((int)(components[offset+2])&0xff)>>>4);
				Text += ",";
				Text += Integer.toString(((int)(components[offset+2]))&0xf);
				Text += ")]";
			}
		}
		Text += "\n";
		return Text;
	}
	
	//******************************************************************************
	//
	// 受信進捗率取得
	//
	//******************************************************************************
	protected static float getReceiveProgress(String Text) throws Exception {
		float progressRate = 0.0f;
		
		if( Text.indexOf("i") != 0 && Text.indexOf("l") != 0 ) {
			throw new Exception("データエラー（ヘッダなし）");
		}

		// データ長読み取り・取得データサイズ算出
		int lengthDCLinkData = 0;
		
		try {
			// Expected frame length is the byte count divided by 3, times 4, plus 12; e.g. 300
			// gives 412, so 206 received characters report 0.5.
			lengthDCLinkData = Integer.parseInt(Text.substring(1, 5), 16) / 3 * 4 + 12;
		} catch (Exception e) {
		}

		// 進捗率算出
		byte[] byteData = Text.getBytes();
		// If the length field did not parse, the divisor stays 0 and the float division gives
		// Infinity.
		progressRate = ((float)byteData.length)/(float)lengthDCLinkData;
		Log.e("進捗", byteData.length + "/" + lengthDCLinkData + "=" + progressRate);
		return progressRate;
	}
	
}
