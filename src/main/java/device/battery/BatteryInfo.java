package device.battery;

/**
 * 电量参数信息
 */
public final class BatteryInfo {

    /**
     * 当前电量
     */
    public int     level;
    /**
     * 当前电压 mV
     */
    public int voltage;
    /**
     * 当前温度
     */
    public int temperature;
    /**
     * 电量状态 -1:未知 0:未充电 1:充电 2:已充满
     */
    public int     status;
    /**
     * 充电模式 0:未充电或其他 1:交流充电 2:USB充电
     */
    public int chargingType;
    /**
     * 参数记录时间
     */
    public  long timestamp;

    @Override
    public final String toString() {
        return "BatteryInfo{" + "level=" + level + ", voltage=" + voltage + ", temperature=" + temperature + ", status=" + status
                + ", chargingType=" + chargingType + ", ts=" + timestamp + '}';
    }
}
