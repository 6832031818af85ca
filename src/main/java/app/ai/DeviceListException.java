/*
 * An exception that carries an error code, a message and a list of ChatSettings entries. The
 * two-argument constructor fills in an empty list, and getMessage returns the stored message.
 */
package app.ai;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceListException extends Exception {
    public final String code;
    public final List<ChatSettings> devices;
    public final String message;

    /**
     * Kotlin's parameter check throws before any field is stored if the code, the message or the
     * list is null.
     */
    public DeviceListException(String code, String message, List list) {
        super(message);
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(list, "devices");
        this.code = code;
        this.message = message;
        this.devices = list;
    }

    /** For errors that carry no device list: devices is empty. */
    public DeviceListException(String code, String message) {
        this(code, message, kotlin.collections.CollectionsKt.emptyList());
    }

    /**
     * Returns the field, which holds the same text that was passed to the superclass.
     */
    @Override
    public final String getMessage() {
        return this.message;
    }
}
