/*
 * Factors a non-negative matrix V (m×n) into W (m×r) and H (r×n) so that W·H approximates V, using
 * multiplicative updates. The constructor stores V and seeds W and H, either randomly or from the
 * leading r singular triples of V. factorize then alternately rescales H and W in place, stopping
 * when the relative Frobenius error is small or stops changing. main reads a headered matrix,
 * factorizes it and writes W and H with factor names k0, k1, and so on.
 */
package elsalix.core.chipdip.nmf;

import Jama.Matrix;

import elsalix.core.datastructures.MatrixWithHeaders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

public class NMF {
    private RealMatrix V;
    private RealMatrix W;
    private RealMatrix H;
    private int maxIterations;
    private double epsilon;
    private boolean useNNDSVD;

    public NMF(RealMatrix V, int r, int maxIterations, double epsilon, boolean useNNDSVD) {
        this.V = V;
        this.maxIterations = maxIterations;
        this.epsilon = epsilon;
        this.useNNDSVD = useNNDSVD;
        // Must run last, because initializeWH reads useNNDSVD and the SVD branch reads V.
        initializeWH(V.getRowDimension(), V.getColumnDimension(), r);
    }

    private void initializeWH(int m, int n, int r) {
        if (useNNDSVD) {
            initializeNNDSVD(m, n, r);
        } else {
            initializeRandom(m, n, r);
        }
    }

    private void initializeRandom(int m, int n, int r) {
        Random rand = new Random();
        double[][] wData = new double[m][r];
        double[][] hData = new double[r][n];

        for (int i = 0; i < m; i++) {
            for (int j = 0; j < r; j++) {
                wData[i][j] = rand.nextDouble();
            }
        }

        for (int i = 0; i < r; i++) {
            for (int j = 0; j < n; j++) {
                hData[i][j] = rand.nextDouble();
            }
        }

        W = new Array2DRowRealMatrix(wData);
        H = new Array2DRowRealMatrix(hData);
    }

    /**
     * For each singular triple i, W column i is the element-wise square of left vector u times
     * sqrt(sigma), and H row i is the same for right vector v. For example, u = (0.6, 0.8) and
     * sigma = 4 give the column (0.72, 1.28).
     */
    private void initializeNNDSVD(int m, int n, int r) {
        SingularValueDecomposition svd = new SingularValueDecomposition(V);
        RealMatrix U = svd.getU();
        RealMatrix S = svd.getS();
        RealMatrix Vt = svd.getVT();

        W = new Array2DRowRealMatrix(m, r);
        H = new Array2DRowRealMatrix(r, n);

        for (int i = 0; i < r; i++) {
            RealVector u = U.getColumnVector(i);
            RealVector v = Vt.getRowVector(i);
            double sigma = S.getEntry(i, i);

            // Squaring makes every seed entry non-negative, and the multiplicative updates keep it
            // so; an entry seeded at zero stays zero.
            RealVector uu = u.ebeMultiply(u);
            RealVector vv = v.ebeMultiply(v);

            W.setColumnVector(i, uu.mapMultiply(Math.sqrt(sigma)));
            H.setRowVector(i, vv.mapMultiply(Math.sqrt(sigma)));
        }
    }

    public void factorize() {
        // Holds the previous relative error; starting at MAX_VALUE keeps the stagnation test from
        // firing on the first pass.
        double prevError = Double.MAX_VALUE;

        for (int iter = 0; iter < maxIterations; iter++) {
            // Update H
            RealMatrix numeratorH = W.transpose().multiply(V);
            // H is updated first, so the W update below sees the new H.
            RealMatrix denominatorH = W.transpose().multiply(W).multiply(H);
            updateMatrix(H, numeratorH, denominatorH);
            
            // Update W
            RealMatrix numeratorW = V.multiply(H.transpose());
            // Recomputes W·H because H has just changed.
            RealMatrix denominatorW = W.multiply(H).multiply(H.transpose());
            updateMatrix(W, numeratorW, denominatorW);
            

            RealMatrix approximation = W.multiply(H);
            double error = calculateError(V, approximation);
            double originalNorm = calculateFrobeniusNorm(V);
            // Error scaled by the norm of V: an error of 2 against a norm of 10 gives 0.2,
            // compared with epsilon.
            double relativeError = error / originalNorm;
            
            // Progress line on stderr: iteration, absolute error, relative error.
            System.err.println(iter + " " + error + " " + relativeError);
            
            if (relativeError < epsilon) {
                System.out.println("Converged after " + (iter + 1) + " iterations");
                break;
            }

            // Stops when successive relative errors differ by less than 1e-6, for example
            // 0.1500004 followed by 0.1500000.
            if (Math.abs(prevError - relativeError) < 1e-6) {
                System.out.println("Optimization stagnated after " + (iter + 1) + " iterations");
                break;
            }

            prevError = relativeError;
        }
    }

