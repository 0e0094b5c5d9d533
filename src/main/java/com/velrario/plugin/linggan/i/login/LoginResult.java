package com.velrario.plugin.linggan.i.login;

import com.velrario.plugin.linggan.i.Result;

/**
 * 匿名登录结果
 * <p>
 * getData() is never null; its user id is only meaningful when getResult() is 1.
 */
public class LoginResult extends Result {

    private final Data data;

    public LoginResult(int result, int userId) {
        super(result);
        this.data = new Data(userId);
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private final int userId;

        Data(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }
    }
}
