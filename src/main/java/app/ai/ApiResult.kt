package app.ai

/**
 * Outcome of an [ApiClient] call: the parsed value, or the [DeviceListException] the call ended
 * with. Sealed, so a `when` over both variants needs no else branch.
 */
sealed class ApiResult<out T> {
    class ValueResult<out T>(@JvmField val value: T) : ApiResult<T>()

    class ErrorResult(@JvmField val error: DeviceListException) : ApiResult<Nothing>()
}

/** Top-level names for the two variants, as imported by DictSync and the settings tasks. */
typealias ValueResult<T> = ApiResult.ValueResult<T>
typealias ErrorResult = ApiResult.ErrorResult
