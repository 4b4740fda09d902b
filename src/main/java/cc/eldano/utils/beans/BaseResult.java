/*
 * Gson fills these fields by reflection; an absent code stays 0, which getData treats as failure.
 */
package cc.eldano.utils.beans;

/**
 * 服务器统一返回：{"code":1000,"msg":…,"data":…}，code 为 1000 表示成功。
 */
public class BaseResult<T> extends BaseBean {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
