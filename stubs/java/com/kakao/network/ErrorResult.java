// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): what went wrong.
package com.kakao.network;

public class ErrorResult {
	private final String message;

	public ErrorResult(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ErrorResult{" + message + "}";
	}
}
