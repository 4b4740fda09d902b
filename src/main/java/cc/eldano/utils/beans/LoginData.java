package cc.eldano.utils.beans;

/** 登录结果，token 为 AES 加密后的 Base64 文本 */
public class LoginData extends BaseBean {

    private String token;

    public String getToken() {
        return token;
    }
}
