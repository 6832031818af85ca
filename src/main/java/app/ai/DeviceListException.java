package app.ai;

import java.util.List;

/**
 * Error carrying a code and a device list; getMessage returns the same message passed to the
 * superclass.
 */
public final class DeviceListException extends Exception {
    public final String code;
    public final List devices;
    public final String message;

    public DeviceListException(String code, String message, List list) {
        super(message);
        r.f_2.e(code, "code");
        r.f_2.e(message, "message");
        r.f_2.e(list, "devices");
        this.code = code;
        this.message = message;
        this.devices = list;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
