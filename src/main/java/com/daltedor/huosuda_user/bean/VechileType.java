/*
 * Describes a vehicle requirement as six string fields: a name, a length and four flags. Each
 * field has a getter and setter, and toString prints all six.
 */
package com.daltedor.huosuda_user.bean;

public class VechileType {
    private String name;
    /**
     * The flags are strings, not booleans, so callers compare their text, and no allowed values
     * are enforced here.
     */
    private String isElectric;
    /**
     * The length is text with no unit or numeric parsing here, so callers must parse it before
     * comparing.
     */
    private String length;
    private String isTailBoard ;
    private String isCertificate;
    private String isCold;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsElectric() {
        return isElectric;
    }

    public void setIsElectric(String isElectric) {
        this.isElectric = isElectric;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getIsTailBoard() {
        return isTailBoard;
    }

    public void setIsTailBoard(String isTailBoard) {
        this.isTailBoard = isTailBoard;
    }

    public String getIsCertificate() {
        return isCertificate;
    }

    public void setIsCertificate(String isCertificate) {
        this.isCertificate = isCertificate;
    }

    public String getIsCold() {
        return isCold;
    }

    public void setIsCold(String isCold) {
        this.isCold = isCold;
    }

    @Override
    public String toString() {
        return "VechileType{" +
                "name='" + name + '\'' +
                ", isElectric='" + isElectric + '\'' +
                ", length='" + length + '\'' +
                ", isTailBoard='" + isTailBoard + '\'' +
                ", isCertificate='" + isCertificate + '\'' +
                ", isCold='" + isCold + '\'' +
                '}';
    }
}
