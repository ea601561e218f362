/*
 * Reads and writes little-endian primitives, length-prefixed primitive arrays and length-prefixed
 * zero-terminated strings over a wrapped byte array, all advancing one shared position. Array
 * reads check the prefixed count against the remaining bytes before allocating. Bulk array
 * transfers go through typed view buffers, after which the main position is moved explicitly. A
 * failed position move is reported as BufferUnderflowException on reads and
 * BufferOverflowException on writes. Reads must follow the same order of calls as the writes that
 * produced the bytes.
 */
package cern.cmw.data.impl;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Implements simple {@link ByteBuffer} wrapper which provides safe exceptions handling. Safe means that
 * {@link IndexOutOfBoundsException} exceptions are excluded from that class API. Instead of throwing the specific
 * {@link IndexOutOfBoundsException} exception exclusively {@link BufferUnderflowException} or
 * {@link BufferOverflowException} exceptions are thrown by all the methods used in this class.
 */
class SafeBuffer {

  /**
   * Chosen once at class initialization from the cmw.data.charset system property, UTF-8 when it
   * is unset; a malformed or unsupported name makes class initialization fail with an
   * IllegalArgumentException as the cause.
   */
  private static Charset charset;

  static final int SIZE_OF_BOOLEAN = 1;
  static final int SIZE_OF_BYTE = 1;
  static final int SIZE_OF_SHORT = Short.SIZE / Byte.SIZE;
  static final int SIZE_OF_INT = Integer.SIZE / Byte.SIZE;
  static final int SIZE_OF_LONG = Long.SIZE / Byte.SIZE;
  static final int SIZE_OF_FLOAT = Float.SIZE / Byte.SIZE;
  static final int SIZE_OF_DOUBLE = Double.SIZE / Byte.SIZE;

  private final ByteBuffer buffer;

  static {
    String charsetName = System.getProperty("cmw.data.charset");
    if (charsetName == null) {
      charset = StandardCharsets.UTF_8;
    } else {
      try {
        charset = Charset.forName(charsetName);
      } catch (IllegalCharsetNameException e) {
        throw new IllegalArgumentException(
            "Illegal charset name in 'cmw.data.charset' system property: " + charsetName, e);
      }
      catch (UnsupportedCharsetException e) {
        throw new IllegalArgumentException("Unsupported charset in 'cmw.data.charset' system property: " + charsetName,
            e);
      }
    }
  }

