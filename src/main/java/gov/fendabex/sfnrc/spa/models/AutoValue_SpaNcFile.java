/*
 * Immutable holder for the three optional strings of a SpaNcFile. Instances are made only through
 * the nested Builder. Its fields start as Optional.empty() and it refuses a null Optional, so no
 * field of a built value is ever null. Equality and hashing use all three fields, so two files
 * with the same path, name and units are interchangeable as values.
 */
package gov.fendabex.sfnrc.spa.models;

import java.util.Optional;

final class AutoValue_SpaNcFile extends SpaNcFile
{
    private final Optional<String> filePath;
    private final Optional<String> variableName;
    private final Optional<String> variableUnits;

    /**
     * Private, so Builder.build is the only way in; the builder's null checks are what keep these
     * fields non-null.
     */
    private AutoValue_SpaNcFile(
            Optional<String> filePath,
            Optional<String> variableName,
            Optional<String> variableUnits) {
        this.filePath = filePath;
        this.variableName = variableName;
        this.variableUnits = variableUnits;
    }

    @Override
    public Optional<String> getFilePath()
    {
        return filePath;
    }

    @Override
    public Optional<String> getVariableName()
    {
        return variableName;
    }

    @Override
    public Optional<String> getVariableUnits()
    {
        return variableUnits;
    }

    @Override
    public String toString()
    {
        return "SpaNcFile{"
                + "filePath=" + filePath + ", "
                + "variableName=" + variableName + ", "
                + "variableUnits=" + variableUnits
                + "}";
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        // Accepts any SpaNcFile, not just this class, and compares it through its getters.
        if (o instanceof SpaNcFile) {
            SpaNcFile that = (SpaNcFile) o;
            return filePath.equals(that.getFilePath())
                    && variableName.equals(that.getVariableName())
                    && variableUnits.equals(that.getVariableUnits());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Starts at 1 and, for each field in order, multiplies by 1000003 and XORs in the field's
        // hash. Two empty fields therefore still change h at each step, so field order matters.
        // int overflow simply wraps.
        int h = 1;
        h *= 1000003;
        h ^= filePath.hashCode();
        h *= 1000003;
        h ^= variableName.hashCode();
        h *= 1000003;
        h ^= variableUnits.hashCode();
        return h;
    }

    static final class Builder extends SpaNcFile.Builder
    {
        /**
         * Defaults to empty, so calling build() with no setters gives a file with no path, name or
         * units.
         */
        private Optional<String> filePath = Optional.empty();
        private Optional<String> variableName = Optional.empty();
        private Optional<String> variableUnits = Optional.empty();

        Builder()
        {
        	// empty block
        }

        @Override
        SpaNcFile.Builder filePath(Optional<String> filePath)
        {
            // Absence must be passed as Optional.empty(), never as null; the withX helpers in
            // SpaNcFile do that conversion.
            if (filePath == null) {
                throw new NullPointerException("Null filePath");
            }
            this.filePath = filePath;
            return this;
        }

        @Override
        SpaNcFile.Builder variableName(Optional<String> variableName)
        {
            if (variableName == null) {
                throw new NullPointerException("Null variableName");
            }
            this.variableName = variableName;
            return this;
        }

        @Override
        SpaNcFile.Builder variableUnits(Optional<String> variableUnits)
        {
            if (variableUnits == null) {
                throw new NullPointerException("Null variableUnits");
            }
            this.variableUnits = variableUnits;
            return this;
        }

        @Override
        public SpaNcFile build()
        {
            return new AutoValue_SpaNcFile(
                filePath,
                variableName,
                variableUnits);
        }
    }
}
