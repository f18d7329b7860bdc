/*
 * Builds every doctor-side HTTP call as an RxHttp JSON POST and returns an IAwait whose result
 * type is fixed by a separate ResponseParser subclass for each endpoint, giving a User, Token,
 * Version, CityDetail, StudentAndFanCount or plain String. Most paths sit under /api/doctor, while
 * feedback, version lookup and city details use /api/feedback, /api/application and /api/city.
 * Some bodies are flat and others nest their fields under a doctor key, so moving a call from one
 * style to the other changes the JSON the server receives. The three confirm...VerifyCode calls
 * are the only ones returning Token, and getConfirmNewPhoneVerifyCode, signIn and resetPassword
 * each take a token string.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.BindOtherAuthType
import com.melbelia.inquiry.doctor.api.request.FeedBack
import com.melbelia.inquiry.doctor.api.request.RemoveBindingType
import com.melbelia.inquiry.doctor.api.request.UpdateBaseInfo
import com.melbelia.inquiry.doctor.api.response.CityDetail
import com.melbelia.inquiry.doctor.api.response.StudentAndFanCount
import com.melbelia.inquiry.doctor.api.response.Token
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.api.response.Version
import com.pelvatro.base.util.stringKeyMap
import com.pelvatro.base.value.filterValueNotNull
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 医生端 Api
 */
object DoctorApi {
  /**
   * 修改在线状态
   */
  fun setOnlineStatus(isOnline: Boolean): IAwait<String> {
    // The Boolean is added as a value, giving a body such as {"isOnline":true}.
    return RxHttp
      .postJson("/api/doctor/setOnlineStatus")
      .add("isOnline", isOnline)
      .toParser(SetOnlineStatusParser())
  }

  /**
   * 获取当前医生完善信息
   */
  fun getProfile(): IAwait<User> {
    return RxHttp
      .postJson("/api/doctor/getProfile")
      .toParser(GetProfileParser())
  }

  /**
   * 获取已绑定的其他认证信息
   */
  fun getOtherAuthInfo(): IAwait<User> {
    return RxHttp
      .postJson("/api/doctor/getOtherAuthInfo")
      .toParser(GetOtherAuthInfoParser())
  }

  /**
   * 绑定其他认证方式
   */
  fun bindOtherAuth(type: BindOtherAuthType, authInfo: String): IAwait<String> {
    // Only the enum's intValue is sent, as in {"type":1,"authInfo":"..."}. Renaming a constant
    // leaves the request unchanged, but changing its intValue does not.
    return RxHttp
      .postJson("/api/doctor/bindOtherAuth")
      .add("type", type.intValue)
      .add("authInfo", authInfo)
      .toParser(BindOtherAuthParser())
  }

  /**
   * 移除绑定
   */
  fun removeBinding(type: RemoveBindingType): IAwait<String> {
    // As in bindOtherAuth, only type.intValue is sent, and no authInfo goes with it.
    return RxHttp
      .postJson("/api/doctor/removeBinding")
      .add("type", type.intValue)
      .toParser(RemoveBindingParser())
  }

  /**
   * 获取当前医生余额和收入
   */
  fun getBalanceAndIncome(): IAwait<User> {
    return RxHttp
      .postJson("/api/doctor/getBalanceAndIncome")
      .toParser(GetBalanceAndIncomeParser())
  }

  /**
   *  更新个人信息
   */
  fun updateProfile(
    birthday: String? = null,
    gender: Int? = null,
    nation: String? = null,
    electronicSignature: String? = null,
    idCardNo: String? = null,
    skill: String? = null,
    honor: String? = null,
    name: String? = null,
    avatar: String? = null,
    jobStartYear: Int? = null,
    introduction: String? = null
  ): IAwait<String> {
    // Every argument defaults to null, so callers use named arguments such as updateProfile(name =
    // "x"). The map passes through filterValueNotNull and is then nested as {"doctor":{...}}.
    val params = mapOf(
      "birthday" to birthday,
      "gender" to gender,
      "nation" to nation,
      "electronicSignature" to electronicSignature,
      "idCardNo" to idCardNo,
      "skill" to skill,
      "honor" to honor,
      "name" to name,
      "avatar" to avatar,
      "jobStartYear" to jobStartYear,
      "introduction" to introduction
    ).filterValueNotNull
    return RxHttp
      .postJson("/api/doctor/updateProfile")
      .add("doctor", params)
      .toParser(UpdateProfileParser())
  }

