package jp.quarotia.divinglog.tools;

/**
 * 入力値のチェックをまとめたクラス。
 * -999 is the blank value: a blank operand always passes, so a field can be cleared.
 */
public final class ValidateTool {

	private static final double BLANK_VALUE = -999;

	private ValidateTool() {
	}

	/**
	 * 空でなく、数字（0〜9）だけか
	 */
	public static boolean validateNumericOnly(String target) {
		return (target != null) && target.matches("[0-9]+");
	}

	/**
	 * 平均深度が最大深度以下か
	 */
	public static boolean validateDepth(double aveDepth, double maxDepth) {
		if (aveDepth == BLANK_VALUE || maxDepth == BLANK_VALUE) {
			return true;
		}
		return aveDepth <= maxDepth;
	}

	/**
	 * 開始残圧が終了残圧以上か
	 */
	public static boolean validatePressure(double startPressure, double endPressure) {
		if (startPressure == BLANK_VALUE || endPressure == BLANK_VALUE) {
			return true;
		}
		return startPressure >= endPressure;
	}

	/**
	 * 0〜100(%)か
	 */
	public static boolean validatePersent(int ratio) {
		if (ratio == BLANK_VALUE) {
			return true;
		}
		return (ratio >= 0) && (ratio <= 100);
	}
}
