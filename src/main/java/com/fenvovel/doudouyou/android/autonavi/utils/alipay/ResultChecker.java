/*
 * Checks a payment result string by pulling out its result field, stripping one character from
 * each end, and RSA-verifying the part before the sign_type parameter against the sign value. It
 * uses a fixed base64 public key. The resultText given to the constructor is parsed on each call
 * to checkSignature.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.alipay;

import org.json.JSONObject;

public class ResultChecker
{
  String resultText;

  public ResultChecker(String resultText)
  {
    this.resultText = resultText;
  }

  /**
   * Returns 0 on a parse error, 1 when the result does not carry an RSA signature that verifies, 2 otherwise.
   */
  public int checkSignature()
  {
    int status = 1;
    try
    {
      String result = BaseHelper.toJsonObject(this.resultText, ";").getString("result");
      // Drops the first and last characters of the result value; a value shorter than two
      // characters makes substring throw, which yields 0.
      String content = result.substring(1, -1 + result.length());
      // Only the text before "&sign_type=" is what was signed; if that marker is absent, indexOf
      // gives -1 and substring throws, so the result is 0.
      String signedContent = content.substring(0, content.indexOf("&sign_type="));
      JSONObject contentJson = BaseHelper.toJsonObject(content, "&");
      // Quotes are stripped so that signType compares equal to RSA and sign is the bare signature.
      String signType = contentJson.getString("sign_type").replace("\"", "");
      String sign = contentJson.getString("sign").replace("\"", "");
      boolean isRsa = signType.equalsIgnoreCase("RSA");
      // A non-RSA sign type is rejected without calling verify.
      if (!isRsa || !Rsa.verify(signedContent, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCKwD8yffDISqBGaMEVnqr42Mks8wE0IwmPKnJWnpgaMTtxRM9VfAgfCb0vgDChNa0+3Rr8H/2nO295EjtXnJSOCTpy2bPEm2B+H7yIkbX8SLxUENlIX5gdLgFnrJLqvLs26a/LbxNzJxasarVPv5krIeCFiFQuawmpjs3FbsgvOQIDAQAB"))
      {
        return status;
      }
      status = 2;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      status = 0;
    }
    return status;
  }
}