  /**
   * This is a property getter, so each read of myInfo builds a new request and a new parser
   * instead of reusing one.
   */
  val myInfo: IAwait<User>
    get() = RxHttp
      .postJson("/api/doctor/getMyInfo")
      .toParser(GetMyInfoParser())

  /**
   * The credentials are nested, as in {"doctor":{"phone":...,"password":...}}, unlike the flat
   * bodies of the phone-change calls.
   */
  fun login(phone: String, password: String): IAwait<User> {
    return RxHttp
      .postJson("/api/doctor/login")
      .add("doctor", mapOf("phone" to phone, "password" to password))
      .toParser(LoginParser())
  }

  /**
   * The body has the same nested doctor shape as login, with verifyCode in place of password.
   */
  fun loginByVerifyCode(phone: String, verifyCode: String): IAwait<User> {
    return RxHttp
      .postJson("/api/doctor/loginByVerifyCode")
      .add("doctor", mapOf("phone" to phone, "verifyCode" to verifyCode))
      .toParser(LoginByVerifyCodeParser())
  }

  /**
   * The whole UpdateBaseInfo object is turned into a map by stringKeyMap and then nested under
   * doctor.
   */
  fun updateBaseInfo(updateBaseInfo: UpdateBaseInfo): IAwait<String> {
    return RxHttp
      .postJson("/api/doctor/updateBaseInfo")
      .add("doctor", updateBaseInfo.stringKeyMap)
      .toParser(UpdateBaseInfoParser())
  }

  fun sendLoginVerifyCode(phone: String): IAwait<String> {
    return RxHttp
      .postJson("/api/doctor/sendLoginVerifyCode")
      .add("doctor", mapOf("phone" to phone))
      .toParser(SendLoginVerifyCodeParser())
  }

  /**
   * 获取验证换绑手机号验证码
   */
  fun getConfirmOldPhoneVerifyCode(phone: String): IAwait<String> {
    // The body is flat, as in {"phone":...}. All four phone-change calls put their fields at the
    // top level, not under doctor.
    return RxHttp
      .postJson("/api/doctor/getConfirmOldPhoneVerifyCode")
      .add("phone", phone)
      .toParser(GetConfirmOldPhoneVerifyCodeParser())
  }

  /**
   * 验证换绑手机号码
   */
  fun confirmChangePhoneVerifyCode(phone: String, verifyCode: String): IAwait<Token> {
    return RxHttp
      .postJson("/api/doctor/confirmChangePhoneVerifyCode")
      .add("phone", phone)
      .add("verifyCode", verifyCode)
      .toParser(ConfirmChangePhoneVerifyCodeParser())
  }

  /**
   * 获取新手机号验证码
   */
  fun getConfirmNewPhoneVerifyCode(phone: String, token: String): IAwait<String> {
    // The token comes in as a String, whereas confirmChangePhoneVerifyCode returns a Token object,
    // so the two types differ.
    return RxHttp
      .postJson("/api/doctor/getConfirmNewPhoneVerifyCode")
      .add("phone", phone)
      .add("token", token)
      .toParser(GetConfirmNewPhoneVerifyCodeParser())
  }

  /**
   * 换绑手机号码
   */
  fun changePhone(newPhone: String, verifyCode: String): IAwait<String> {
    return RxHttp
      .postJson("/api/doctor/changePhone")
      .add("newPhone", newPhone)
      .add("verifyCode", verifyCode)
      .toParser(ChangePhoneParser())
  }

  /**
   * 发送注册验证码
   */
  fun sendSignInVerifyCode(phone: String): IAwait<String> {
    return RxHttp
      .postJson("/api/doctor/sendSignInVerifyCode")
      .add("doctor", mapOf("phone" to phone))
      .toParser(SendSignInVerifyCodeParser())
  }

