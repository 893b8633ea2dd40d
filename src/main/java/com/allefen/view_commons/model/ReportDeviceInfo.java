/*
 * Five text fields for the device section of a feedback report. The class has setters only and no
 * logic, so each value, null included, is stored exactly as the caller formats it; the units of
 * ram and free disk space are the caller's choice.
 */
package com.allefen.view_commons.model;

/**
 * Device part of a feedback report, as readable text.
 */
public class ReportDeviceInfo {

    private String system_version;
    private String device_name;
    private String ram;
    private String free_disk_space;
    private String app_version;

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setFree_disk_space(String free_disk_space) {
        this.free_disk_space = free_disk_space;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
