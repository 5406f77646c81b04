/*
 * Carries the data of one order as plain fields, each with a getter and a setter, and a toString
 * that prints them on one line. Most values, including times and prices, are kept as strings
 * exactly as given, so any parsing or arithmetic is up to the caller. The driver's details come as
 * a nested DriverInfo, and the requested vehicle as a nested VechileType. Implementing
 * Serializable lets an instance be passed through Java serialization.
 */
package com.daltedor.huosuda_user.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing a field changes it for previously serialized data.
 */
public class Order implements Serializable {
    private String userId;
    private String depotId;
    private String driverName;
    private String depotName;
    /**
     * The delivery, start, end, creation and arrival times are strings with no format checked
     * here, so comparing or sorting them needs parsing first.
     */
    private String deliveryTime;
    private String deliveryStartTime;
    private String deliveryEndTime;
    private String receiptNum;
    private String createTime;
    private String transportId;
    //货圈字段
    private String trackId;
    //货圈名
    private String traceName;

    /**
     * Nested object rather than a string, so toString prints it through VechileType's own
     * toString.
     */
    private VechileType vehicleTypeReq;
    /**
     * Both orderPrice and price are strings, so callers must parse them before doing any sum.
     */
    private String orderPrice;
    private String arrDepotTime;

    //发货人手机号
    private String contacts;

    /**
     * Status is a free string, so nothing here limits it to a fixed set of values.
     */
    private String status; //发货信息状态

    //头像
    private String headPic;
    /**
     * Boxed Double, so it stays null when never set, and unboxing it into a double then throws
     * NullPointerException.
     */
    private Double grade;
    //车辆编号
    private String plateNum;
    //车辆的平均评分
    private Double driverScore;
    private String phone;
    //司机的信息
    private DriverInfo driverinfo;
    //单条订单的价格
    private String price;
    //物流增加揽货
    private String addRunStatus;
    //取消的原因
    private String cancelReason;
    /**
     * Primitive long, so it reads 0 when never set, and 0 cannot be told apart from a real value.
     */
    private long cancelTIme;
    //是否是高值险
    private String isHighInsurance;

    public String getIsHighInsurance() {
        return isHighInsurance;
    }

    public void setIsHighInsurance(String isHighInsurance) {
        this.isHighInsurance = isHighInsurance;
    }




    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public long getCancelTIme() {
        return cancelTIme;
    }

    public void setCancelTIme(long cancelTIme) {
        this.cancelTIme = cancelTIme;
    }


    public String getAddRunStatus() {
        return addRunStatus;
    }

    public void setAddRunStatus(String addRunStatus) {
        this.addRunStatus = addRunStatus;
    }


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getDriverScore() {
        return driverScore;
    }

    public void setDriverScore(Double driverScore) {
        this.driverScore = driverScore;
    }

    public String getDepotId() {
        return depotId;
    }

    public void setDepotId(String depotId) {
        this.depotId = depotId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(String deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public String getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(String deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    public String getDepotName() {
        return depotName;
    }


    public void setDepotName(String depotName) {
        this.depotName = depotName;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }


    public String getReceiptNum() {
        return receiptNum;
    }

    public void setReceiptNum(String receiptNum) {
        this.receiptNum = receiptNum;
    }

    public String getTransportId() {
        return transportId;
    }

    public void setTransportId(String transportId) {
        this.transportId = transportId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTraceName() {
        return traceName;
    }

    public void setTraceName(String traceName) {
        this.traceName = traceName;
    }

    public VechileType getVehicleTypeReq() {
        return vehicleTypeReq;
    }

    public void setVehicleTypeReq(VechileType vehicleTypeReq) {
        this.vehicleTypeReq = vehicleTypeReq;
    }

    public DriverInfo getDriverinfo() {
        return driverinfo;
    }

    public void setDriverinfo(DriverInfo driverinfo) {
        this.driverinfo = driverinfo;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getArrDepotTime() {
        return arrDepotTime;
    }

    public void setArrDepotTime(String arrDepotTime) {
        this.arrDepotTime = arrDepotTime;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public Double getGrade() {
        return grade;
    }

    public void setGrade(Double grade) {
        this.grade = grade;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    @Override
    public String toString() {
        // Lists each field by name, so a new field must be added here by hand. String fields are
        // wrapped in single quotes and null ones print as null. For example, with userId "u1" and
        // grade unset, the output begins Order{userId='u1' and contains grade=null. cancelTIme is
        // quoted even though it is a number.
        return "Order{" +
                "userId='" + userId + '\'' +
                ", depotId='" + depotId + '\'' +
                ", driverName='" + driverName + '\'' +
                ", depotName='" + depotName + '\'' +
                ", deliveryTime='" + deliveryTime + '\'' +
                ", deliveryStartTime='" + deliveryStartTime + '\'' +
                ", deliveryEndTime='" + deliveryEndTime + '\'' +
                ", receiptNum='" + receiptNum + '\'' +
                ", createTime='" + createTime + '\'' +
                ", transportId='" + transportId + '\'' +
                ", trackId='" + trackId + '\'' +
                ", traceName='" + traceName + '\'' +
                ", vehicleTypeReq=" + vehicleTypeReq +
                ", orderPrice='" + orderPrice + '\'' +
                ", arrDepotTime='" + arrDepotTime + '\'' +
                ", contacts='" + contacts + '\'' +
                ", status='" + status + '\'' +
                ", headPic='" + headPic + '\'' +
                ", grade=" + grade +
                ", plateNum='" + plateNum + '\'' +
                ", driverScore=" + driverScore +
                ", phone='" + phone + '\'' +
                ", driverinfo=" + driverinfo +
                ", price='" + price + '\'' +
                ", addRunStatus='" + addRunStatus + '\'' +
                ", cancelReason='" + cancelReason + '\'' +
                ", cancelTIme='" + cancelTIme + '\'' +
                '}';
    }
}