  SafeBuffer(byte[] buffer) {
    // The array is wrapped, not copied, so writes land in the caller's array; little-endian order
    // is set before any view buffer is created, because views take the order in effect when they
    // are made.
    this.buffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Buffer.position rejects a target below zero or beyond the limit with IllegalArgumentException,
   * which is turned into an underflow here; writeSkip does the same as an overflow.
   */
  private void readSkip(int bytes) {
    int newPosition = buffer.position() + bytes;
    try {
      buffer.position(newPosition);
    } catch (IllegalArgumentException e) {
      throw new BufferUnderflowException();
    }
  }

  private int getArraySize(int elementSize) {
    int arraySize = getInt();
    // Compares against remaining / elementSize instead of multiplying the count, so a huge
    // prefixed count cannot overflow; with 10 bytes left and 4-byte elements at most 2 elements
    // pass, and a negative count is rejected before any allocation.
    if (arraySize < 0 || arraySize > buffer.remaining() / elementSize) {
      throw new BufferUnderflowException();
    }
    return arraySize;
  }

  private void writeSkip(int bytes) {
    int newPosition = buffer.position() + bytes;
    try {
      buffer.position(newPosition);
    } catch (IllegalArgumentException e) {
      throw new BufferOverflowException();
    }
  }

  void putBoolean(boolean value) {
    buffer.put((byte) (value ? 1 : 0));
  }

  boolean getBoolean() {
    return buffer.get() != 0;
  }

  void putByte(byte value) {
    buffer.put(value);
  }

  byte getByte() {
    return buffer.get();
  }

  void putShort(short value) {
    buffer.putShort(value);
  }

  short getShort() {
    return buffer.getShort();
  }

  void putInt(int value) {
    buffer.putInt(value);
  }

  int getInt() {
    return buffer.getInt();
  }

  void putLong(long value) {
    buffer.putLong(value);
  }

  long getLong() {
    return buffer.getLong();
  }

  void putFloat(float value) {
    buffer.putFloat(value);
  }

  float getFloat() {
    return buffer.getFloat();
  }

  void putDouble(double value) {
    buffer.putDouble(value);
  }

  double getDouble() {
    return buffer.getDouble();
  }

  void putBooleanArray(boolean[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    for (boolean value : values) {
      putBoolean(value);
    }
  }

  boolean[] getBooleanArray() {
    int arraySize = getArraySize(SIZE_OF_BOOLEAN);
    boolean[] values = new boolean[arraySize];
    for (int i = 0; i < arraySize; i++) {
      values[i] = getBoolean();
    }
    return values;
  }

  void putByteArray(byte[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    buffer.put(values);
  }

  byte[] getByteArray() {
    int arraySize = getArraySize(SIZE_OF_BYTE);
    byte[] values = new byte[arraySize];
    buffer.get(values);
    return values;
  }

  void putShortArray(short[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    // The view starts at the current position but keeps its own position, so the main buffer is
    // moved past the written shorts afterwards; the other wide primitive arrays follow the same
    // pattern on both write and read.
    buffer.asShortBuffer().put(values);
    writeSkip(arraySize * SIZE_OF_SHORT);
  }

  short[] getShortArray() {
    int arraySize = getArraySize(SIZE_OF_SHORT);
    short[] values = new short[arraySize];
    // getArraySize has already bounded the count, so the view holds enough bytes before readSkip
    // moves the main position by the same amount.
    buffer.asShortBuffer().get(values);
    readSkip(arraySize * SIZE_OF_SHORT);
    return values;
  }

  void putIntArray(int[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    buffer.asIntBuffer().put(values);
    writeSkip(arraySize * SIZE_OF_INT);
  }

  int[] getIntArray() {
    int arraySize = getArraySize(SIZE_OF_INT);
    int[] values = new int[arraySize];
    buffer.asIntBuffer().get(values);
    readSkip(arraySize * SIZE_OF_INT);
    return values;
  }

  void putLongArray(long[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    buffer.asLongBuffer().put(values);
    writeSkip(arraySize * SIZE_OF_LONG);
  }

  long[] getLongArray() {
    int arraySize = getArraySize(SIZE_OF_LONG);
    long[] values = new long[arraySize];
    buffer.asLongBuffer().get(values);
    readSkip(arraySize * SIZE_OF_LONG);
    return values;
  }

  void putFloatArray(float[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    buffer.asFloatBuffer().put(values);
    writeSkip(arraySize * SIZE_OF_FLOAT);
  }

  float[] getFloatArray() {
    int arraySize = getArraySize(SIZE_OF_FLOAT);
    float[] values = new float[arraySize];
    buffer.asFloatBuffer().get(values);
    readSkip(arraySize * SIZE_OF_FLOAT);
    return values;
  }

  void putDoubleArray(double[] values) {
    int arraySize = values.length;
    putInt(arraySize);
    buffer.asDoubleBuffer().put(values);
    writeSkip(arraySize * SIZE_OF_DOUBLE);
  }

  double[] getDoubleArray() {
    int arraySize = getArraySize(SIZE_OF_DOUBLE);
    double[] values = new double[arraySize];
    buffer.asDoubleBuffer().get(values);
    readSkip(arraySize * SIZE_OF_DOUBLE);
    return values;
  }

  void putString(String value) {
    byte[] bytes = value.getBytes(charset);
    // The length prefix counts the encoded bytes plus one terminating zero byte, so an empty
    // string is written as length 1 followed by a single zero.
    putInt(bytes.length + 1);
    buffer.put(bytes);
    putByte((byte) 0);
  }

  String getString() {
    int bytesLength = getInt();
    // A length below 1 leaves no room for the terminator and is rejected; the terminator byte is
    // then skipped without its value being checked.
    if (bytesLength < 1 || bytesLength > buffer.remaining()) {
      throw new BufferUnderflowException();
    }
    byte[] bytes = new byte[bytesLength - 1];
    buffer.get(bytes);
    readSkip(1);
    return new String(bytes, charset);
  }

}
