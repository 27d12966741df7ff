/*
 * Static helpers that build one byte command per operation and write it to the device through
 * WPQBleService.writeCharacteristic, plus a device-name match. The identifier strings are public
 * static fields that any code can reassign at runtime.
 */
package com.garberia.cmdsbase.util.ble;

public class SampleGattAttributes {
    public static String GetCharacteristicIDfbb1 = "";
    public static String GetCharacteristicIDfbb3 = "";
    public static String SeviceIDfbb0 = "";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "";

    /**
     * True only when the name equals one of the three listed strings exactly, with case counted; a
     * null name throws NullPointerException because equals is called on it.
     */
    public static boolean isEqualName(String name) {
        return name.equals("HPM_PILLOW") || name.equals("") || name.equals("HPM_SLEEP");
    }

    /**
     * 查询音频模块状态
     */
    public static void queryAudioModuleState(WPQBleService mBLEService) {

        byte[] cmd = new byte[] {
                      };
        // Returns right after handing the command to the service; no reply is returned to the
        // caller.
        mBLEService.writeCharacteristic(cmd);
    }

    /**
     * 查询加速度数据
     */
    public static void queryAccelerationData(WPQBleService mBLEService) {

        byte[] cmd = new byte[] {
                      };
        mBLEService.writeCharacteristic(cmd);
    }

    /**
     * 加速度传感器校准
     */
    public static void accelerationSensorCalibration(WPQBleService mBLEService) {

        byte[] cmd = new byte[] {
                      };
        mBLEService.writeCharacteristic(cmd);
    }

    /**
     * 震动控制
     *
     * @param state 0开1关
     */
    public static void vbControl(WPQBleService mBLEService, int state) {
        // Only 0 takes the first command; every other value, not just 1, takes the second branch.
        if (state == 0) {
            byte[] cmd = new byte[] {
                          };

            mBLEService.writeCharacteristic(cmd);
        } else {
            byte[] cmd = new byte[] {
                          };

            mBLEService.writeCharacteristic(cmd);
        }
    }

    /**
     * 查询电池状态
     */
    public static void queryBatteryStatus(WPQBleService mBLEService) {

        byte[] cmd = new byte[] {
                      };
        mBLEService.writeCharacteristic(cmd);
    }


    /**
     * 音频控制
     */
    public static void controlAudioModule(WPQBleService mBLEService, int state) {
        byte[] cmd = new byte[] {
                      };

        mBLEService.writeCharacteristic(cmd);
    }

}
