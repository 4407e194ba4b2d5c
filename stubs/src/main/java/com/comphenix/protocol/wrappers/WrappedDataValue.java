// Stand-in for ProtocolLib's WrappedDataValue.
package com.comphenix.protocol.wrappers;

public class WrappedDataValue {
    private final int index;
    private Object value;

    /**
     * No serializer argument, unlike ProtocolLib's constructor.
     */
    public WrappedDataValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() { return index; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
