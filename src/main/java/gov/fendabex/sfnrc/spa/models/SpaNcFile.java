/*
 * Immutable descriptor for a NetCDF file: an optional path, variable name and units. Values are
 * built through the builder, and the plain-string withX helpers turn null into empty. The copying
 * builder lets callers change one field and keep the rest, which is how HydroPAModels sets
 * variable names without losing a path already chosen.
 */
package gov.fendabex.sfnrc.spa.models;

import com.google.auto.value.AutoValue;

import java.util.Optional;

@AutoValue
public abstract class SpaNcFile
{
	@AutoValue.Builder
	public abstract static class Builder
	{
		public abstract SpaNcFile build();

		abstract Builder filePath(Optional<String> p_FilePath);

		abstract Builder variableName(Optional<String> p_VariableName);

		abstract Builder variableUnits(Optional<String> p_VariableUnits);

		/**
		 * Null becomes Optional.empty(), which the builder's own setters would otherwise reject.
		 */
		public Builder withFilePath(String p_FilePath)
		{
			return filePath(Optional.ofNullable(p_FilePath));
		}

		public Builder withVariableName(String p_VariableName)
		{
			return variableName(Optional.ofNullable(p_VariableName));
		}

		public Builder withVariableUnits(String p_VariableUnits)
		{
			return variableUnits(Optional.ofNullable(p_VariableUnits));
		}
	}

	public static SpaNcFile.Builder builder()
	{
		return new AutoValue_SpaNcFile.Builder();
	}

	public static SpaNcFile.Builder builder(SpaNcFile p_SpaNcFile)
	{
		// Copies all three fields. For example, a file with a path but no name, rebuilt with
		// withVariableName("stage"), keeps its path and gains the name.
		return builder().filePath(p_SpaNcFile.getFilePath())
				.variableName(p_SpaNcFile.getVariableName())
				.variableUnits(p_SpaNcFile.getVariableUnits());
	}

	public abstract Optional<String> getFilePath();
	public abstract Optional<String> getVariableName();
	public abstract Optional<String> getVariableUnits();
}
