/*
 * Immutable holder for the optional path of a SpaCsvFile. Instances are made only through the
 * nested Builder, whose path starts as Optional.empty() and which refuses a null Optional.
 * Equality and hashing use the path.
 */
package gov.fendabex.sfnrc.spa.models;

import java.util.Optional;

final class AutoValue_SpaCsvFile extends SpaCsvFile
{
    private final Optional<String> filePath;

    private AutoValue_SpaCsvFile(
            Optional<String> filePath) {
        this.filePath = filePath;
    }

    @Override
    public Optional<String> getFilePath()
    {
        return filePath;
    }

    @Override
    public String toString()
    {
        return "SpaCsvFile{"
                + "filePath=" + filePath
                + "}";
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (o instanceof SpaCsvFile) {
            SpaCsvFile that = (SpaCsvFile) o;
            return filePath.equals(that.getFilePath());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int h = 1;
        h *= 1000003;
        h ^= filePath.hashCode();
        return h;
    }

    static final class Builder extends SpaCsvFile.Builder
    {
        private Optional<String> filePath = Optional.empty();

        Builder()
        {
        	// empty block
        }

        @Override
        SpaCsvFile.Builder filePath(Optional<String> filePath)
        {
            if (filePath == null) {
                throw new NullPointerException("Null filePath");
            }
            this.filePath = filePath;
            return this;
        }

        @Override
        public SpaCsvFile build()
        {
            return new AutoValue_SpaCsvFile(
                filePath);
        }
    }
}
