/*
 * Authentication result holding the token string, its lifetime in seconds, a message and a
 * validation flag.
 */
package com.obvatia.app.data;

/**
 * 认证令牌。
 */
public class MyToken {
	private String token;   // 令牌
	private long expires;   // 有效期(秒)
	private String msg;     // 提示信息
	private int validated;  // 认证结果,1成功

	public String getToken() {
		return token;
	}
	public long getExpires() {
		return expires;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getValidated() {
		return validated;
	}
	public void setValidated(int validated) {
		this.validated = validated;
	}
	/**
	 * True only when validated is exactly 1; zero, the default, or any other value counts as
	 * failed.
	 */
	public boolean isValidate() {
		return validated == 1;
	}
}
