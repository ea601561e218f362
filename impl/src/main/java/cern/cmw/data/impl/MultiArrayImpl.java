/*
 * Holds a flat Java array together with a dimension vector, so a multi-dimensional array is stored
 * as one row-major block and addressed either by a flat index or by per-dimension indexes. Length,
 * element access and equality go through reflection or per-type casts because the element array
 * may be primitive or object.
 */
package cern.cmw.data.impl;

import cern.cmw.data.MultiArray;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Implementation of the {@link MultiArray} interface.
 *
 * @param <ArrayType> type of elements in array (e.g. <code>double</code>, <code>double[]</code>).
 */
class MultiArrayImpl<ArrayType> implements MultiArray<ArrayType> {

  private static final long serialVersionUID = 1L;

  /**
   * Kept as an untyped reference so primitive arrays can be stored; the one-argument constructor
   * also accepts null and then records dimensions {0}.
   */
  private final ArrayType elements;
  private final int[] dimensions;

  MultiArrayImpl(ArrayType elements) {
    this.elements = elements;
    dimensions = new int[] { elements != null ? Array.getLength(elements) : 0 };
  }

  /**
   * The dimensions are stored as given and are not checked against the element count.
   */
  MultiArrayImpl(ArrayType elements, int[] dimensions) {
    this.elements = elements;
    this.dimensions = dimensions;
  }

  @Override
  public ArrayType getElements() {
    return elements;
  }

  @Override
  public int getElementsCount() {
    return Array.getLength(elements);
  }

  @Override
  public Object getElementAt(int index) {
    return Array.get(elements, index);
  }

  @Override
  public Object getElementAt(int[] indexes) {
    // Row-major flattening where the last index varies fastest: with dimensions {2, 3} and indexes
    // {1, 2}, step i=1 adds 2 and the multiplier becomes 3, then step i=0 adds 1*3, giving flat
    // index 5.
    int index = 0;
    int multiplier = 1;
    for (int i = indexes.length - 1; i >= 0; i--) {
      index += indexes[i] * multiplier;
      multiplier *= getDimensions()[i];
    }
    return getElementAt(index);
  }

  @Override
  public int[] getDimensions() {
    return dimensions;
  }

  @Override
  public String toString() {
    // Wrapping in a one-element Object array lets deepToString print primitive and nested arrays
    // by content; the outer brackets are then cut off, so int[]{1, 2} prints as [1, 2].
    String text = Arrays.deepToString(new Object[] { elements });
    return String.format("MultiArray [dimensions = %s, elements = %s]", Arrays.toString(dimensions),
        text.substring(1, text.length() - 1));
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(dimensions);
    // Wrapped as in toString, so primitive arrays hash by content rather than by identity.
    result = prime * result + Arrays.deepHashCode(new Object[] { elements });
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MultiArrayImpl) || !Arrays.equals(dimensions, ((MultiArrayImpl<?>) obj).dimensions)) {
      return false;
    }
    MultiArrayImpl<ArrayType> other = (MultiArrayImpl<ArrayType>) obj;
    boolean retValue = false;
    // Dimensions have already matched; each try casts to one array type, a cast that misses the
    // runtime type throws and is ignored, and the comparison whose casts succeed sets the result.
    // With both element references null every cast succeeds and the last comparison decides.
    try {
      retValue = Arrays.equals((Object[]) other.elements, (Object[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((boolean[]) other.elements, (boolean[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((byte[]) other.elements, (byte[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((short[]) other.elements, (short[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((int[]) other.elements, (int[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((long[]) other.elements, (long[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((float[]) other.elements, (float[]) elements);
    } catch (Exception e) {
    }
    try {
      retValue = Arrays.equals((double[]) other.elements, (double[]) elements);
    } catch (Exception e) {
    }
    return retValue;
  }
}
