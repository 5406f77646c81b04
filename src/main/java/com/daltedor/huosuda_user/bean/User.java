/*
 * Carries a user's profile, vehicle and document fields, nearly all as strings, with a getter and
 * setter for each. The isAudit flag and the numeric status are the exceptions. toString renders
 * every field as JSON-like text. Implementing Serializable lets an instance be passed through Java
 * serialization.
 */
package com.daltedor.huosuda_user.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field list changes the version the JVM derives.
 */
public class User implements Serializable {
    /**
     * Each string field is stored exactly as given, with no check on its content or format.
     */
    private String head;
    private String username;
    private String driver_type;
    private String driver;
    private String driving;
    private String delivery_suffer;
    private String address;
    private String remark_phone;
    private String car_type;
    private String care_brand;
    private String car_num;
    private String car_data;
    private String car_people;
    private String id_card_front;
    private String id_card_reverse;
    /**
     * Its accessors are get_card_front and set_card_front, matching the field name as written.
     */
    private String _card_front;
    private String car_driving;
    private String car_travel;
    private String car_operate;
    private String car_in;
    private String car_out;
    /**
     * Defaults to false, and its accessors are isAudit and setAudit, not getIsAudit.
     */
    private boolean isAudit;
    /**
     * Primitive int, so it reads 0 until set, and nothing here limits its range.
     */
    private int status;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDriver_type() {
        return driver_type;
    }

    public void setDriver_type(String driver_type) {
        this.driver_type = driver_type;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDriving() {
        return driving;
    }

    public void setDriving(String driving) {
        this.driving = driving;
    }

    public String getDelivery_suffer() {
        return delivery_suffer;
    }

    public void setDelivery_suffer(String delivery_suffer) {
        this.delivery_suffer = delivery_suffer;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark_phone() {
        return remark_phone;
    }

    public void setRemark_phone(String remark_phone) {
        this.remark_phone = remark_phone;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getCare_brand() {
        return care_brand;
    }

    public void setCare_brand(String care_brand) {
        this.care_brand = care_brand;
    }

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public String getCar_data() {
        return car_data;
    }

    public void setCar_data(String car_data) {
        this.car_data = car_data;
    }

    public String getCar_people() {
        return car_people;
    }

    public void setCar_people(String car_people) {
        this.car_people = car_people;
    }

    public String getId_card_front() {
        return id_card_front;
    }

    public void setId_card_front(String id_card_front) {
        this.id_card_front = id_card_front;
    }

    public String getId_card_reverse() {
        return id_card_reverse;
    }

    public void setId_card_reverse(String id_card_reverse) {
        this.id_card_reverse = id_card_reverse;
    }

    public String get_card_front() {
        return _card_front;
    }

    public void set_card_front(String _card_front) {
        this._card_front = _card_front;
    }

    public String getCar_driving() {
        return car_driving;
    }

    public void setCar_driving(String car_driving) {
        this.car_driving = car_driving;
    }

    public String getCar_travel() {
        return car_travel;
    }

    public void setCar_travel(String car_travel) {
        this.car_travel = car_travel;
    }

    public String getCar_operate() {
        return car_operate;
    }

    public void setCar_operate(String car_operate) {
        this.car_operate = car_operate;
    }

    public String getCar_in() {
        return car_in;
    }

    public void setCar_in(String car_in) {
        this.car_in = car_in;
    }

    public String getCar_out() {
        return car_out;
    }

    public void setCar_out(String car_out) {
        this.car_out = car_out;
    }

    /**
     * Returns the flag unchanged, with no link to status.
     */
    public boolean isAudit() {
        return isAudit;
    }

    /**
     * Assigns through the field name, since the parameter is called audit.
     */
    public void setAudit(boolean audit) {
        isAudit = audit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Writes each string value between double quotes and adds isAudit and status unquoted. For
        // example, with head unset and status 2, the output holds "head":"null" and ends with
        // "status":2}. Values are inserted as they are, so a quote inside one shows up unchanged
        // in the text. Each field is listed by name, so a new field must be added here by hand.
        return "{" +
                "\"head\":\"" + head + "\"" +
                ",\"username\":\"" + username + "\"" +
                ",\"driver_type\":\"" + driver_type + "\"" +
                ",\"driver\":\"" + driver + "\"" +
                ",\"driving\":\"" + driving + "\"" +
                ",\"delivery_suffer\":\"" + delivery_suffer + "\"" +
                ",\"address\":\"" + address + "\"" +
                ",\"remark_phone\":\"" + remark_phone + "\"" +
                ",\"car_type\":\"" + car_type + "\"" +
                ",\"care_brand\":\"" + care_brand + "\"" +
                ",\"car_num\":\"" + car_num + "\"" +
                ",\"car_data\":\"" + car_data + "\"" +
                ",\"car_people\":\"" + car_people + "\"" +
                ",\"id_card_front\":\"" + id_card_front + "\"" +
                ",\"id_card_reverse\":\"" + id_card_reverse + "\"" +
                ",\"_card_front\":\"" + _card_front + "\"" +
                ",\"car_driving\":\"" + car_driving + "\"" +
                ",\"car_travel\":\"" + car_travel + "\"" +
                ",\"car_operate\":\"" + car_operate + "\"" +
                ",\"car_in\":\"" + car_in + "\"" +
                ",\"car_out\":\"" + car_out + "\"" +
                ",\"isAudit\":" + isAudit +
                ",\"status\":" + status +
                '}';
    }
}
