/*
 * Static helpers that sum, average and bound arrays or collections of numbers and give binomial
 * tail p-values and coefficients from Apache Commons Math.
 */
package elsalix.core.math;

import java.util.Collection;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.util.CombinatoricsUtils;

public class Statistics {

	public static double sum(double[] vals) {
		double rtrn = 0;
		for(double val : vals) {
			rtrn += val;
		}
		return rtrn;
	}

	public static double sum(Collection<? extends Number> vals) {
		double rtrn = 0;
		for(Number val : vals) {
			rtrn += val.doubleValue();
		}
		return rtrn;
	}

	public static double mean(double[] vals) {
		return sum(vals)/vals.length;
	}

	public static double min(double[] vals) {
		// An empty array gives Double.MAX_VALUE, just as max gives -Double.MAX_VALUE on an empty
		// collection and mean gives NaN.
		double rtrn = Double.MAX_VALUE;
		for(double val : vals) {
			rtrn = Math.min(rtrn, val);
		}
		return rtrn;
	}

	public static double max(Collection<? extends Number> vals) {
		double rtrn = -Double.MAX_VALUE;
		for(Number val : vals) {
			rtrn = Math.max(rtrn, val.doubleValue());
		}
		return rtrn;
	}

	/**
	 * The p-value P(X >= k) for X ~ Binomial(n, p).
	 */
	public static double binomial(int n, double p, int k) {
		BinomialDistribution dist = new BinomialDistribution(null, n, p);
		// The tail at or above k is one minus the cumulative probability up to k-1; for k=0 that
		// is 1, and for n=20, p=0.5, k=20 it is 0.5^20.
		return 1-dist.cumulativeProbability(k-1);
	}

	/**
	 * The binomial coefficient, 0 when n is below k.
	 */
	public static double nChooseK(int n, int k) {
		if(n < k) {
			return 0;
		}
		return CombinatoricsUtils.binomialCoefficientDouble(n, k);
	}

}
