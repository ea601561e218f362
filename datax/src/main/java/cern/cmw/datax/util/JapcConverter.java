package cern.cmw.datax.util;

import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.converters.DataxToJapcConverter;
import cern.cmw.datax.converters.JapcToDataxConverter;
import cern.japc.value.ParameterValue;

/**
 * Utility class used to convert JAPC {@link ParameterValue} instances
 * to {@link ImmutableData} value objects and vice versa.
 *
 * @deprecated use {@link JapcToDataxConverter} and {@link DataxToJapcConverter} instead
 */
@Deprecated
public final class JapcConverter {

    private JapcConverter() {
        throw new UnsupportedOperationException("Don't instantiate this class!");
    }

    /**
     * Converts an {@link ImmutableData} instance to a {@link ParameterValue}.
     * @param data the {@link ImmutableData} instance
     * @return the JAPC {@link ParameterValue} instance
     */
    @Deprecated
    public static ParameterValue convertImmutableDataToJapc(final ImmutableData data) {
        return DataxToJapcConverter.toMapParameterValue(data);
    }

    /**
     * Converts a JAPC {@link ParameterValue} instance to an immutable one.
     * @param value the JAPC {@link ParameterValue} instance
     * @return the {@link ImmutableData} instance
     */
    @Deprecated
    public static ImmutableData convertJapcToImmutableData(final ParameterValue value) {
        return JapcToDataxConverter.toImmutableData(value);
    }
}
