/*
 * Keeps running statistics over a stream of finite samples. It tracks count, min, max, sum and sum
 * of squares for mean and rms, plus a Welford mean and squared-deviation sum for variance, and can
 * also keep a trapezoidal integral. addValue() updates all of these for each sample, and combine()
 * merges another instance into this one. The inner Integral is not static: it reads prevValue,
 * currValue and dt of its owning instance, so those fields must be updated before it is called.
 */
package com.elsano.qc.utils;

public class MovingStats
{
    private long count;

    /**
     * NaN marks that no sample has been seen yet.
     */
    private double min;
    private double max;

    private double sum;
    private double sumSqs;

    /**
     * Welford accumulators, a running mean and the sum of squared deviations from it; they are
     * kept apart from sum and sumSqs and none of the setters below change them.
     */
    private double mean2;
    private double sumSqs2;

    /**
     * The last two accepted samples; the integral adds the area between them.
     */
    private double prevValue;
    private double currValue;

    private boolean calculateIntegral;
    private final Integral integral;
    private double dt;

    public MovingStats()
    {
        this.count = 0;

        this.min = Double.NaN;
        this.max = Double.NaN;

        this.sum = 0;
        this.sumSqs = 0;

        this.mean2 = 0;
        this.sumSqs2 = 0;

        this.prevValue = Double.NaN;
        this.currValue = Double.NaN;

        this.calculateIntegral= false;
        this.integral = new Integral();
        this.dt = 0;
    }

    public MovingStats(double value)
    {
        this.count = 1;

        this.min = value;
        this.max = value;

        this.sum = value;
        this.sumSqs = value * value;

        // This matches the Welford state after one sample, so later updates continue correctly.
        this.mean2 = value;
        this.sumSqs2 = 0;

        this.prevValue = Double.NaN;
        this.currValue = value;

        this.calculateIntegral = false;
        this.integral = new Integral();
        this.dt = 0;
    }

    public MovingStats(double dt, boolean filterOutNegativeValues)
    {
        this.count = 0;

        this.min = Double.NaN;
        this.max = Double.NaN;

        this.sum = 0;
        this.sumSqs = 0;

        this.mean2 = 0;
        this.sumSqs2 = 0;

        this.prevValue = Double.NaN;
        this.currValue = Double.NaN;

        this.calculateIntegral = true;
        // Only this constructor turns the integral on. The Integral reads prevValue, currValue and
        // dt from this instance.
        this.integral = new Integral();
        this.integral.setFilterOutNegativeValues(filterOutNegativeValues);
        this.dt = dt;
    }

    public MovingStats(MovingStats object)
    {
        this.count = object.count;

        this.min = object.min;
        this.max = object.max;

        this.sum = object.sum;
        this.sumSqs = object.sumSqs;

        this.mean2 = object.mean2;
        this.sumSqs2 = object.sumSqs2;

        this.prevValue = object.prevValue;
        this.currValue = object.currValue;

        this.calculateIntegral = object.calculateIntegral;
        // new Integral here binds to the copy, so the copied integral reads the copy's own samples
        // and dt.
        this.integral = (object.integral == null) ? null : new Integral(object.integral);
        this.dt = object.dt;
    }

    public void addValue(double value)
    {
        // NaN and infinities are dropped without being counted, so count, mean and variance cover
        // finite samples only.
        if(!Double.isFinite(value))
            return;

        // Shifting the samples before integral.addValue() is what lets it pair this value with the
        // previous one.
        prevValue = currValue;
        currValue = value;

        count++;

        if(Double.isNaN(min))
            min = value;
        else if(value < min)
            min = value;

        if(Double.isNaN(max))
            max = value;
        else if(value > max)
            max = value;

        sum += value;
        sumSqs += (value * value);

        welfordMeanVariance(value);

        if(calculateIntegral)
            integral.addValue(value);
    }

    public void subtractValue(double value)
    {
        // This adds another sample rather than removing one: adding 3 then subtracting 3 gives
        // count 2 and sum 0.
        addValue(-value);
    }

    /**
     * J. Welford & D.E. Knuth algorithm for computing variance without catastrophic cancellation
     */
    private void welfordMeanVariance(double value)
    {
        double meanOld = mean2;

        // With samples 2 then 4, mean2 goes 2 then 3, and sumSqs2 becomes (4 - 3) * (4 - 2) = 2,
        // so variance() is 2.
        mean2 += (value - mean2)/(double)count;

        sumSqs2 += (value - mean2)*(value - meanOld);
    }