  /**
   * 验证注册验证码
   */
  fun confirmSignInVerifyCode(phone: String, verifyCode: String): IAwait<Token> {
    return RxHttp
      .postJson("/api/doctor/confirmSignInVerifyCode")
      .add("doctor", mapOf("phone" to phone, "verifyCode" to verifyCode))
      .toParser(ConfirmSignInVerifyCodeParser())
  }

  /**
   * 注册
   */
  fun signIn(phone: String, password: String, token: String): IAwait<User> {
    // The token string is nested under doctor together with phone and password. In this sign-up
    // group, confirmSignInVerifyCode is the call that returns a Token.
    return RxHttp
      .postJson("/api/doctor/signIn")
      .add("doctor", mapOf("phone" to phone, "password" to password, "token" to token))
      .toParser(SignInParser())
  }

  /**
   * 发送重置密码验证码
   */
  fun sendResetPwVerifyCode(phone: String): IAwait<String> {
    return RxHttp
      .postJson("/api/doctor/sendResetPwVerifyCode")
      .add("doctor", mapOf("phone" to phone))
      .toParser(SendResetPwVerifyCodeParser())
  }

  /**
   * 验证重置密码验证码
   */
  fun confirmResetPwVerifyCode(phone: String, verifyCode: String): IAwait<Token> {
    return RxHttp
      .postJson("/api/doctor/confirmResetPwVerifyCode")
      .add("doctor", mapOf("phone" to phone, "verifyCode" to verifyCode))
      .toParser(ConfirmResetPwVerifyCodeParser())
  }

  /**
   * 重置密码
   */
  fun resetPassword(password: String, phone: String, token: String): IAwait<String> {
    // The parameters are ordered password, phone, token, unlike signIn's phone, password, token.
    // Positional calls copied between the two would therefore swap fields.
    return RxHttp
      .postJson("/api/doctor/resetPassword")
      .add("doctor", mapOf("password" to password, "phone" to phone, "token" to token))
      .toParser(ResetPasswordParser())
  }

  /**
   * The posted path is getPatientAndStudentCount, which is worded differently from this method's
   * name.
   */
  fun getMyStudentAndFansCount(): IAwait<StudentAndFanCount> {
    return RxHttp
      .postJson("/api/doctor/getPatientAndStudentCount")
      .toParser(GetMyStudentAndFansCountParser())
  }

  fun feedBack(feedback: FeedBack): IAwait<String> {
    // The FeedBack object is added whole under the feedback key rather than spread over the top
    // level.
    return RxHttp
      .postJson("/api/feedback/feedback")
      .add("feedback", feedback)
      .toParser(FeedBackParser())
  }

  /**
   * 检查最新版本
   */
  fun findLatest(platform: String): IAwait<Version> {
    // This call lives under /api/application rather than /api/doctor, and platform is sent exactly
    // as given.
    return RxHttp
      .postJson("/api/application/findLatest")
      .add("platform", platform)
      .toParser(FindLatestParser())
  }

  /**
   * 发起通话
   */
  fun sendCall(
    type: Int, userId: Long, doctorId: Long, callType: Int
  ): IAwait<String> {
    // All four values go flat at the top level. userId and doctorId are Long, while type and
    // callType are Int.
    return RxHttp
      .postJson("/api/doctor/sendCall")
      .add("type", type)
      .add("userId", userId)
      .add("doctorId", doctorId)
      .add("callType", callType)
      .toParser(SendCallParser())
  }

  /**
   * 获取地区详情
   */
  fun getCityDetail(name: String): IAwait<CityDetail> {
    return RxHttp
      .postJson("/api/city/getCityDetail")
      .add("name", name)
      .toParser(GetCityDetailParser())
  }

  /**
   * 设置当前城市
   */
  fun setCity(id: Long): IAwait<String> {
    // This call takes a numeric id, whereas getCityDetail looks a city up by name.
    return RxHttp
      .postJson("/api/doctor/setCity")
      .add("id", id)
      .toParser(SetCityParser())
  }
}
