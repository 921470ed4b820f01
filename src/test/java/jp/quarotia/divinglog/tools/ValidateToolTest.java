/*
 * Pure unit tests of ValidateTool's range and order checks, where a blank side (-999) always
 * passes.
 */
package jp.quarotia.divinglog.tools;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks the editors run before a value reaches the log; -999 is a cleared field. */
public class ValidateToolTest {

	@Test
	public void averageDepthMayNotPassMaxDepthUnlessOneIsBlank() {
		assertTrue(ValidateTool.validateDepth(12.5, 18));
		// Equal depths pass; the check fails only when the average is strictly above the maximum,
		// as with 18.1 against 18.
		assertTrue(ValidateTool.validateDepth(18, 18));
		assertFalse(ValidateTool.validateDepth(18.1, 18));
		assertTrue(ValidateTool.validateDepth(-999, 18));
		assertTrue(ValidateTool.validateDepth(20, -999));
	}

	@Test
	public void startPressureMayNotBeBelowEndPressureUnlessOneIsBlank() {
		assertTrue(ValidateTool.validatePressure(200, 50));
		assertTrue(ValidateTool.validatePressure(50, 50));
		// An end pressure of 50 above a start pressure of 40 fails.
		assertFalse(ValidateTool.validatePressure(40, 50));
		assertTrue(ValidateTool.validatePressure(-999, 50));
		assertTrue(ValidateTool.validatePressure(40, -999));
	}

	@Test
	public void nitroxPercentIsZeroToHundredOrBlank() {
		assertTrue(ValidateTool.validatePersent(32));
		assertTrue(ValidateTool.validatePersent(0));
		assertTrue(ValidateTool.validatePersent(100));
		assertTrue(ValidateTool.validatePersent(-999));
		// Both 0 and 100 are allowed; 101 and -1 fail.
		assertFalse(ValidateTool.validatePersent(101));
		assertFalse(ValidateTool.validatePersent(-1));
	}
}
