/*
 * Generic result of a service call: a success flag, the typed payload, and a message and code that
 * describe a failure.
 */
package com.obvatia.app.data;

/**
 * 服务调用结果：成功标志、数据、错误信息和错误码。
 */
public class RestData<T> {
	private boolean ok;  // 是否成功
	private T data;      // 返回数据
	private String msg;  // 错误信息
	private int code;    // 错误码，-2为网络或解析错误

	public boolean isOk() {
		return ok;
	}
	public void setOk(boolean ok) {
		this.ok = ok;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// Leaves out data, so printing a result does not dump the payload.
		return "RestData [ok=" + ok + ", code=" + code + ", msg=" + msg + "]";
	}
}
