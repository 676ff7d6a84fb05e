package dlab.util.number;

import java.util.List;

public class MathUtils {

    public static double getPopulationDeviation(List<Number> data) {
        // Null or empty input yields 0 rather than NaN from dividing by zero.
        if (data == null || data.size() <= 0) {
            return 0L;
        }

        // The mean or average:
        double _sum = 0;
        for (Number _n : data) {
            _sum += _n.doubleValue();
        }
        double _mean = _sum / data.size();

        // The squared differences from the Mean:
        //
        // List each value minus the mean, all squared:
        // For each number: subtract the Mean and square the result:
        //
        // Now calculate the mean of those squared differences.
        double _sq_div_sum = 0;
        for (Number _n : data) {
            _sq_div_sum += (_n.doubleValue() - _mean) * (_n.doubleValue() - _mean);
        }

        // Population deviation divides by n: for 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5, the squared
        // differences sum to 32, and sqrt(32 / 8) = 2.
        return Math.sqrt(_sq_div_sum / data.size());
    }

    public static double getSampleDeviation(List<Number> data) {
        if (data == null || data.size() <= 1) {
            return 0L;
        }

        // The mean or average:
        double _sum = 0;
        for (Number _n : data) {
            _sum += _n.doubleValue();
        }
        double _mean = _sum / data.size();

        // The squared differences from the Mean:
        //
        // List each value minus the mean, all squared:
        // For each number: subtract the Mean and square the result:
        //
        // Now calculate the mean of those squared differences.
        double _sq_div_sum = 0;
        for (Number _n : data) {
            _sq_div_sum += (_n.doubleValue() - _mean) * (_n.doubleValue() - _mean);
        }

        // Sample deviation divides by n - 1, which is why fewer than two values return 0: for 2, 4
        // the mean is 3, the squares sum to 2, and sqrt(2 / 1) is about 1.414.
        return Math.sqrt(_sq_div_sum / (data.size() - 1));
    }
}
