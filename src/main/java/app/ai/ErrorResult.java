package app.ai;

/**
 * ApiResult variant that carries the DeviceListException a call ended with.
 */
public final class ErrorResult extends ApiResult {
    public final DeviceListException error;

    public ErrorResult(DeviceListException apiError) {
        error = apiError;
    }
}
