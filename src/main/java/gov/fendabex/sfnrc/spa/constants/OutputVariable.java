/*
 * Names the model's output variables, each pairing a variable name with its units.
 */
package gov.fendabex.sfnrc.spa.constants;

/**
 * Enumerated values for the output variable of the model
 * 
 * The enum value string represents the name of the variable
 */
public enum OutputVariable {
    
    /**
     * Central tendency
     */
    CENTRAL_TENDENCY("central_tendency"); //$NON-NLS-1$
    
    private final String m_Name;
    private final String m_Units;
    
    /**
     * Default units of millimeters.
     * 
     * @param p_Name The enum/column name
     */
    private OutputVariable(final String p_Name) {
        
        m_Name = p_Name;
        // Units default to millimetres when only a name is given, as for CENTRAL_TENDENCY.
        m_Units = "mm"; //$NON-NLS-1$
    }
    
    /**
     * Non-default units
     * 
     * @param p_Name The enum/column name
     * @param p_Units The non-default units
     */
    private OutputVariable(final String p_Name, final String p_Units) {
        
        m_Name = p_Name;
        m_Units = p_Units;
    }
    
    public String getUnits() {
        
        return m_Units;
    }
    
    @Override
    public String toString() {
        
        // Returns the lower-case variable name rather than the constant name, so string formatting
        // yields central_tendency.
        return m_Name;
    }
}
