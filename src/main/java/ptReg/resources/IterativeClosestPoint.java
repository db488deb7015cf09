package ptReg.resources;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Rigid iterative closest point registration of source points onto fixed destination points.
 * Every pass pairs each source point with its closest destination point and keeps the
 * least-squares rotation and translation that takes the source onto those pairs.
 */
public class IterativeClosestPoint {
    private final List<Point> destination;
    private final List<RealMatrix> rotations = new ArrayList<RealMatrix>();
    private final List<RealVector> translations = new ArrayList<RealVector>();
    private List<Point> latestTrans = new ArrayList<Point>();
    // No pass yet: larger than any threshold the caller converges on.
    private double error = Double.MAX_VALUE;

    public IterativeClosestPoint(List<Point> destination) {
        this.destination = destination;
    }

    public double getError() {
        return error;
    }

    public List<Point> getLatestTrans() {
        return latestTrans;
    }

    /**
     * One ICP pass from the given source points; they are not changed.
     */
    public void runAlgorithm(List<Point> source) {
        List<RealVector> from = new ArrayList<RealVector>();
        List<RealVector> to = new ArrayList<RealVector>();
        for (Point p : source) {
            from.add(toVector(p));
            to.add(toVector(closest(p)));
        }
        RealVector fromCentre = centroid(from);
        RealVector toCentre = centroid(to);

        // Cross-covariance of the centred pairs; its SVD U S V^T gives the rotation V U^T.
        RealMatrix covariance = new Array2DRowRealMatrix(3, 3);
        for (int i = 0; i < from.size(); i++) {
            covariance = covariance.add(from.get(i).subtract(fromCentre).outerProduct(to.get(i).subtract(toCentre)));
        }
        SingularValueDecomposition svd = new SingularValueDecomposition(covariance);
        RealMatrix v = svd.getV().copy();
        if (new LUDecomposition(v.multiply(svd.getUT())).getDeterminant() < 0) {
            // A reflection: flip the axis of the smallest singular value.
            v.setColumnVector(2, v.getColumnVector(2).mapMultiply(-1));
        }
        RealMatrix rotation = v.multiply(svd.getUT());
        RealVector translation = toCentre.subtract(rotation.operate(fromCentre));
        rotations.add(rotation);
        translations.add(translation);

        latestTrans = new ArrayList<Point>();
        double squaredDistances = 0;
        for (int i = 0; i < from.size(); i++) {
            RealVector moved = rotation.operate(from.get(i)).add(translation);
            latestTrans.add(toPoint(moved));
            squaredDistances += moved.subtract(to.get(i)).dotProduct(moved.subtract(to.get(i)));
        }
        error = squaredDistances / from.size();
    }

    /**
     * The given points moved by every transformation found so far, in the order found.
     */
    public List<Point> applyAllTransformations(List<Point> points) {
        List<Point> moved = new ArrayList<Point>();
        for (Point p : points) {
            RealVector v = toVector(p);
            for (int i = 0; i < rotations.size(); i++) {
                v = rotations.get(i).operate(v).add(translations.get(i));
            }
            moved.add(toPoint(v));
        }
        return moved;
    }

    private Point closest(Point p) {
        Point best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Point d : destination) {
            double distance = toVector(d).getDistance(toVector(p));
            if (distance < bestDistance) {
                best = d;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static RealVector centroid(List<RealVector> vectors) {
        RealVector sum = new ArrayRealVector(3);
        for (RealVector v : vectors) {
            sum = sum.add(v);
        }
        return sum.mapDivide(vectors.size());
    }

    private static RealVector toVector(Point p) {
        return new ArrayRealVector(new double[] {p.getX(), p.getY(), p.getZ()});
    }

    private static Point toPoint(RealVector v) {
        return new Point(v.getEntry(0), v.getEntry(1), v.getEntry(2));
    }
}
