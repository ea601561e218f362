package cern.cmw.data.impl;

import cern.cmw.data.Array2D;
import cern.cmw.data.DataException;

import java.util.Objects;

/**
 * Factory class for different multi-dimension arrays of primitive values
 */
public class ArrayFactoryImpl {

    private static final String NOT_SQUARE_ERROR = "The amount of columns in the array is not constant";

    private ArrayFactoryImpl(){
    }

    /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<boolean[]> createArray(boolean[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        boolean[] result =  new boolean[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

     /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<byte[]> createArray(byte[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        byte[] result =  new byte[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

    /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<short[]> createArray(short[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        short[] result =  new short[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

     /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<int[]> createArray(int[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        int[] result =  new int[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

    /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<long[]> createArray(long[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        long[] result =  new long[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

    /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<float[]> createArray(float[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        float[] result =  new float[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

     /**
     * Creates a Array2D from raw primitives array
     * @param array raw primitives array
     * @return Array2D
     */
    public static Array2D<double[]> createArray(double[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        double[] result =  new double[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }

    /**
     * Creates a Array2D from String array
     * @param array String array
     * @return Array2D
     */
    public static Array2D<String[]> createArray(String[][] array) {
        if (Objects.isNull(array) || array.length ==0) {
            return new Array2DImpl<>();
        }
        int x = array.length;
        int y = array[0].length;
        String[] result =  new String[x*y];
        for(int i=0; i < x; i++) {
            if(array[i].length !=y) {
                throw new DataException(NOT_SQUARE_ERROR);
            }
            for(int j=0; j< y;j++) {
                result[i*y+j] = array[i][j];
            }
        }
        return new Array2DImpl<>( result, x, y);
    }
}
