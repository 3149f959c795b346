// Stand-in for the Mapbox Maps SDK's bindgen Value (a style property value).
package com.mapbox.bindgen;

/**
 * Unlike the SDK's Value, this stub has no factories for lists, maps or JSON.
 */
public final class Value {
    private final Object contents;

    public Value(Object contents) {
        this.contents = contents;
    }

    public static Value valueOf(String value) {
        return new Value(value);
    }

    public static Value valueOf(long value) {
        return new Value(value);
    }

    public static Value valueOf(double value) {
        return new Value(value);
    }

    public static Value valueOf(boolean value) {
        return new Value(value);
    }

    public Object getContents() {
        return contents;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && java.util.Objects.equals(((Value) o).contents, contents);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(contents);
    }

    @Override
    public String toString() {
        return String.valueOf(contents);
    }
}
