package cern.cmw.data.impl;

import cern.cmw.data.SerializerException;

import java.util.Scanner;

/**
 * Converts the values of the string form (see {@link StringDataSerializer}) to and from their tokens. A token holds
 * only letters, digits, '-' and '%', so that any other separator can be used between tokens:
 * <ul>
 * <li>a float is written as the int of its bits, a double as the long of its bits;</li>
 * <li>a byte is written as two hexadecimal digits, so that byte array elements can be written back to back;</li>
 * <li>in a string, every character other than a letter or a digit is written as '%' and two hexadecimal digits; the
 * empty string is written as a single '%'.</li>
 * </ul>
 */
class StringDataConverter {

    private static final char ESCAPE = '%';
    private static final String EMPTY_STRING = "%";
    private static final int BYTE_WIDTH = 2;
    private static final int HEX_RADIX = 16;

    private StringDataConverter() {
    }

    static String toString(boolean value) {
        return Boolean.toString(value);
    }

    static String toString(byte value) {
        return String.format("%02x", value & 0xFF);
    }

    static String toString(short value) {
        return Short.toString(value);
    }

    static String toString(int value) {
        return Integer.toString(value);
    }

    static String toString(long value) {
        return Long.toString(value);
    }

    static String toString(float value) {
        return Integer.toString(Float.floatToRawIntBits(value));
    }

    static String toString(double value) {
        return Long.toString(Double.doubleToRawLongBits(value));
    }

    static String toString(String value) {
        if (value.isEmpty()) {
            return EMPTY_STRING;
        }

        StringBuilder builder = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if (isLetterOrDigit(ch)) {
                builder.append(ch);
            } else {
                builder.append(ESCAPE).append(String.format("%02X", (int) ch));
            }
        }
        return builder.toString();
    }

    static byte strToByte(String str) {
        if (str.length() != BYTE_WIDTH) {
            throw new SerializerException("Invalid byte '" + str + "'.");
        }
        return (byte) ((hexDigit(str, 0) << 4) | hexDigit(str, 1));
    }

    static float strToFloat(String str) {
        try {
            return Float.intBitsToFloat(Integer.parseInt(str));
        } catch (NumberFormatException e) {
            throw new SerializerException("Invalid float '" + str + "'.", e);
        }
    }

    static double strToDouble(String str) {
        try {
            return Double.longBitsToDouble(Long.parseLong(str));
        } catch (NumberFormatException e) {
            throw new SerializerException("Invalid double '" + str + "'.", e);
        }
    }

    static String strToString(String str) {
        if (str.equals(EMPTY_STRING)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == ESCAPE) {
                if (i + BYTE_WIDTH >= str.length()) {
                    throw new SerializerException("Invalid string '" + str + "'.");
                }
                builder.append((char) ((hexDigit(str, i + 1) << 4) | hexDigit(str, i + 2)));
                i += BYTE_WIDTH;
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    static boolean[] loadBoolArray(Scanner scanner, int size) {
        boolean[] values = new boolean[size];
        for (int i = 0; i < size; i++) {
            values[i] = scanner.nextBoolean();
        }
        return values;
    }

    /**
     * Reads the elements written back to back in one token (none when the array is empty).
     */
    static byte[] loadByteArray(Scanner scanner, int size) {
        byte[] values = new byte[size];
        if (size == 0) {
            return values;
        }

        String token = scanner.next();
        if (token.length() != size * BYTE_WIDTH) {
            throw new SerializerException("Invalid byte array of " + size + " elements '" + token + "'.");
        }
        for (int i = 0; i < size; i++) {
            values[i] = strToByte(token.substring(i * BYTE_WIDTH, (i + 1) * BYTE_WIDTH));
        }
        return values;
    }

    static short[] loadShortArray(Scanner scanner, int size) {
        short[] values = new short[size];
        for (int i = 0; i < size; i++) {
            values[i] = scanner.nextShort();
        }
        return values;
    }

    static int[] loadIntArray(Scanner scanner, int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = scanner.nextInt();
        }
        return values;
    }

    static long[] loadLongArray(Scanner scanner, int size) {
        long[] values = new long[size];
        for (int i = 0; i < size; i++) {
            values[i] = scanner.nextLong();
        }
        return values;
    }

    static float[] loadFloatArray(Scanner scanner, int size) {
        float[] values = new float[size];
        for (int i = 0; i < size; i++) {
            values[i] = Float.intBitsToFloat(scanner.nextInt());
        }
        return values;
    }

    static double[] loadDoubleArray(Scanner scanner, int size) {
        double[] values = new double[size];
        for (int i = 0; i < size; i++) {
            values[i] = Double.longBitsToDouble(scanner.nextLong());
        }
        return values;
    }

    static String[] loadStringArray(Scanner scanner, int size) {
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            values[i] = strToString(scanner.next());
        }
        return values;
    }

    private static boolean isLetterOrDigit(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9');
    }

    private static int hexDigit(String str, int index) {
        int digit = Character.digit(str.charAt(index), HEX_RADIX);
        if (digit < 0) {
            throw new SerializerException("Invalid hexadecimal digit in '" + str + "'.");
        }
        return digit;
    }
}
