/*
 * Stand-in for the outside class of the same name, which cannot be had: the code and symbol of an
 * item to register. Compares equal by content.
 */
package cern.japc.value.spi.value;

import java.util.Objects;

public class EnumItemData {

    private final long code;
    private final String symbol;

    public EnumItemData(long code, String symbol) {
        this.code = code;
        this.symbol = Objects.requireNonNull(symbol);
    }

    public long getCode() {
        return this.code;
    }

    public String getSymbol() {
        return this.symbol;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.code, this.symbol);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EnumItemData && this.code == ((EnumItemData) obj).code && this.symbol.equals(((EnumItemData) obj).symbol);
    }
}
