/*
 * Holds one bike row stored through Sugar ORM, with MAC address, name, RK, MK and owner strings,
 * each with a plain getter and setter.
 */
package com.elsatec.carchabis;

import com.orm.SugarRecord;

public class BikeDTO extends SugarRecord{
    String mac, name, RK, MK,owner;

    /**
     * Sugar ORM needs this empty constructor to build the records it loads from the database.
     */
    public BikeDTO()
    {

    }
    /**
     * Fills all five fields, but nothing is stored until the inherited save is called.
     */
    public BikeDTO(String mac, String name, String RK, String MK,String owner) {
        this.mac = mac;
        this.name = name;
        this.RK = RK;
        this.MK = MK;
        this.owner = owner;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRK() {
        return RK;
    }

    public void setRK(String RK) {
        this.RK = RK;
    }

    public String getMK() {
        return MK;
    }

    public void setMK(String MK) {
        this.MK = MK;
    }

    public String getOwner() {
        return owner;
    }
    public void setOwner(String owner)
    {
        this.owner = owner;
    }
}
