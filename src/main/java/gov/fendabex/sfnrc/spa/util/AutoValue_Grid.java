/*
 * Describes a gridded dataset as an immutable value: cell size, row and column counts, X and Y
 * bounds, the list of time steps, a unit Converter, unit and variable names, and a Y-direction
 * flag. Instances can only be made by the nested Builder. Its setters record values in any order,
 * and build refuses to go on until every property has been set, then calls the private
 * constructor. Equality and hashing span all twelve properties, comparing doubles by bit pattern
 * and objects by their own equals.
 */
package gov.fendabex.sfnrc.spa.util;

import java.util.List;

import org.joda.time.DateTime;

import ucar.units.Converter;

/**
 * AutoValue implementation of {@link Grid}.
 */
final class AutoValue_Grid extends Grid {

    private final double cellSize;
    private final int columnCount;
    private final Converter converter;
    private final List<DateTime> dateTimes;
    private final double maxX;
    private final double maxY;
    private final double minX;
    private final double minY;
    private final int rowCount;
    private final String units;
    private final String variableName;
    private final boolean descendingY;

    /**
     * Private, so Builder.build is the only way to create a Grid. It does no null checks itself
     * and depends on the builder having already refused null objects and unset properties.
     */
    private AutoValue_Grid(
            double cellSize,
            int columnCount,
            Converter converter,
            List<DateTime> dateTimes,
            double maxX,
            double maxY,
            double minX,
            double minY,
            int rowCount,
            String units,
            String variableName,
            boolean descendingY) {
        this.cellSize = cellSize;
        this.columnCount = columnCount;
        this.converter = converter;
        // The list is kept as passed, not copied. If a caller later changes that list,
        // getDateTimes, equals and hashCode all see the change.
        this.dateTimes = dateTimes;
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
        this.rowCount = rowCount;
        this.units = units;
        this.variableName = variableName;
        this.descendingY = descendingY;
    }

    @Override
    public double getCellSize() {
        return cellSize;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public Converter getConverter() {
        return converter;
    }

    @Override
    public List<DateTime> getDateTimes() {
        // Returns the same list instance the grid holds, so callers share it with the grid rather
        // than getting a copy.
        return dateTimes;
    }

    @Override
    public double getMaxX() {
        return maxX;
    }

    @Override
    public double getMaxY() {
        return maxY;
    }

    @Override
    public double getMinX() {
        return minX;
    }

    @Override
    public double getMinY() {
        return minY;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public String getUnits() {
        return units;
    }

    @Override
    public String getVariableName() {
        return variableName;
    }

    @Override
    public boolean isDescendingY() {
        return descendingY;
    }

    @Override
    public String toString() {
        // Prints every property, including the whole dateTimes list, so the string grows with the
        // number of time steps.
        return "Grid{"
                + "cellSize=" + cellSize + ", "
                + "columnCount=" + columnCount + ", "
                + "converter=" + converter + ", "
                + "dateTimes=" + dateTimes + ", "
                + "maxX=" + maxX + ", "
                + "maxY=" + maxY + ", "
                + "minX=" + minX + ", "
                + "minY=" + minY + ", "
                + "rowCount=" + rowCount + ", "
                + "units=" + units + ", "
                + "variableName=" + variableName + ", "
                + "descendingY=" + descendingY
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Grid implementation can compare equal, because the other side is read only through
        // its getters.
        if (o instanceof Grid) {
            Grid that = (Grid) o;
            // Double fields are compared with doubleToLongBits, so NaN equals NaN and 0.0 differs
            // from -0.0. Converter and list equality rest on those types' own equals methods.
            return Double.doubleToLongBits(this.cellSize) == Double.doubleToLongBits(that.getCellSize())
                    && this.columnCount == that.getColumnCount()
                    && this.converter.equals(that.getConverter())
                    && this.dateTimes.equals(that.getDateTimes())
                    && Double.doubleToLongBits(this.maxX) == Double.doubleToLongBits(that.getMaxX())
                    && Double.doubleToLongBits(this.maxY) == Double.doubleToLongBits(that.getMaxY())
                    && Double.doubleToLongBits(this.minX) == Double.doubleToLongBits(that.getMinX())
                    && Double.doubleToLongBits(this.minY) == Double.doubleToLongBits(that.getMinY())
                    && this.rowCount == that.getRowCount()
                    && this.units.equals(that.getUnits())
                    && this.variableName.equals(that.getVariableName())
                    && this.descendingY == that.isDescendingY();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each property is mixed in by multiplying the running value and XORing the property's
        // hash, so property order matters. The set of properties mirrors equals, which keeps equal
        // grids hashing alike.
        int h = 1;
        h *= 1000003;
        // Doubles are folded high-32 onto low-32 before narrowing, the same way Double.hashCode
        // does it.
        h ^= (Double.doubleToLongBits(this.cellSize) >>> 32) ^ Double.doubleToLongBits(this.cellSize);
        h *= 1000003;
        h ^= this.columnCount;
        h *= 1000003;
        h ^= this.converter.hashCode();
        h *= 1000003;
        h ^= this.dateTimes.hashCode();
        h *= 1000003;
        h ^= (Double.doubleToLongBits(this.maxX) >>> 32) ^ Double.doubleToLongBits(this.maxX);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(this.maxY) >>> 32) ^ Double.doubleToLongBits(this.maxY);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(this.minX) >>> 32) ^ Double.doubleToLongBits(this.minX);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(this.minY) >>> 32) ^ Double.doubleToLongBits(this.minY);
        h *= 1000003;
        h ^= this.rowCount;
        h *= 1000003;
        h ^= this.units.hashCode();
        h *= 1000003;
        h ^= this.variableName.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= this.descendingY ? 1231 : 1237;
        return h;
    }

