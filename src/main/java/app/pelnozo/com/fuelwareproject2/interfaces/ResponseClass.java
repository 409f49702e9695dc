/*
 * Gson fills both fields from the reply; success is read directly, and data only through getData.
 */
package app.pelnozo.com.fuelwareproject2.interfaces;

/**
 * The common response envelope {"success": ..., "data": ...}. Used raw, data is whatever Gson
 * makes of the JSON (a map for an object).
 */
public class ResponseClass<T> {
    public boolean success;
    private T data;

    public T getData() {
        return data;
    }
}
