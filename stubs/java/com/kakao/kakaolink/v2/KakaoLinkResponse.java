// Stand-in for the Kakao SDK (sign-in and share are not rebuilt here): a sent KakaoLink.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
