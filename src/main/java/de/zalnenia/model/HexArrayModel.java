/*
 * Plain holder pairing two strings with an int checksum and a list of XyAxisModel entries. Three
 * constructors fill different subsets: the two-string one and the empty one leave checkSum at 0
 * and the list null until the setters run.
 */
package de.zalnenia.model;

import java.util.List;

public class HexArrayModel {

    /**
     * Package-private, so other classes in de.zalnenia.model can read and write these fields
     * directly, bypassing the setters.
     */
    int checkSum;
    String leftArray, rightArray;
    /**
     * Kept by reference from the constructor or setter, so later changes to the caller's list show
     * through getProductFromShared.
     */
    List<XyAxisModel> productFromShared;

    public HexArrayModel(String leftArray, String rightArray, int checkSum, List<XyAxisModel> productFromShared) {
        this.leftArray = leftArray;
        this.rightArray = rightArray;
        this.checkSum = checkSum;
        this.productFromShared = productFromShared;

    }

    public HexArrayModel(String leftArray, String rightArray) {
        this.leftArray = leftArray;
        this.rightArray = rightArray;
    }

    public HexArrayModel() {

    }

    /**
     * Returns 0 unless the four-argument constructor or setCheckSum set a value.
     */
    public int getCheckSum() {
        return checkSum;
    }

    public String getLeftArray() {
        return leftArray;
    }

    public List<XyAxisModel> getProductFromShared() {
        return productFromShared;
    }

    public String getRightArray() {
        return rightArray;
    }

    public void setCheckSum(int checkSum) {
        this.checkSum = checkSum;
    }

    public void setLeftArray(String leftArray) {
        this.leftArray = leftArray;
    }

    public void setProductFromShared(List<XyAxisModel> productFromShared) {
        this.productFromShared = productFromShared;
    }

    public void setRightArray(String rightArray) {
        this.rightArray = rightArray;
    }
}
