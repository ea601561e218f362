/*
 * Closed registry of the value types an entry may hold. Each public constant wraps one Java class
 * and registers itself in a class-keyed map during class initialisation, and of resolves any value
 * class to one of these constants, first by exact match and then by assignability. Instances are
 * compared by their wrapped class, and cast and getTypeClass expose that class so entries can
 * check and convert stored values.
 */
package cern.cmw.datax;

import cern.cmw.data.DiscreteFunction;
import cern.cmw.data.DiscreteFunctionList;
import cern.cmw.datax.enumeration.EnumValue;
import cern.cmw.datax.enumeration.EnumValueSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry type.
 */
public final class EntryType<T> {

    /**
     * Must stay declared above the constants: static initialisers run in textual order and each
     * constructor puts itself here, so a later declaration would leave this map null when the
     * first constant is built.
     */
    private static final Map<Class<?>, EntryType<?>> VALUES = new HashMap<>();

    /* SCALAR TYPES */

    public static final EntryType<Boolean> BOOL = new EntryType<>(Boolean.class);
    public static final EntryType<Byte> INT8 = new EntryType<>(Byte.class);
    public static final EntryType<Short> INT16 = new EntryType<>(Short.class);
    public static final EntryType<Integer> INT32 = new EntryType<>(Integer.class);
    public static final EntryType<Long> INT64 = new EntryType<>(Long.class);
    public static final EntryType<Float> FLOAT = new EntryType<>(Float.class);
    public static final EntryType<Double> DOUBLE = new EntryType<>(Double.class);
    public static final EntryType<String> STRING = new EntryType<>(String.class);
    public static final EntryType<ImmutableData> DATA = new EntryType<>(ImmutableData.class);
    public static final EntryType<DiscreteFunction> DISCRETE_FUNCTION = new EntryType<>(DiscreteFunction.class);
    public static final EntryType<DiscreteFunctionList> DISCRETE_FUNCTION_LIST = new EntryType<>(DiscreteFunctionList.class);
    public static final EntryType<EnumValue> ENUM = new EntryType<>(EnumValue.class);
    public static final EntryType<EnumValueSet> ENUM_SET = new EntryType<>(EnumValueSet.class);

    /* ARRAY TYPES */

    public static final EntryType<boolean[]> BOOL_ARRAY = new EntryType<>(boolean[].class);
    public static final EntryType<byte[]> INT8_ARRAY = new EntryType<>(byte[].class);
    public static final EntryType<short[]> INT16_ARRAY = new EntryType<>(short[].class);
    public static final EntryType<int[]> INT32_ARRAY = new EntryType<>(int[].class);
    public static final EntryType<long[]> INT64_ARRAY = new EntryType<>(long[].class);
    public static final EntryType<float[]> FLOAT_ARRAY = new EntryType<>(float[].class);
    public static final EntryType<double[]> DOUBLE_ARRAY = new EntryType<>(double[].class);
    public static final EntryType<Boolean[]> BOOL_WRAPPER_ARRAY = new EntryType<>(Boolean[].class);
    public static final EntryType<Byte[]> INT8_WRAPPER_ARRAY = new EntryType<>(Byte[].class);
    public static final EntryType<Short[]> INT16_WRAPPER_ARRAY = new EntryType<>(Short[].class);
    public static final EntryType<Integer[]> INT32_WRAPPER_ARRAY = new EntryType<>(Integer[].class);
    public static final EntryType<Long[]> INT64_WRAPPER_ARRAY = new EntryType<>(Long[].class);
    public static final EntryType<Float[]> FLOAT_WRAPPER_ARRAY = new EntryType<>(Float[].class);
    public static final EntryType<Double[]> DOUBLE_WRAPPER_ARRAY = new EntryType<>(Double[].class);
    public static final EntryType<String[]> STRING_ARRAY = new EntryType<>(String[].class);
    public static final EntryType<ImmutableData[]> DATA_ARRAY = new EntryType<>(ImmutableData[].class);
    public static final EntryType<DiscreteFunction[]> DISCRETE_FUNCTION_ARRAY = new EntryType<>(DiscreteFunction[].class);
    public static final EntryType<DiscreteFunctionList[]> DISCRETE_FUNCTION_LIST_ARRAY = new EntryType<>(DiscreteFunctionList[].class);
    public static final EntryType<EnumValue[]> ENUM_ARRAY = new EntryType<>(EnumValue[].class);
    public static final EntryType<EnumValueSet[]> ENUM_SET_ARRAY = new EntryType<>(EnumValueSet[].class);

    public static EntryType<?> of(final Class<?> classType)
    {
        // Only scalar primitives are boxed, e.g. int.class becomes Integer.class and then resolves
        // to INT32; char maps to Character, which no constant wraps, so it ends in the
        // DataException below.
        final Class<?> objectClass = classType.isPrimitive() ? PRIMITIVE_TO_OBJECT.get(classType) : classType;

        final EntryType<?> entryType = VALUES.get(objectClass);
        if (entryType != null) {
            return entryType;
        }
        // Fallback for subclasses and implementations, e.g. ImmutableDataImpl resolves to DATA
        // and, through array covariance, ImmutableDataImpl[] resolves to DATA_ARRAY. HashMap
        // iteration order is unspecified, so a class assignable to two constants gets whichever
        // one is met first.
        for (EntryType<?> type : VALUES.values()) {
            if (type.classType.isAssignableFrom(objectClass)) {
                return type;
            }
        }
        throw new DataException("Type '" + classType + "' is not supported.");
    }

    private final Class<T> classType;

    /**
     * Private, so the set of registered types stays fixed to the constants above.
     */
    private EntryType(Class<T> classType) {
        this.classType = classType;
        VALUES.put(classType, this);
    }

    /**
     * Cast the given value into this type.
     *
     * @param value The value to cast
     * @throws DataException Thrown if the value doesn't have this type
     * @return The value cast into this type
     */
    public T cast(final Object value) {
        try {
            // Class.cast returns null for a null value without throwing, so null-valued entries
            // pass; the getClass call in the handler is therefore only reached with a non-null
            // value.
            return this.classType.cast(value);
        } catch (ClassCastException ex) {
            final String errMsg = String.format("Value has an invalid type '%s' --> expected '%s'.", value.getClass(), this.classType);
            throw new DataException(errMsg);
        }
    }

    /**
     * Return the class type corresponding to this entry type.
     *
     * @return The class type
     */
    public Class<T> getTypeClass() {
        return this.classType;
    }

    @Override
    public String toString() {
        // Prints the simple class name, e.g. Integer or int[].
        return this.classType.getSimpleName();
    }

    /**
     * Read only by of, after class initialisation has finished, so its position after the
     * constants does no harm.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_OBJECT = new HashMap<>();

    static {
        PRIMITIVE_TO_OBJECT.put(boolean.class, Boolean.class);
        PRIMITIVE_TO_OBJECT.put(byte.class, Byte.class);
        PRIMITIVE_TO_OBJECT.put(short.class, Short.class);
        PRIMITIVE_TO_OBJECT.put(char.class, Character.class);
        PRIMITIVE_TO_OBJECT.put(int.class, Integer.class);
        PRIMITIVE_TO_OBJECT.put(long.class, Long.class);
        PRIMITIVE_TO_OBJECT.put(float.class, Float.class);
        PRIMITIVE_TO_OBJECT.put(double.class, Double.class);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((classType == null) ? 0 : classType.hashCode());
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EntryType<T> other = (EntryType<T>) obj;
        // Equality rests on the wrapped class alone; since every instance is a constant with a
        // distinct class, this matches identity.
        return this.classType.equals(other.classType);
    }
}
