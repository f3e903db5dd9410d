/*
 * Holds four fixed tables of values keyed by ThreeMonthCluster (final, lower, normal and upper),
 * all filled once by the constructor. The getters look a cluster up and reject one that was never
 * put. getShift expresses the final, lower or upper value as an offset from the normal value of
 * the same cluster. There are no setters, so every instance holds the same values for its whole
 * lifetime.
 */
package gov.fendabex.sfnrc.spa.models;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import gov.fendabex.sfnrc.spa.constants.BoundType;
import gov.fendabex.sfnrc.spa.constants.ThreeMonthCluster;

import java.util.Map;

/**
 * Each instance builds its own maps, so instances share no state.
 */
public class NoaaPoe {

    /**
     * Map of final values per three-month cluster
     */
    private final Map<ThreeMonthCluster, Double> m_Final = Maps.newHashMap();
    /**
     * Keyed like m_Final; for every cluster put, lower is below normal, normal is at most final,
     * and final is below upper.
     */
    private final Map<ThreeMonthCluster, Double> m_Lower = Maps.newHashMap();
    private final Map<ThreeMonthCluster, Double> m_Normal = Maps.newHashMap();
    private final Map<ThreeMonthCluster, Double> m_Upper = Maps.newHashMap();

    public NoaaPoe() {
        
        this.initialize();
    }

    public double getFinal(final ThreeMonthCluster p_Cluster) {

        Preconditions.checkNotNull(p_Cluster);
        // checkArgument throws IllegalArgumentException for a cluster initialize did not put, so
        // the unboxing below never meets a null.
        Preconditions.checkArgument(m_Final.containsKey(p_Cluster));

        return m_Final.get(p_Cluster);
    }

    public double getLower(final ThreeMonthCluster p_Cluster) {

        Preconditions.checkNotNull(p_Cluster);
        Preconditions.checkArgument(m_Lower.containsKey(p_Cluster));

        return m_Lower.get(p_Cluster);
    }

    public double getNormal(final ThreeMonthCluster p_Cluster) {

        Preconditions.checkNotNull(p_Cluster);
        Preconditions.checkArgument(m_Normal.containsKey(p_Cluster));

        return m_Normal.get(p_Cluster);
    }
    
    public double getShift(final BoundType p_BoundType, final ThreeMonthCluster p_Cluster) {
        
        // A null bound type throws NullPointerException from the switch; any constant other than
        // the three listed returns 0.
        switch(p_BoundType) {
        
        case CENTRAL_TENDENCY:
            // For JFM this is 8.95 - 7.09, about 1.86; for AMJ, where final equals normal, it is
            // 0.
            return this.getFinal(p_Cluster) - this.getNormal(p_Cluster);
            
        case LOWER_BOUND:
            // Negative for every cluster put; JFM gives 6.46 - 7.09, about -0.63.
            return this.getLower(p_Cluster) - this.getNormal(p_Cluster);
            
        case UPPER_BOUND:
            // Positive for every cluster put; JFM gives 12.225 - 7.09, about 5.135.
            return this.getUpper(p_Cluster) - this.getNormal(p_Cluster);
            
        default:
            return 0d;
        }
    }

    public double getUpper(final ThreeMonthCluster p_Cluster) {

        Preconditions.checkNotNull(p_Cluster);
        Preconditions.checkArgument(m_Upper.containsKey(p_Cluster));

        return m_Upper.get(p_Cluster);
    }

    /**
     * Fills the maps for the final and normal points and the upper and lower bounds of each three-month cluster
     */
    private void initialize() {

        // Each block reuses this variable and puts one value into each of the four maps, so all
        // four always hold the same keys.
        ThreeMonthCluster cluster = ThreeMonthCluster.JFM;

        m_Final.put(cluster, 8.95);
        m_Lower.put(cluster, 6.46);
        m_Normal.put(cluster, 7.09);
        m_Upper.put(cluster, 12.225);

        cluster = ThreeMonthCluster.FMA;

        m_Final.put(cluster, 8.49);
        m_Lower.put(cluster, 6.485);
        m_Normal.put(cluster, 7.43);
        m_Upper.put(cluster, 10.915);
        
        cluster = ThreeMonthCluster.MAM;
        
        m_Final.put(cluster, 10.45);
        m_Lower.put(cluster, 8.195);
        m_Normal.put(cluster, 9.52);
        m_Upper.put(cluster, 13.06);
        
        cluster = ThreeMonthCluster.AMJ;
        
        m_Final.put(cluster, 14.88);
        m_Lower.put(cluster, 12.28);
        // From AMJ through SON final equals normal, so getShift with CENTRAL_TENDENCY returns 0
        // for those clusters.
        m_Normal.put(cluster, 14.88);
        m_Upper.put(cluster, 17.87);
        
        cluster = ThreeMonthCluster.MJJ;
        
        m_Final.put(cluster, 21.06);
        m_Lower.put(cluster, 18.35);
        m_Normal.put(cluster, 21.06);
        m_Upper.put(cluster, 24.11);
        
        cluster = ThreeMonthCluster.JJA;
        
        m_Final.put(cluster, 25.34);
        m_Lower.put(cluster, 22.33);
        m_Normal.put(cluster, 25.34);
        m_Upper.put(cluster, 28.575);
        
        cluster = ThreeMonthCluster.JAS;
        
        m_Final.put(cluster, 23.61);
        m_Lower.put(cluster, 21.13);
        m_Normal.put(cluster, 23.61);
        m_Upper.put(cluster, 26.33);
        
        cluster = ThreeMonthCluster.ASO;
        
        m_Final.put(cluster, 19.03);
        m_Lower.put(cluster, 16.68);
        m_Normal.put(cluster, 19.03);
        m_Upper.put(cluster, 21.665);
        
        cluster = ThreeMonthCluster.SON;
        
        m_Final.put(cluster, 13.9);
        m_Lower.put(cluster, 11.475);
        m_Normal.put(cluster, 13.9);
        m_Upper.put(cluster, 16.605);
        
        cluster = ThreeMonthCluster.OND;
        
        m_Final.put(cluster, 8.22);
        m_Lower.put(cluster, 6.295);
        m_Normal.put(cluster, 7.68);
        m_Upper.put(cluster, 10.535);
        
        cluster = ThreeMonthCluster.NDJ;
        
        m_Final.put(cluster, 6.72);
        m_Lower.put(cluster, 4.76);
        m_Normal.put(cluster, 5.85);
        m_Upper.put(cluster, 9.245);
        
        cluster = ThreeMonthCluster.DJF;
        
        m_Final.put(cluster, 7.28);
        m_Lower.put(cluster, 5.1355);
        m_Normal.put(cluster, 5.44);
        m_Upper.put(cluster, 10.095);
    }
}
