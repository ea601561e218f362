/*
 * Implements DataSerializer by handing each format to its own static helper: binary to
 * BinaryDataSerializer, text to StringDataSerializer, and CSV to CsvDataSerializer and
 * CsvDataDeserializer. Binary output is sized first and then written into an array of exactly that
 * length. Text input is split on a single separator character, a newline unless one is given.
 */
package cern.cmw.data.impl;

import cern.cmw.data.Data;
import cern.cmw.data.DataSerializer;
import cern.cmw.data.SerializerException;

import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Core serialiser/de-serialiser logic for Data (internal implementation).
 */
public class DataSerializerImpl implements DataSerializer {

	/**
	 * Separator used by the string methods that take no separator argument.
	 */
	private static final char CMW_SERIALIZER_DEFAULT_SEPARATOR = '\n';

	DataSerializerImpl() {

	}

	@Override
	public int computeBinarySize(Data data) {

		return BinaryDataSerializer.calculateSize(data);
	}

	@Override
	public byte[] serializeToBinary(Data data) {

		// The exact size is computed first so the SafeBuffer wrapping the array can be filled
		// without growing it.
		int size = BinaryDataSerializer.calculateSize(data);
		byte[] bytes = new byte[size];
		SafeBuffer buffer = new SafeBuffer(bytes);
		BinaryDataSerializer.serializeToBinary(data, buffer);
		return bytes;

	}

	@Override
	public Data deserializeFromBinary(byte[] data) {

		SafeBuffer buffer = new SafeBuffer(data);
		return BinaryDataSerializer.deserializeFromBuffer(buffer);
	}

	@Override
	public String serializeToString(Data data) {

		return StringDataSerializer.serializeToString(data, CMW_SERIALIZER_DEFAULT_SEPARATOR);
	}

	@Override
	public String serializeToString(Data data, char separator) {

		return StringDataSerializer.serializeToString(data, separator);
	}

	@Override
	public Data deserializeFromString(String data) {
		return deserializeFromString(data, CMW_SERIALIZER_DEFAULT_SEPARATOR);
	}

	@Override
	public Data deserializeFromString(String data, char separator) {

		// Empty text is rejected with SerializerException; a null string fails here with
		// NullPointerException.
		if (data.isEmpty()) {
			throw new SerializerException("Data is empty.");
		}

		Scanner scanner = new Scanner(data);
		// Pattern.quote makes the separator literal, so characters such as '|' or '.' are not read
		// as regex syntax.
		scanner.useDelimiter(Pattern.quote(String.valueOf(separator)));
		Data returnValue = StringDataSerializer.deserializeFromScanner(scanner);
		scanner.close();

		return returnValue;
	}

	@Override
	public String serializeToCsv(Data data) {
		return CsvDataSerializer.serialize(data);
	}

	@Override
	public Data deserializeFromCsv(String data) {
		return CsvDataDeserializer.deserialize(data);
	}

}
