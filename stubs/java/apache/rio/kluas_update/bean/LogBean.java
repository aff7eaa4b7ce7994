// Replacement for apache.rio.kluas_update (update library): the answer envelope of the
// daily-active upload ({"code":200,"msg":..,"data":..}).
package apache.rio.kluas_update.bean;

public class LogBean<T> {
    public static final int SUCCESS_CODE = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }
}
