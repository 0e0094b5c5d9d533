package com.velrario.plugin.linggan.i;

/**
 * 服务器应答结果
 * <p>
 * result is the server's "r": 1 means done, 0 means refused. {@link #FAILED} means no usable
 * answer came back (network error, HTTP error or bad JSON).
 */
public class Result {

    public static final int FAILED = -1;

    private final int result;

    public Result(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
