/*
 * Immutable descriptor for a CSV input or output file holding only an optional path. It is built
 * through a builder that also accepts a plain, possibly null, string.
 */
package gov.fendabex.sfnrc.spa.models;

import com.google.auto.value.AutoValue;

import java.util.Optional;

@AutoValue
public abstract class SpaCsvFile
{
	@AutoValue.Builder
	public abstract static class Builder
	{
		public abstract SpaCsvFile build();

		abstract Builder filePath(Optional<String> p_FilePath);

		public Builder withFilePath(String p_FilePath)
		{
			// A null path becomes Optional.empty(), so callers can pass a missing path without
			// wrapping it.
			return filePath(Optional.ofNullable(p_FilePath));
		}
	}

	public static SpaCsvFile.Builder builder()
	{
		return new AutoValue_SpaCsvFile.Builder();
	}

	public static SpaCsvFile.Builder builder(SpaCsvFile p_SpaNcFile)
	{
		// Starts a builder holding the given file's path, so a changed copy can be built without
		// touching the original.
		return builder().filePath(p_SpaNcFile.getFilePath());
	}

	public abstract Optional<String> getFilePath();
}