    private double calculateFrobeniusNorm(RealMatrix matrix) {
        double sum = 0;
        for (int i = 0; i < matrix.getRowDimension(); i++) {
            for (int j = 0; j < matrix.getColumnDimension(); j++) {
                sum += Math.pow(matrix.getEntry(i, j), 2);
            }
        }
        return Math.sqrt(sum);
    }
    
    // Multiplicative update: each entry is scaled by numerator / denominator
    private void updateMatrix(RealMatrix matrix, RealMatrix numerator, RealMatrix denominator) {
        for (int i = 0; i < matrix.getRowDimension(); i++) {
            for (int j = 0; j < matrix.getColumnDimension(); j++) {
                // Numerator and denominator were computed before this loop, so in-place writes do
                // not affect later entries. Example: entry 2, numerator 3, denominator 6 gives 1.
                double value = matrix.getEntry(i, j) * numerator.getEntry(i, j) / denominator.getEntry(i, j);
                matrix.setEntry(i, j, value);
            }
        }
    }    


    /**
     * Frobenius norm of original minus approximation, computed entry by entry without building the
     * difference matrix.
     */
    private double calculateError(RealMatrix original, RealMatrix approximation) {
        double sum = 0;
        for (int i = 0; i < original.getRowDimension(); i++) {
            for (int j = 0; j < original.getColumnDimension(); j++) {
                double diff = original.getEntry(i, j) - approximation.getEntry(i, j);
                sum += diff * diff;
            }
        }
        return Math.sqrt(sum);
    }

    /**
     * Returns the field itself, so a later factorize call changes the matrix the caller holds.
     */
    public RealMatrix getW() {
        return W;
    }

    public RealMatrix getH() {
        return H;
    }
    
    private static RealMatrix jamaToRealMatrix(Matrix jamaMatrix) {
        double[][] data = jamaMatrix.getArray();
        return new Array2DRowRealMatrix(data);
    }
    
    private static RealMatrix mwhToMatrix(MatrixWithHeaders matrix) {
    	return jamaToRealMatrix(matrix.getData());
    }
    
    
    public static Matrix realMatrixToMWH(RealMatrix realMatrix) {
        double[][] data = realMatrix.getData();
        return new Matrix(data);
    }
    
    /**
     * rowNames must have one name per row of W; the columns are named k0 to k(r-1).
     */
    private MatrixWithHeaders getW(List<String> rowNames) {
    	RealMatrix w = getW();
    	List<String> columns = generateNames(w.getColumnDimension());
    	MatrixWithHeaders rtrn = new MatrixWithHeaders(rowNames, columns);
    	for(int r = 0; r < w.getRowDimension(); r++) {
    		for(int c = 0; c < w.getColumnDimension(); c++) {
    			rtrn.set(r, c, w.getEntry(r, c));
    		}
    	}
    	return rtrn;
    }
    
    /**
     * columnNames must have one name per column of H; the rows get the generated factor names.
     */
    private MatrixWithHeaders getH(List<String> columnNames) {
    	RealMatrix h = getH();
    	List<String> rows = generateNames(h.getRowDimension());
    	MatrixWithHeaders rtrn = new MatrixWithHeaders(rows, columnNames);
    	for(int r = 0; r < h.getRowDimension(); r++) {
    		for(int c = 0; c < h.getColumnDimension(); c++) {
    			rtrn.set(r, c, h.getEntry(r, c));
    		}
    	}
    	return rtrn;
    }
    
    /**
     * For example, num = 3 yields k0, k1, k2.
     */
    private List<String> generateNames(int num){
    	List<String> rtrn = new ArrayList<String>();
    	for(int i = 0; i < num; i++) {
    		rtrn.add("k" + i);
    	}
    	return rtrn;
    }


    /**
     * Arguments are the input matrix file, the rank k and an output prefix; results go to
     * prefix.H.matrix and prefix.W.matrix.
     */
    public static void main(String[] args) throws IOException {
    	MatrixWithHeaders matrix = new MatrixWithHeaders(new File(args[0]));
        int k = Integer.parseInt(args[1]);
        String save = args[2];
    	RealMatrix V = mwhToMatrix(matrix);

        // Up to 1000 iterations with relative-error tolerance 0.0001, seeded from the SVD.
        NMF nmf = new NMF(V, k, 1000, 0.0001, true);
        nmf.factorize();
        
        MatrixWithHeaders h = nmf.getH(matrix.getColumnNames());
        MatrixWithHeaders w = nmf.getW(matrix.getRowNames());
        h.write(save + ".H.matrix");
        w.write(save + ".W.matrix");

        // Prints the input, V, H and W dimensions as a shape check.
        System.err.println(matrix.getNumberRows() + "x" + matrix.getNumberColumns() + " " + V.getRowDimension() + "x" + V.getColumnDimension() + " " + nmf.getH().getRowDimension() + "x" + nmf.getH().getColumnDimension() + " " + nmf.getW().getRowDimension() + "x" + nmf.getW().getColumnDimension());
    }
}
