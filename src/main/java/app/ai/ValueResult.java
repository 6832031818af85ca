package app.ai;

/**
 * ApiResult variant carrying a plain value typed as Object; readers cast it themselves.
 */
public final class ValueResult extends ApiResult {
    public final Object value;

    public ValueResult(Object obj) {
        value = obj;
    }
}
