// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

/** Outcome of a Kakao call: code 200 on success, or an error code with a message. */
public class KGResult<T> {
    private final int resultCode;
    private final String resultMessage;
    private final T resultData;

    KGResult(int resultCode, String resultMessage, T resultData) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.resultData = resultData;
    }

    static <T> KGResult<T> success(T data) {
        return new KGResult<>(KGError.SUCCESS, "", data);
    }

    static <T> KGResult<T> error(int code, String message) {
        return new KGResult<>(code, message, null);
    }

    public boolean isSuccess() { return resultCode == KGError.SUCCESS; }
    public int getResultCode() { return resultCode; }
    public String getResultMessage() { return resultMessage; }
    public T getResultData() { return resultData; }
}
