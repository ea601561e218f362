package cern.cmw.data;

/**
 * Serialises {@link Data} to binary, string and CSV forms and reads them back. Obtained from
 * {@link DataFactory#createDataSerializer()}. The readers throw a {@link SerializerException} when the input ends too
 * early or holds a type, count or dimension they do not accept. They make no further check, so a value that the
 * container refuses, such as a discrete function whose x values descend, gives the container's {@link DataException}.
 */
public interface DataSerializer {

    /**
     * @return the number of bytes {@link #serializeToBinary(Data)} writes for the data
     */
    int computeBinarySize(Data data);

    byte[] serializeToBinary(Data data);

    Data deserializeFromBinary(byte[] data);

    /**
     * Serialises to tokens separated by a new line.
     */
    String serializeToString(Data data);

    String serializeToString(Data data, char separator);

    Data deserializeFromString(String data);

    Data deserializeFromString(String data, char separator);

    /**
     * Serialises to one line per entry: name, type (with the dimensions of an array) and value cells.
     */
    String serializeToCsv(Data data);

    Data deserializeFromCsv(String data);
}
