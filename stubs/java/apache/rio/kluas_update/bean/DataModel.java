// Replacement for apache.rio.kluas_update (update library): the answer envelope of the update
// service ({"code":200,"msg":..,"data":..}).
package apache.rio.kluas_update.bean;

public class DataModel<T> {
    public static final int SUCCESS_CODE = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public T getData() {
        return data;
    }
}
