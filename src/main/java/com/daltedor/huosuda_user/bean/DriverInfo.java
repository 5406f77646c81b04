package com.daltedor.huosuda_user.bean;

import java.io.Serializable;

/**
 * The driver of an order (Order.driverinfo). grade is boxed: an unrated driver has none.
 */
public class DriverInfo implements Serializable {
    private String name;
    private String plateNum;
    private String phone;
    private String headPic;
    private Double grade;

    public String getName() {
        return name;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadPic() {
        return headPic;
    }

    public Double getGrade() {
        return grade;
    }
}
