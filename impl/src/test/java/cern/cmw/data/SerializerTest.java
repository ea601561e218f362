/*
 * Checks that one DataSerializer carries a full sample Data unchanged through its binary, string
 * and CSV forms, and that cut-short or malformed input of each form throws SerializerException. A
 * round trip counts as passed only if assertSameData holds: the Data must be equal, and each entry
 * must also keep its type and, for a MultiArray, its dimensions.
 */
package cern.cmw.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SerializerTest {

    /**
     * JUnit 5 makes a new test instance for each test method by default, so each test gets its own
     * serializer from the factory.
     */
    private final DataSerializer serializer = DataFactory.createDataSerializer();

    // the types and dimensions of the entries are also checked one by one here
    private static void assertSameData(Data expected, Data actual) {
        assertEquals(expected, actual);
        for (Entry entry : expected.getEntries()) {
            Entry other = actual.getEntry(entry.getName());
            // Entries are looked up by the expected entry's name, and that name is the failure
            // message, so a failure shows which entry differs.
            assertEquals(entry.getType(), other.getType(), entry.getName());
            if (entry.getValue() instanceof MultiArray) {
                assertArrayEquals(((MultiArray<?>) entry.getValue()).getDimensions(),
                        ((MultiArray<?>) other.getValue()).getDimensions(), entry.getName());
            }
        }
    }

    @Test
    void binaryRoundTripGivesEqualDataOfTheComputedSize() {
        Data data = Samples.fullData();
        byte[] bytes = serializer.serializeToBinary(data);

        // The size is computed from the Data alone and must equal the length of the bytes actually
        // written.
        assertEquals(bytes.length, serializer.computeBinarySize(data));
        assertSameData(data, serializer.deserializeFromBinary(bytes));
    }

    @Test
    void truncatedBinaryIsRefused() {
        byte[] bytes = serializer.serializeToBinary(Samples.fullData());
        // Every proper prefix must throw, from 0 bytes up to one byte short of the whole; the full
        // length is left out because it is valid.
        for (int length = 0; length < bytes.length; length++) {
            byte[] truncated = Arrays.copyOf(bytes, length);
            assertThrows(SerializerException.class, () -> serializer.deserializeFromBinary(truncated), "length " + length);
        }
    }

    @Test
    void stringRoundTripWithDefaultAndCustomSeparators() {
        Data data = Samples.fullData();

        assertSameData(data, serializer.deserializeFromString(serializer.serializeToString(data)));
        // Each separator is given to both serializeToString and deserializeFromString, so both
        // sides must agree on it.
        for (char separator : new char[] { '|', ',', ' ', '\t' }) {
            String text = serializer.serializeToString(data, separator);
            assertSameData(data, serializer.deserializeFromString(text, separator));
        }
    }

    @Test
    void emptyOrMalformedStringIsRefused() {
        String text = serializer.serializeToString(Samples.fullData());

        // Each bad string is also the failure message; the last case cuts valid serializer output
        // in half.
        for (String bad : new String[] { "", "x", "1\nname", "1\nname\nnoSuchType\n1", "1\nname\nint\nx",
                "1\nname\nbyteArray\n1\n1\nxyz", "1\nname\nbyte\n1", "1\nname\nfloat\n1.5",
                "1\nname\nstring\n1\n%4", "1\nname\nintMultiArray\n-1", "1\nname\nintArray\n-2",
                text.substring(0, text.length() / 2) }) {
            assertThrows(SerializerException.class, () -> serializer.deserializeFromString(bad), bad);
        }
    }

    @Test
    void csvRoundTripGivesEqualData() {
        Data data = Samples.fullData();

        assertSameData(data, serializer.deserializeFromCsv(serializer.serializeToCsv(data)));
        // Empty CSV text is accepted and gives Data with no entries, unlike the empty string form,
        // which throws.
        assertEquals(0, serializer.deserializeFromCsv("").size());
    }

    @Test
    void malformedCsvIsRefused() {
        for (String bad : new String[] { "name,DT_INT", "name,DT_NO_SUCH,1", "name,DT_INT,x", "name,DT_INT,1,2",
                "name,DT_BOOL,yes", "name,DT_INT_ARRAY,1", "name,DT_INT_ARRAY[2],1", "name,DT_INT_ARRAY_2D[2],1,2",
                "name,DT_STRING,\"open" }) {
            // The bad text is the failure message, so a case that parses without error is named in
            // the report.
            assertThrows(SerializerException.class, () -> serializer.deserializeFromCsv(bad), bad);
        }
    }
}