    /**
     * Fields are boxed so that null means "not yet set". Setters can be called in any order and
     * more than once, and the last value wins. The same builder can call build again and produce
     * another grid from its current values.
     */
    static final class Builder extends Grid.Builder {
        private Double cellSize;
        private Integer columnCount;
        private Converter converter;
        private List<DateTime> dateTimes;
        private Double maxX;
        private Double maxY;
        private Double minX;
        private Double minY;
        private Integer rowCount;
        private String units;
        private String variableName;
        private Boolean descendingY;
        Builder() {
        }
        @Override
        public Grid.Builder cellSize(double cellSize) {
            // Autoboxing the primitive turns it into a non-null Double, which marks the property
            // as set for build.
            this.cellSize = cellSize;
            return this;
        }
        @Override
        public Grid.Builder columnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }
        @Override
        public Grid.Builder converter(Converter converter) {
            // Object-typed setters reject null right away, so the exception points at the faulty
            // call instead of surfacing later at build.
            if (converter == null) {
                throw new NullPointerException("Null converter");
            }
            this.converter = converter;
            return this;
        }
        @Override
        public Grid.Builder dateTimes(List<DateTime> dateTimes) {
            if (dateTimes == null) {
                throw new NullPointerException("Null dateTimes");
            }
            this.dateTimes = dateTimes;
            return this;
        }
        @Override
        public Grid.Builder maxX(double maxX) {
            this.maxX = maxX;
            return this;
        }
        @Override
        public Grid.Builder maxY(double maxY) {
            this.maxY = maxY;
            return this;
        }
        @Override
        public Grid.Builder minX(double minX) {
            this.minX = minX;
            return this;
        }
        @Override
        public Grid.Builder minY(double minY) {
            this.minY = minY;
            return this;
        }
        @Override
        public Grid.Builder rowCount(int rowCount) {
            this.rowCount = rowCount;
            return this;
        }
        @Override
        public Grid.Builder units(String units) {
            if (units == null) {
                throw new NullPointerException("Null units");
            }
            this.units = units;
            return this;
        }
        @Override
        public Grid.Builder variableName(String variableName) {
            if (variableName == null) {
                throw new NullPointerException("Null variableName");
            }
            this.variableName = variableName;
            return this;
        }
        @Override
        public Grid.Builder descendingY(boolean descendingY) {
            this.descendingY = descendingY;
            return this;
        }
        @Override
        public Grid build() {
            // Collects the names of every unset property before failing, so one exception reports
            // all of them. For example, if only rowCount and units were never set, the message is
            // "Missing required properties: rowCount units".
            String missing = "";
            if (this.cellSize == null) {
                missing += " cellSize";
            }
            if (this.columnCount == null) {
                missing += " columnCount";
            }
            if (this.converter == null) {
                missing += " converter";
            }
            if (this.dateTimes == null) {
                missing += " dateTimes";
            }
            if (this.maxX == null) {
                missing += " maxX";
            }
            if (this.maxY == null) {
                missing += " maxY";
            }
            if (this.minX == null) {
                missing += " minX";
            }
            if (this.minY == null) {
                missing += " minY";
            }
            if (this.rowCount == null) {
                missing += " rowCount";
            }
            if (this.units == null) {
                missing += " units";
            }
            if (this.variableName == null) {
                missing += " variableName";
            }
            if (this.descendingY == null) {
                missing += " descendingY";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the Double, Integer and Boolean fields here cannot throw, because the
            // checks above already proved none of them is null.
            return new AutoValue_Grid(
                    this.cellSize,
                    this.columnCount,
                    this.converter,
                    this.dateTimes,
                    this.maxX,
                    this.maxY,
                    this.minX,
                    this.minY,
                    this.rowCount,
                    this.units,
                    this.variableName,
                    this.descendingY);
        }
    }

}
