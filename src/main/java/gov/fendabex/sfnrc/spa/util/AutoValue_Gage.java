/*
 * Holds a gage's name, region name and UTM x/y pair as an immutable value, rejecting null names
 * when it is built. Equality and hashing both cover all four properties, so two instances that
 * agree on every value behave as the same key in a hash-based map or set.
 */
package gov.fendabex.sfnrc.spa.util;

/**
 * AutoValue implementation of {@link Gage}.
 */
final class AutoValue_Gage extends Gage {

    private final String gageName;
    private final String regionName;
    private final double UTMx;
    private final double UTMy;

    AutoValue_Gage(
            String gageName,
            String regionName,
            double UTMx,
            double UTMy) {
        // Both names are checked here so that equals, hashCode and toString can call methods on
        // them later without their own null checks.
        if (gageName == null) {
            throw new NullPointerException("Null gageName");
        }
        this.gageName = gageName;
        if (regionName == null) {
            throw new NullPointerException("Null regionName");
        }
        this.regionName = regionName;
        this.UTMx = UTMx;
        this.UTMy = UTMy;
    }

    @Override
    public String getGageName() {
        return gageName;
    }

    @Override
    public String getRegionName() {
        return regionName;
    }

    @Override
    public double getUTMx() {
        return UTMx;
    }

    @Override
    public double getUTMy() {
        return UTMy;
    }

    @Override
    public String toString() {
        return "Gage{"
                + "gageName=" + gageName + ", "
                + "regionName=" + regionName + ", "
                + "UTMx=" + UTMx + ", "
                + "UTMy=" + UTMy
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Gage) {
            Gage that = (Gage) o;
            // Comparing through the Gage getters instead of fields lets any Gage implementation
            // with the same values compare equal. doubleToLongBits makes NaN equal to NaN and
            // tells 0.0 apart from -0.0, unlike ==.
            return this.gageName.equals(that.getGageName())
                    && this.regionName.equals(that.getRegionName())
                    && Double.doubleToLongBits(this.UTMx) == Double.doubleToLongBits(that.getUTMx())
                    && Double.doubleToLongBits(this.UTMy) == Double.doubleToLongBits(that.getUTMy());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running hash and then XORs in one property, so the order of
        // properties changes the result. Equal instances always hash alike because equals and
        // hashCode use the same bit patterns.
        int h = 1;
        h *= 1000003;
        h ^= this.gageName.hashCode();
        h *= 1000003;
        h ^= this.regionName.hashCode();
        h *= 1000003;
        // Folding the high 32 bits onto the low 32 before the compound assignment narrows to int
        // keeps both halves of the double's bits in the hash, the same folding Double.hashCode
        // uses.
        h ^= (Double.doubleToLongBits(this.UTMx) >>> 32) ^ Double.doubleToLongBits(this.UTMx);
        h *= 1000003;
        h ^= (Double.doubleToLongBits(this.UTMy) >>> 32) ^ Double.doubleToLongBits(this.UTMy);
        return h;
    }

}
