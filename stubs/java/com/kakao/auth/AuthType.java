// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): how the session is opened.
package com.kakao.auth;

/**
 * Only KAKAO_TALK here; the SDK has more ways to open a session.
 */
public enum AuthType {
	KAKAO_TALK
}