    public void clear()
    {
        count = 0;

        min = Double.NaN;
        max = Double.NaN;

        sum = 0;
        sumSqs = 0;

        mean2 = 0;
        sumSqs2 = 0;

        prevValue = Double.NaN;
        currValue = Double.NaN;

        // Only the integral total is reset; dt and the negative filter stay.
        if(calculateIntegral)
            integral.integral = 0;
    }

    public long count() { return count; }

    public double min() { return min; }

    public double max() { return max; }

    public double mean()
    {
        if(count == 0)
            return Double.NaN;

        return sum / count;
    }

    public double rms()
    {
        // Unlike mean(), which gives NaN, an empty instance has rms 0.
        if(count == 0)
            return 0;

        return Math.sqrt(sumSqs / (double)count);
    }

    public double sum() { return sum; }

    public double sumSqs() { return sumSqs; }

    public double mean2() { return mean2; }

    public double variance()
    {
        if(count < 2)
            return 0;

        // Sample variance, divided by count - 1.
        return sumSqs2 / (count - 1);
    }

    public double stdDev()
    {
        return Math.sqrt(variance());
    }

    public double integral()
    {
        // A single sample has no pair, so it is taken as constant over one dt, and dArea(min, min)
        // is dt * min.
        if(count == 1 && dt != 0)
            return integral.dArea(min, min);

        return integral.getIntegral();
    }

    public void combine(MovingStats movingStats)
    {
        // This must run before count is added, because it needs both counts separately.
        combineMeanVariance(movingStats);

        count += movingStats.count;

        // Math.min and Math.max return NaN if either side is NaN, so merging with an empty
        // instance leaves min and max NaN.
        min = Math.min(min, movingStats.min);
        max = Math.max(max, movingStats.max);

        sum += movingStats.sum;
        sumSqs += movingStats.sumSqs;

        // The other side's last samples become current, so later addValue() calls continue the
        // integral from them.
        prevValue = movingStats.prevValue;
        currValue = movingStats.currValue;

        // Only the totals are summed; no area is added between this side's last sample and the
        // other side's first.
        if(integral != null && movingStats.integral != null)
            integral.combine(movingStats.integral);
    }

    private void combineMeanVariance(MovingStats movingStats)
    {
        double n = count + movingStats.count;

        double combinedMean = (count) * mean2 + (movingStats.count) * movingStats.mean2;
        combinedMean /= n;

        double delta = movingStats.mean2 - mean2;
        // This is the parallel form of Welford: merging {2} and {4} gives mean 3 and 0 + 0 + 2 * 2
        // * 1 * 1 / 2 = 2. Two empty sides give 0 / 0, which is NaN.
        double combineSumSqs2 = sumSqs2 + movingStats.sumSqs2 + delta * delta * count * movingStats.count / n;

        mean2 = combinedMean;
        sumSqs2 = combineSumSqs2;
    }


    /* status setters */

    public void setCount(long count)
    {
        this.count = count;
    }

    public void countIncrement(int n)
    {
        this.count += n;
    }

    public void countDecrement(int n)
    {
        this.count -= n;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public void setSum(double sum)
    {
        this.sum = sum;
    }

    public void setSumSqs(double sumSqs)
    {
        this.sumSqs = sumSqs;
    }

    public void setCalculateIntegral(boolean calculateIntegral)
    {
        this.calculateIntegral = calculateIntegral;
    }

    public void setDt(double dt)
    {
        this.dt = dt;
    }

    /* internal classes */

    private class Integral
    {
        private double integral;

        private boolean filterOutNegativeValues = false;

        public Integral()
        {
            integral = 0.0;
        }

        public Integral(Integral object)
        {
            this.integral = object.integral;
            this.filterOutNegativeValues = object.filterOutNegativeValues;
        }

        public double getIntegral() { return integral; }

        public boolean isFilterOutNegativeValues()
        {
            return filterOutNegativeValues;
        }

        public void setFilterOutNegativeValues(boolean filterOutNegativeValues)
        {
            this.filterOutNegativeValues = filterOutNegativeValues;
        }

        public void addValue(double value)
        {
            // The pair is skipped while prevValue is still NaN, as after the first sample, since
            // addValue() admits finite values only.
            if(Double.isFinite(prevValue) && Double.isFinite(currValue))
            {
                double dArea = dArea(prevValue, value);
                integral += dArea;
            }
        }

        private double dArea(double d0, double d1)
        {
            // Negative samples count as zero when they are filtered out.
            if(filterOutNegativeValues)
                return AreaIntegrator.dArea(Math.max(d0, 0), Math.max(d1, 0), dt);
            return AreaIntegrator.dArea(d0, d1, dt);
        }

        public void combine(Integral integral)
        {
            this.integral += integral.integral;
        }
    }
}
