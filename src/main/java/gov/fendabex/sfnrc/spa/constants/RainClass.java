/*
 * Rainfall classes that print as numbers.
 */
package gov.fendabex.sfnrc.spa.constants;

/**
 * Enum class to store class membership information for rainfall.
 */
public enum RainClass
{
    /** Dry rainfall class */
    DRY,
    
    /** Normal rainfall class */
    NORMAL,
    
    /** Wet rainfall class */
    WET;
    
    /**
     * Override the toString method
     */
    @Override
    public String toString()
    {
        // Prints the 1-based declaration position: DRY "1", NORMAL "2", WET "3", so reordering the
        // constants changes the output.
        return Integer.toString(ordinal() + 1);
    }
}
