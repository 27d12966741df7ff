/*
 * Holds one snapshot of battery readings as plain properties, filled through setters and read back
 * through getters. It implements Serializable so an instance can be serialized, and toString
 * prints every field, for example for logging.
 */
package com.garberia.cmdsbase.util.battery;

import java.io.Serializable;

public class BatteryStatusBean implements Serializable {

    /**
     * Fixed serialization version; serialized data written under a different value is rejected
     * when read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until set; the receiver leaves it unset for status codes it does not map.
     */
    private String Status; //充电状态

    private String HealthStatus; //健康状况

    private boolean Present; //是否存在电池

    /**
     * Only meaningful against Scale: Level 45 with Scale 100 means 45 percent.
     */
    private int Level; //当前电池电量

    private int Scale;//最大电池电量

    /**
     * Stays null unless the receiver maps the plug code, so a device running on battery leaves it
     * null.
     */
    private String Plugged; //充电类型

    private int Voltage;//当前电池电压

    /**
     * Held in degrees Celsius, because the receiver divides the broadcast's tenths-of-a-degree
     * value by 10 before storing it.
     */
    private float Temperature;//当前电池温度

    private String Technology;//电池技术

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getHealthStatus() {
        return HealthStatus;
    }

    public void setHealthStatus(String healthStatus) {
        HealthStatus = healthStatus;
    }

    public boolean isPresent() {
        return Present;
    }

    public void setPresent(boolean present) {
        Present = present;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getScale() {
        return Scale;
    }

    public void setScale(int scale) {
        Scale = scale;
    }

    public String getPlugged() {
        return Plugged;
    }

    public void setPlugged(String plugged) {
        Plugged = plugged;
    }

    public int getVoltage() {
        return Voltage;
    }

    public void setVoltage(int voltage) {
        Voltage = voltage;
    }

    public float getTemperature() {
        return Temperature;
    }

    public void setTemperature(float temperature) {
        Temperature = temperature;
    }

    public String getTechnology() {
        return Technology;
    }

    public void setTechnology(String technology) {
        Technology = technology;
    }

    @Override
    public String toString() {
        return "BatteryStatusBean [Status=" + Status + ", HealthStatus="
                + HealthStatus + ", Present=" + Present + ", Level=" + Level
                + ", Scale=" + Scale + ", Plugged=" + Plugged + ", Voltage="
                + Voltage + ", Temperature=" + Temperature + ", Technology="
                + Technology + "]";
    }


}
