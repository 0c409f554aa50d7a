/*
 * Gives DeviceConnection fixed answers for one watch model, one constant per getter, covering
 * transport, name, picture, protocol support, protocol version, DeviceType and firmware. It
 * differs from RedmiWatch5Device only in the name, picture resource and DeviceType returned; the
 * alias and code name stay as DeviceConnection defines them.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class RedmiWatch6Device extends DeviceConnection {
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "REDMI Watch 6";
    }

    @Override
    public int getImageResId() {
        return R.drawable.p65;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public boolean supportsExtendedProtocol() {
        return true;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.REDMI_WATCH_6;
    }

    @Override
    public String getFirmwareVersion() {
        return "3622";
    }
}
