package de.zalnenia.backend.tools;

import java.util.LinkedList;
import java.util.List;

/**
 * The DataMorpher class packs values into a byte array and unpacks them again.
 */
public class DataMorpher {

    private final byte[] byte2 = new byte[2];
    private final byte[] byte4 = new byte[4];
    private final byte[] byte8 = new byte[8];
    private byte[] data;
    private List<byte[]> byteData;
    private int index;
    private int totalSize;

    /**
     * The DataMorpher Constructor.
     *
     * @param data a byte array containing the unmorphed data
     */
    public DataMorpher(byte[] data) {
        this.data = data;
    }

    /**
     * Returns the next byte the DataMorpher contains.
     *
     * @return the byte that is returned
     */
    public byte getByte() {
        byte rByte = data[index];
        index += 1;
        return rByte;
    }

    /**
     * Returns the next 2 bytes the DataMorpher contains as a {@link Short}.
     *
     * @return the short value returned
     */
    public short getShort() {
        System.arraycopy(data, index, byte2, 0, 2);
        short rShort = DataConversion.bytesToShort(byte2);
        index += 2;
        return rShort;
    }

    /**
     * Returns the next 4 bytes the DataMorpher contains as a {@link Integer}.
     *
     * @return the integer that is returned
     */
    public int getInt() {
        System.arraycopy(data, index, byte4, 0, 4);
        int rInt = DataConversion.bytesToInt(byte4);
        index += 4;
        return rInt;
    }

    /**
     * Returns the next 8 bytes the DataMorpher contains as a {@link Long}.
     *
     * @return the long value returned
     */
    public long getLong() {
        System.arraycopy(data, index, byte8, 0, 8);
        long rLong = DataConversion.bytesToLong(byte8);
        index += 8;
        return rLong;
    }

    /**
     * Returns the next 4 bytes the DataMorpher contains as a {@link Float}.
     *
     * @return the float value returned
     */
    public float getFloat() {
        System.arraycopy(data, index, byte4, 0, 4);
        float rFloat = DataConversion.bytesToFloat(byte4);
        index += 4;
        return rFloat;
    }

    /**
     * Returns the next 8 bytes the DataMorpher contains as a {@link Double}.
     *
     * @return the double value returned
     */
    public double getDouble() {
        System.arraycopy(data, index, byte8, 0, 8);
        double rDouble = DataConversion.bytesToDouble(byte8);
        index += 8;
        return rDouble;
    }

    /**
     * Returns the next 2 bytes the DataMorpher contains as a {@link Character}.
     *
     * @return the character returned
     */
    public char getChar() {
        System.arraycopy(data, index, byte2, 0, 2);
        char rChar = DataConversion.bytesToChar(byte2);
        index += 2;
        return rChar;
    }

    /**
     * Returns the next length-prefixed bytes the DataMorpher contains as a {@link String}.
     *
     * @return the string value returned
     */
    public String getString() {
        return DataConversion.bytesToString(getBytes());
    }

    /**
     * Returns the next byte the DataMorpher contains as a {@link Boolean}.
     *
     * @return the boolean value returned
     */
    public boolean getBoolean() {
        boolean rBoolean = DataConversion.byteToBoolean(data[index]);
        index += 1;
        return rBoolean;
    }

    /**
     * Returns the next length-prefixed data the DataMorpher contains as a byte array.
     *
     * @return the byte array value returned
     */
    public byte[] getBytes() {
        // The first 4 bytes contain the length of the byte array
        int bytesSize = getInt();
        byte[] rData = new byte[bytesSize];
        // The following bytes contain the actual data
        System.arraycopy(data, index, rData, 0, bytesSize);
        index += bytesSize;
        return rData;
    }

    /**
     * Initializes a DataMorpher instance that packs data.
     */
    public DataMorpher() {
        byteData = new LinkedList<>();
    }

    /**
     * Adds a {@link Byte} to the DataMorpher.
     *
     * @param data a new byte that can be unmorphed later
     */
    public void addByte(byte data) {
        byteData.add(new byte[]{data});
        totalSize += 1;
    }

    /**
     * Adds a {@link Short} to the DataMorpher.
     *
     * @param data a new short value that can be unmorphed later
     */
    public void addShort(short data) {
        byteData.add(DataConversion.shortToBytes(data));
        totalSize += 2;
    }

    /**
     * Adds an {@link Integer} to the DataMorpher.
     *
     * @param data a new integer that can be unmorphed later
     */
    public void addInt(int data) {
        byteData.add(DataConversion.intToBytes(data));
        totalSize += 4;
    }

    /**
     * Adds a {@link Long} to the DataMorpher.
     *
     * @param data a new long value that can be unmorphed later
     */
    public void addLong(long data) {
        byteData.add(DataConversion.longToBytes(data));
        totalSize += 8;
    }

    /**
     * Adds a {@link Float} to the DataMorpher.
     *
     * @param data a new float value that can be unmorphed later
     */
    public void addFloat(float data) {
        byteData.add(DataConversion.floatToBytes(data));
        totalSize += 4;
    }

    /**
     * Adds a {@link Double} to the DataMorpher.
     *
     * @param data a new double value that can be unmorphed later
     */
    public void addDouble(double data) {
        byteData.add(DataConversion.doubleToBytes(data));
        totalSize += 8;
    }

    /**
     * Adds a {@link Character} to the DataMorpher.
     *
     * @param data a new character that can be unmorphed later
     */
    public void addChar(char data) {
        byteData.add(DataConversion.charToBytes(data));
        totalSize += 2;
    }

    /**
     * Adds a {@link String} to the DataMorpher.
     *
     * @param data a new string that can be unmorphed later
     */
    public void addString(String data) {
        addBytes(DataConversion.stringToBytes(data));
    }

    /**
     * Adds a {@link Boolean} to the DataMorpher.
     *
     * @param data a new boolean that can be unmorphed later
     */
    public void addBoolean(boolean data) {
        byteData.add(new byte[]{DataConversion.booleanToByte(data)});
        totalSize += 1;
    }

    /**
     * Adds a byte array to the DataMorpher.
     *
     * @param data a new byte array that can be unmorphed later
     */
    public void addBytes(byte[] data) {
        // Here the length of the current data is also stored
        addInt(data.length);
        byteData.add(data);
        totalSize += data.length;
    }

    /**
     * Adds a DataMorpher instance to an existing DataMorpher instance.
     *
     * @param dataMorpher the morpher that is added
     */
    public void addDataMorpher(DataMorpher dataMorpher) {
        totalSize += dataMorpher.totalSize;
        byteData.addAll(dataMorpher.byteData);
    }

    /**
     * Returns all of the data that the DataMorpher contains.
     *
     * @return a byte array containing all the data packed by the DataMorpher.
     */
    public byte[] getAllData() {
        byte[] data = new byte[totalSize];
        int index = 0;
        for (byte[] byteArray : byteData) {
            System.arraycopy(byteArray, 0, data, index, byteArray.length);
            index += byteArray.length;
        }
        return data;
    }

    /**
     * Returns the data stored in the DataMorpher instance.
     *
     * @return the data stored in the DataMorpher instance
     */
    public byte[] getDataArray() {
        return data;
    }
}
