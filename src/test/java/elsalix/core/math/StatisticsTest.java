/*
 * Checks the binomial upper tail at its two ends, and nChooseK both below k, where it is 0, and at
 * 5 choose 2, which is 10.
 */
package elsalix.core.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StatisticsTest {

	@Test
	public void binomialIsTheUpperTail() {
		assertEquals(Math.pow(0.5, 20), Statistics.binomial(20, 0.5, 20), 1e-12);
		assertEquals(1, Statistics.binomial(20, 0.5, 0), 1e-12);
	}

	@Test
	public void nChooseKIsZeroBelowK() {
		assertEquals(0, Statistics.nChooseK(1, 2));
		assertEquals(10, Statistics.nChooseK(5, 2));
	}

}
