/*
 * Stand-in for the outside class of the same name, which cannot be had: one symbol and code of an
 * enum type. Each type holds one item per symbol, so items compare by identity.
 */
package cern.japc.value;

public class EnumItem {

    private final EnumType enumType;
    private final long code;
    private final String symbol;

    EnumItem(EnumType enumType, long code, String symbol) {
        this.enumType = enumType;
        this.code = code;
        this.symbol = symbol;
    }

    public EnumType getEnumType() {
        return this.enumType;
    }

    public long getCode() {
        return this.code;
    }

    public String getSymbol() {
        return this.symbol;
    }

    @Override
    public String toString() {
        return this.symbol + "(" + this.code + ")";
    }
}
