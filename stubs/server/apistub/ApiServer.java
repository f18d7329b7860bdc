package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform's API server (the doctor app's back end, which can't be had here).
 * Every call is a JSON POST answered with the envelope {code, message, data} (code 200 = success;
 * paged lists put the page's array in data and the count in "total"). One in-memory store of named
 * collections of JSON records, loaded from a seed file, and one table from path to a generic
 * operation (page/list/get/add/update/remove/set...). Records carrying "doctorId" belong to that
 * doctor and are seen by no other. Account calls check phones, SMS codes (printed to the log) and
 * passwords for real; signed-in calls carry the token in the Access-Token header (else 407).
 * Files: /api/file/getUploadToken, multipart POST /upload (token, key, file), GET /files/KEY.
 * The live cloud: POST /pushStopped {pushUrl} (from the live pusher stand-in) ends what was pushed there.
 */
public final class ApiServer {

    enum K { PAGE, LIST, GET, ONE, ADD, PUT, UPDATE, SET, REMOVE, CLEAR, SORT, COPY, EXPLODE, BAG, COUNT, ME, MEUP, TOKEN, ACC }

    /** key: filter tokens (PAGE/LIST/ONE/BAG), id param "p" or "p>field" (GET/SET/REMOVE/COPY/EXPLODE),
     *  wrapping key of the posted object ("" = whole body; UPDATE/ADD/PUT/MEUP), action name (ACC).
     *  spec: field assignments applied to the record (see apply()), or defaults for ONE (with "!found",
     *  also applied to a copy of the record found). */
    record Op(K k, String coll, String key, String spec, boolean open) {}

    static final Map<String, Op> OPS = new HashMap<>();

    /** collection -> assignments applied to its records whose pushUrl stopped */
    static final Map<String, String> PUSH_STOPPED = new HashMap<>();

    /** goods by sortType (1 as listed, 2 sales, 3 price), ascending when orderType is 1 */
    static final String GOODS_SORT = "@sort:sortType/orderType 2=saleCount 3=minPrice";

    static void op(String path, K k, String coll, String key, String spec) { OPS.put(path, new Op(k, coll, key, spec, false)); }

    static void pub(String path, K k, String coll, String key, String spec) { OPS.put(path, new Op(k, coll, key, spec, true)); }

    static {
        // accounts (ACC: checks done in account())
        String d = "/api/doctor/";
        for (String a : new String[]{"sendSignInVerifyCode", "confirmSignInVerifyCode", "signIn", "sendLoginVerifyCode",
                "loginByVerifyCode", "login", "sendResetPwVerifyCode", "confirmResetPwVerifyCode", "resetPassword"})
            pub(d + a, K.ACC, "doctor", a, "");
        for (String a : new String[]{"getConfirmOldPhoneVerifyCode", "confirmChangePhoneVerifyCode",
                "getConfirmNewPhoneVerifyCode", "changePhone", "bindOtherAuth", "removeBinding"})
            op(d + a, K.ACC, "doctor", a, "");
        op("/api/withdrawOrder/apply", K.ACC, "withdrawOrder", "withdraw", "");
        op("/api/file/getUploadToken", K.TOKEN, "", "", "");
        // the signed-in doctor
        for (String a : new String[]{"getProfile", "getOtherAuthInfo", "getBalanceAndIncome", "getMyInfo", "getMyMonthData"})
            op(d + a, K.ME, "doctor", "", "");
        op(d + "setOnlineStatus", K.MEUP, "doctor", "-", "isOnline<isOnline");
        op(d + "updateProfile", K.MEUP, "doctor", "doctor", "");
        op(d + "updateBaseInfo", K.MEUP, "doctor", "doctor", "isCompleteInfo=true");
        op(d + "setCity", K.MEUP, "doctor", "-", "cityId<id area<id@city.name");
        op(d + "getPatientAndStudentCount", K.COUNT, "", "", "studentCount=appUser:isStudent=true fansCount=appUser:isFan=true");
        op(d + "sendCall", K.ADD, "call", "", "");
        op("/api/feedback/feedback", K.ADD, "feedback", "feedback", "");
        pub("/api/application/findLatest", K.ONE, "version", "platform", "");
        pub("/api/city/getCityDetail", K.GET, "city", "name>name", "");
        // certification of the doctor, practitioner, pharmacist (status 0 none, 1 pending, 2 passed, 3 refused)
        // the chosen types and departments come as ids; each is stored with its name
        op(d + "submitCertification", K.PUT, "certification", "doctorCertification", "status=1 auditStatus=1 applyTime=@now"
                + " certificationTypeList[].name<id@certificationType.name clinicalDepartmentList[].name<id@clinicalDepartment.name");
        op("/api/doctorCertification/getCertificationInfo", K.ONE, "certification", "@own", "status=0 auditStatus=0");
        op("/api/doctorPractitionerAuth/submitCertification", K.PUT, "practitionerAuth", "doctorPractitionerAuth", "status=1 auditStatus=1 applyTime=@now"
                + " practitionerTypeList[].name<id@practitionerType.name");
        op("/api/doctorPractitionerAuth/getPractitionerAuthInfo", K.ONE, "practitionerAuth", "@own", "status=0 auditStatus=0");
        op("/api/prescriptionPharmacistAudit/auditPharmacist", K.PUT, "pharmacistAudit", "auditInfo", "status=1 auditStatus=1 applyTime=@now");
        op("/api/prescriptionPharmacistAudit/getAuditStatus", K.ONE, "pharmacistAudit", "@own", "status=0 auditStatus=0");
        pub("/api/certificationType/getDoctorCertificationType", K.LIST, "certificationType", "", "");
        pub("/api/clinicalDepartment/getDoctorClinicalDepartment", K.LIST, "clinicalDepartment", "", "");
        pub("/api/practitionerType/getAppList", K.LIST, "practitionerType", "", "");
        // patients, students, fans
        op("/api/appUser/getPatientList", K.PAGE, "appUser", "isPatient=true", "");
        op("/api/appUser/getStudentList", K.PAGE, "appUser", "isStudent=true name~", "");
        op("/api/appUser/getFansList", K.PAGE, "appUser", "isFan=true name~", "");
        op("/api/appUser/getByTxId", K.GET, "appUser", "txId>txId", "");
        op("/api/doctorCourseOrder/getStudentCourseList", K.PAGE, "studentCourse", "appUserId", "");
        // clinics: own clinics (auth), platform clinics, bindings (auditStatus 1 pending, 2 passed)
        String c = "/api/clinics/";
        op(c + "getMyClinics", K.LIST, "clinics", "@own", "");
        op(c + "getMyClinicsList", K.LIST, "clinics", "@own", "@with:clinicBind:clinics.id @own auditStatus=2");
        op(c + "getDoctorClinicsList", K.PAGE, "clinics", "clinics.name~name clinics.city.id>city.id", "");
        op(c + "getClinicsDetail", K.GET, "clinics", "clinicsId", "");
        op(c + "authClinics", K.PUT, "clinics", "clinics", "~id auditStatus=1 applyTime=@now");
        op(c + "updateClinics", K.UPDATE, "clinics", "clinics", "auditStatus=1 applyTime=@now");
        op(c + "getRecentestAuthRecord", K.ONE, "clinics", "@own", "status=0 auditStatus=0");
        op(c + "submitBinding", K.COPY, "clinicBind", "id", "@clinics auditStatus=1 applyTime=@now");
        op(c + "relieveBinding", K.REMOVE, "clinicBind", "id", "");
        op(c + "getMyBindClinics", K.LIST, "clinicBind", "@own auditStatus=2", "");
        op(c + "getBindingRecord", K.PAGE, "clinicBind", "@own", "");
        // consultation orders (status 2 new, 3 ongoing (isBegin), 4 to evaluate; listStatus = the app's list tab)
        String o = "/api/consultOrder/";
        op(o + "getUnderWayOrderList", K.PAGE, "consultOrder", "type>consultType status=3", "");
        op(o + "getDoctorConsultList", K.PAGE, "consultOrder", "status>listStatus type>consultType", "");
        op(o + "getDoctorConsultDetail", K.GET, "consultOrder", "id", "");
        op(o + "acceptOrder", K.SET, "consultOrder", "orderId", "status:2>3 isBegin=false listStatus=2 acceptTime=@now");
        op(o + "begin", K.SET, "consultOrder", "id", "isBegin=true listStatus=3 beginTime=@now replyTime=@now");
        op(o + "finishConsultOrder", K.UPDATE, "consultOrder", "consultOrder", "status=4 listStatus=4 finishTime=@now goodsList[].goodsSku<goodsSku.id@sku");
        op(o + "getRemainSeconds", K.SET, "consultOrder", "id", "remainSeconds<remainSeconds !rec");
        op("/api/coupon/getShareCoupon", K.ONE, "coupon", "", "");
        op("/api/consultComment/getDoctorCommentList", K.PAGE, "consultComment", "@own", "");
        // consultation services (status 1 review, 2 open, 4 paused, 5 not applied; one per type)
        op("/api/doctorConsultation/openService", K.PUT, "service", "doctorConsultation", "~type status=2 isPause=false");
        op("/api/doctorConsultation/updateService", K.UPDATE, "service", "doctorConsultation", "status=4/2?isPause");
        op("/api/doctorConsultation/getDoctorServiceList", K.LIST, "service", "@own", "");
        op("/api/doctorConsultation/getOpenInfo", K.ONE, "service", "@own type", "");
        op("/api/doctorConsultSetting/get", K.GET, "consultSetting", "id", "");
        // courses and lives (course status 1 in review, 2 refused, 3 passed)
        pub("/api/doctorCourseCategory/getList", K.LIST, "courseCategory", "", "");
        op("/api/doctorCourse/applyAudit", K.ADD, "course", "doctorCourse", "status=1 applyTime=@now category<doctorCourse.category.id@courseCategory +courseItem<itemList");
        op("/api/doctorCourse/getDoctorList", K.PAGE, "course", "@own status", "");
        op("/api/doctorCourse/getAuditDetail", K.GET, "course", "id", "");
        op("/api/doctorCourse/getDetailForDoctor", K.GET, "course", "id", "@course");
        op("/api/doctorCourse/cancelAudit", K.REMOVE, "course", "id", "");
        op("/api/doctorCourseItem/getCourseItemList", K.PAGE, "courseItem", "courseId", "");
        op("/api/doctorCourseItem/openLive", K.SET, "courseItem", "itemId", "isLiving=true liveStatus=2 liveNo<itemId pushUrl=rtmp://127.0.0.1/live/$liveNo"
                + " groupId=live_$liveNo doctor.name<@me.name doctor.avatar<@me.avatar !rec");
        op("/api/doctorLive/openLive", K.ADD, "live", "", "isLiving=true liveDate=@now startTime=@now liveNo=@sn pushUrl=rtmp://127.0.0.1/live/$liveNo"
                + " groupId=live_$liveNo doctor.name<@me.name doctor.avatar<@me.avatar !rec");
        op("/api/doctorLive/getCurrentLive", K.ONE, "live", "@own isLiving=true", "isLiving=false liveNo=@sn");
        op("/api/doctorLive/getOpenLiveInfo", K.ONE, "live", "@own isLiving=true", "isLiving=false liveNo=@sn");
        op("/api/doctorLive/getLiveHistory", K.PAGE, "live", "@own isLiving=false", "");
        // the live cloud's notice that a push address stopped (POST /pushStopped {pushUrl}): the live or lesson pushed there ends
        PUSH_STOPPED.put("live", "isLiving=false endTime=@now");
        PUSH_STOPPED.put("courseItem", "isLiving=false liveStatus=3");
        // pocket (药袋), quick prescriptions, quick replies
        String p = "/api/doctorPocket/";
        op(p + "addGoods", K.ADD, "pocket", "", "goodsSku<goodsSkuId@sku shopType<goodsSkuId@sku.shopType");
        op(p + "getPocketList", K.BAG, "pocket", "@own shopType", "doctorPocketList");
        op(p + "updatePocket", K.UPDATE, "pocket", "pocket", "goodsSku<pocket.goodsSku.id@sku !rec");
        op(p + "remove", K.REMOVE, "pocket", "id", "");
        op(p + "clear", K.CLEAR, "pocket", "", "");
        String q = "/api/quickMedicineList/";
        op(q + "getQuickMedicineList", K.PAGE, "quickMedicine", "@own type", "");
        op(q + "getQuickMedicineItem", K.GET, "quickMedicine", "id", "");
        op(q + "add", K.ADD, "quickMedicine", "quickMedicineList", "quickMedicineItems[].goodsSku<goodsSku.id@sku");
        op(q + "update", K.UPDATE, "quickMedicine", "quickMedicineList", "quickMedicineItems[].goodsSku<goodsSku.id@sku");
        op(q + "del", K.REMOVE, "quickMedicine", "ids", "");
        op(q + "changeSort", K.SORT, "quickMedicine", "id", "");
        op(q + "transToPocket", K.EXPLODE, "quickMedicine", "id", "pocket:quickMedicineItems goodsSkuId<goodsSku.id shopType<type");
        String r = "/api/quickResponse/";
        op(r + "getQuickResList", K.PAGE, "quickResponse", "@own type", "");
        op(r + "get", K.GET, "quickResponse", "id", "");
        op(r + "add", K.ADD, "quickResponse", "quickResponse", "");
        op(r + "update", K.UPDATE, "quickResponse", "quickResponse", "");
        op(r + "del", K.REMOVE, "quickResponse", "ids", "");
        op(r + "changeSort", K.SORT, "quickResponse", "id", "");
        // free clinic (status 1 to reply, 2 replied, 3 done)
        op("/api/freeConsultation/getList", K.PAGE, "freeConsultation", "status", "");
        op("/api/freeConsultation/getDetail", K.GET, "freeConsultation", "id", "");
        op("/api/freeConsultation/getOneOfDoctorList", K.GET, "freeConsultation", "id", "");
        op("/api/freeConsultation/reply", K.UPDATE, "freeConsultation", "freeConsultation", "status=2 replyTime=@now goodsList[].goodsSku<goodsSku.id@sku");
        // goods, categories, comments (manageComment status 2 = show, 1 = hide)
        op("/api/goods/getGoodsList", K.PAGE, "goods", "categoryId shopType name~ clinicsId=|0 minPrice>=minPrice maxPrice<=minPrice", GOODS_SORT);
        op("/api/goods/getClinicsGoodsList", K.PAGE, "goods", "categoryId name~ clinicsId clinicsId!= minPrice>=minPrice maxPrice<=minPrice", GOODS_SORT);
        op("/api/goods/getGoodsDetail", K.GET, "goods", "goodsId", "");
        op("/api/goods/getGoodsSku", K.GET, "goods", "goodsId", "");
        op("/api/goodsCategory/getCategoryList", K.LIST, "goodsCategory", "type level=1", "");
        op("/api/goodsCategory/getChildrenList", K.LIST, "goodsCategory", "parentId", "@nest:children<parentId");
        op("/api/goodsComment/getDoctorCommentList", K.PAGE, "goodsComment", "@own", "");
        op("/api/goodsComment/getOrderComment", K.LIST, "goodsComment", "orderId", "");
        op("/api/goodsComment/getCommentList", K.PAGE, "goodsComment", "goodsId>goods.id", "");
        op("/api/goodsComment/manageComment", K.SET, "goodsComment", "commentId", "status<status isEnabled<status=2");
        // prescriptions and shop orders (shop status 0 not bought, 1 to pay, 2 to ship, 3 shipped, 4 to evaluate, 5 done, 6 cancelled)
        String n = "/api/normalPrescription/";
        op(n + "pushPrescription", K.ADD, "shopOrder", "normalPrescription", "status=0 orderSn=@sn appUser<normalPrescription.appUser.id@appUser"
                + " shopType<normalPrescription.goodsList.0.goodsSku.id@sku.shopType clinics<normalPrescription.goodsList.0.goodsSku.id@sku.clinics"
                + " consultType=5 goodsList[].goodsSku<goodsSku.id@sku");
        // the lists' rows are the prescriptions, each with its shop order nested (see prescriptionRow)
        op(n + "getListOfPlatform", K.PAGE, "shopOrder", "shopType consultType clinics.id=", "@prescription");
        op(n + "getListOfClinics", K.PAGE, "shopOrder", "consultType orderStatus>status clinics.id!=", "@prescription");
        op(n + "deliverClinicsPrescription", K.SET, "shopOrder", "prescriptionId>normalPrescription.id",
                "status=3 expressNo<expressNo logisticsCompanyId<logisticsCompanyId deliveryCompany<logisticsCompanyId@logisticsCompany.name deliveryTime=@now");
        op("/api/shopOrder/getClinicsShopOrderDetail", K.GET, "shopOrder", "id", "");
        op("/api/shopOrder/getOrderStatus", K.GET, "shopOrder", "id", "");
        op("/api/shopOrder/getLogisticsInfo", K.GET, "shopOrder", "id", "");
        pub("/api/logisticsCompany/getCompanyList", K.LIST, "logisticsCompany", "enabled=true", "");
        pub("/api/logisticsCompany/search", K.LIST, "logisticsCompany", "enabled=true", "");
        // after-sale (type 1 refund only, 2 return and refund; status 1 review, 2 refused, 3 to return, 4 returned, 5 passed;
        // listStatus = the app's tab, the same codes)
        String s = "/api/shopOrderAfterSale/";
        op(s + "getDoctorAfterSaleList", K.PAGE, "afterSale", "status>listStatus", "");
        op(s + "getDoctorAfterSaleDetail", K.GET, "afterSale", "id", "");
        op(s + "getLogisticsRecord", K.GET, "afterSale", "id", "");
        op(s + "refuseAfterSale", K.SET, "afterSale", "id", "status:1>2,4>2 listStatus:1>2,4>2 refuseReason<refuseReason auditTime=@now");
        op(s + "passAfterSale", K.SET, "afterSale", "id", "status:1>5,4>5 listStatus:1>5,4>5 auditTime=@now");
        op(s + "passAudit", K.SET, "afterSale", "id", "{type=1}status:1>5 {type=1}listStatus:1>5 {type=2}status:1>3,3>4 {type=2}listStatus:1>3,3>4 auditTime=@now");
        // prescription drug reviews (status 2 pending, 3 passed, 4 refused)
        op("/api/prescriptionDrugReview/getDoctorReviewList", K.PAGE, "review", "status", "");
        op("/api/prescriptionDrugReview/getDoctorReviewDetail", K.GET, "review", "id", "");
        op("/api/prescriptionDrugReview/doctorManageReview", K.SET, "review", "id", "status<status status:1>3,2>4 refuseReason<refuseReason updateTime=@now");
        // wallet, work time, messages, articles, parameters
        op("/api/doctorWalletLog/getWalletLog", K.PAGE, "walletLog", "@own type flowType start>=createTime end<=createTime", "");
        op("/api/withdrawOrder/getWithdrawInfo", K.ONE, "withdrawInfo", "@own", "");
        op("/api/doctorWorkTime/getWorkTime", K.ONE, "workTime", "@own doctorWorkTime.date>date doctorWorkTime.clockTime>clockTime",
                "date<doctorWorkTime.date clockTime<doctorWorkTime.clockTime remainNum=0 maxUserNum=0");
        op("/api/doctorWorkTime/saveDoctorWorkTime", K.PUT, "workTime", "timeList", "~date ~clockTime");
        // the day's 19 hours, 06:00 to 24:00 (clockTime 6..24), each as saved or with no patients
        op("/api/doctorWorkTime/getWorkTimeListOfDate", K.LIST, "workTime", "@own date", "@each:clockTime=6..24 date<date remainNum=0 maxUserNum=0");
        op("/api/systemMessage/getMessageList", K.PAGE, "systemMessage", "", "");
        op("/api/systemMessage/getDetail", K.SET, "systemMessage", "id", "isRead=true !rec");
        op("/api/systemMessage/getRecentMessage", K.ONE, "systemMessage", "", "unReadCount=#systemMessage:isRead=false| !found");
        op("/api/systemMessage/getUnReadCount", K.COUNT, "", "", "-=systemMessage:isRead=false|");
        op("/api/systemParam/getCanReConsult", K.ONE, "systemParam", "", "");
        op("/api/systemParam/getAliPayQuerySign", K.ONE, "systemParam", "", "");
        pub("/api/helpCenterArticle/helpCenterList", K.PAGE, "helpArticle", "", "");
        pub("/api/helpCenterArticle/getDetail", K.GET, "helpArticle", "id", "");
        pub("/api/aboutUsArticle/getDetail", K.ONE, "aboutUs", "", "");
    }

    // ---------------------------------------------------------------- state

    static HttpServer server;
    static String base;
    static final Map<String, List<JsonObject>> db = new HashMap<>();
    static JsonObject perDoctor = new JsonObject();
    static final Map<String, String> tokens = new HashMap<>();   // access token -> doctor id
    static final Map<String, String> codes = new HashMap<>();    // "purpose:phone" -> SMS code or pass token
    static final Set<String> uploadTokens = new HashSet<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static long nextId = 1000;
    static final SecureRandom rnd = new SecureRandom();
    static final Gson gson = new GsonBuilder().serializeNulls().create();

    /** Starts on 127.0.0.1 at a free port with the records of seedFile; returns the base URL. */
    public static String start(String seedFile) throws IOException {
        stop();
        synchronized (ApiServer.class) { return serve(seedFile); }
    }

    private static String serve(String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("perDoctor")) { perDoctor = e.getValue().getAsJsonObject(); continue; }
            List<JsonObject> list = coll(e.getKey());
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                list.add(r.getAsJsonObject());
                try { nextId = Math.max(nextId, Long.parseLong(str(r.getAsJsonObject().get("id"))) + 1); } catch (NumberFormatException ignored) { }
            }
        }
        for (JsonObject doc : coll("doctor")) giveTemplates(doc);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("qiniu.upload.url", base + "/upload"); // where the Qiniu stand-in posts files
        System.setProperty("txlive.stopped.url", base + "/pushStopped"); // where the live pusher stand-in reports a stopped push
        System.out.println("[apistub] serving " + base + " from " + seedFile);
        return base;
    }

    /** Stops serving, then forgets the store. The server is stopped outside the lock: stopping waits for the
     *  request being handled, which may be waiting for the lock. */
    public static void stop() {
        HttpServer s;
        synchronized (ApiServer.class) { s = server; server = null; }
        if (s != null) s.stop(0);
        synchronized (ApiServer.class) {
            db.clear(); tokens.clear(); codes.clear(); uploadTokens.clear(); files.clear();
            perDoctor = new JsonObject();
            nextId = 1000;
        }
    }

    /** For trying by hand: java apistub.ApiServer stubs/server/seed.json */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/server/seed.json");
    }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static Fail fail(String msg) { return new Fail(500, msg); }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                byte[] f;
                synchronized (ApiServer.class) { f = files.get(path.substring(7)); }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, String.valueOf(URLConnection.guessContentTypeFromName(path)), f);
                return;
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.equals("/upload")) { upload(ex, in); return; }
            if (path.equals("/pushStopped")) { pushStopped(ex, in); return; }
            JsonObject env = new JsonObject();
            JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Op op = OPS.get(path);
            try {
                if (op == null) throw new Fail(404, "接口不存在：" + path);
                Object data;
                synchronized (ApiServer.class) {
                    JsonObject me = byId(coll("doctor"), tokens.get(ex.getRequestHeaders().getFirst("Access-Token")));
                    if (me == null && !op.open) throw new Fail(407, "请先登录！");
                    data = run(op, body, me, env);
                }
                env.addProperty("code", 200);
                if (!env.has("message")) env.addProperty("message", "操作成功");
                env.add("data", data == null ? JsonNull.INSTANCE : (JsonElement) data);
            } catch (Fail f) {
                env = new JsonObject();
                env.addProperty("code", f.code);
                env.addProperty("message", f.getMessage());
                env.add("data", JsonNull.INSTANCE);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** multipart/form-data with fields token, key, file; answers {"key","hash"} */
    static void upload(HttpExchange ex, byte[] in) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        Map<String, String> parts = new HashMap<>();
        if (b >= 0) {
            String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : new String(in, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                int nm = part.indexOf("name=\"");
                if (h < 0 || nm < 0 || nm > h) continue;
                String name = part.substring(nm + 6, part.indexOf('"', nm + 6));
                String value = part.substring(h + 4);
                parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        String key = parts.getOrDefault("key", UUID.randomUUID().toString());
        JsonObject out = new JsonObject();
        int status;
        synchronized (ApiServer.class) {
            // Qiniu checks an upload token by its signature and deadline, but this stub accepts
            // any token handed out by /api/file/getUploadToken, and such tokens never expire and
            // are never used up.
            if (!uploadTokens.contains(parts.get("token")) || !parts.containsKey("file")) {
                status = 401;
                out.addProperty("error", "invalid token or no file");
            } else {
                byte[] f = parts.get("file").getBytes(StandardCharsets.ISO_8859_1);
                files.put(key, f);
                status = 200;
                out.addProperty("key", key);
                try {
                    // The hash here is the file's SHA-1 written as 40 hex digits, whereas Qiniu's
                    // form upload reports its own etag-style hash in this field.
                    out.addProperty("hash", String.format("%040x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-1").digest(f))));
                } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
            }
        }
        send(ex, status, "application/json", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** {pushUrl}: the records pushed to that address end (PUSH_STOPPED) */
    static void pushStopped(HttpExchange ex, byte[] in) throws IOException {
        String url = str(JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject().get("pushUrl"));
        synchronized (ApiServer.class) {
            for (Map.Entry<String, String> e : PUSH_STOPPED.entrySet())
                for (JsonObject r : coll(e.getKey())) if (str(r.get("pushUrl")).equals(url)) apply(r, e.getValue(), new JsonObject(), null, e.getKey());
        }
        send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- operations

    static Object run(Op op, JsonObject b, JsonObject me, JsonObject env) {
        List<JsonObject> c = op.coll.isEmpty() ? null : coll(op.coll);
        boolean retRec = op.spec.contains("!rec");
        switch (op.k) {
            case PAGE: {
                List<JsonObject> all = filter(c, op.key, b, me);
                if (op.spec.startsWith("@sort:")) sort(all, op.spec, b);
                if (op.spec.equals("@prescription")) all.replaceAll(ApiServer::prescriptionRow);
                int size = num(b, "pageSize", num(b, "size", 10)), page = Math.max(1, num(b, "page", 1));
                env.addProperty("total", all.size());
                return arr(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
            }
            case LIST: {
                List<JsonObject> all = filter(c, op.key, b, me);
                if (op.spec.startsWith("@nest:")) {   // "@nest:f<g": each record with its f = the records whose g is its id
                    String[] fg = op.spec.substring(6).split("<");
                    all.replaceAll(r -> { JsonObject o = r.deepCopy(); o.add(fg[0], arr(filter(c, fg[1] + "=" + str(r.get("id")), b, me))); return o; });
                }
                if (op.spec.startsWith("@with:")) {   // "@with:coll:f filter": and the records whose id is the field f of the coll records passing the filter
                    String[] cf = op.spec.substring(6, op.spec.indexOf(' ')).split(":");
                    for (JsonObject r : filter(coll(cf[0]), op.spec.substring(op.spec.indexOf(' ') + 1), b, me)) {
                        JsonObject hit = byId(c, str(get(r, cf[1])));
                        if (hit != null && !all.contains(hit)) all.add(hit);
                    }
                }
                if (op.spec.startsWith("@each:")) {   // "@each:f=a..b sets": one record per value of f from a to b, the one found or one made by sets
                    String[] t = op.spec.split(" ", 2), fr = t[0].substring(6).split("=|\\.\\.");
                    List<JsonObject> each = new ArrayList<>();
                    for (int v = Integer.parseInt(fr[1]); v <= Integer.parseInt(fr[2]); v++) {
                        JsonObject hit = byField(all, fr[0], String.valueOf(v));
                        if (hit == null) { hit = apply(new JsonObject(), t[1], b, me, op.coll); hit.addProperty(fr[0], v); }
                        each.add(hit);
                    }
                    all = each;
                }
                return arr(all);
            }
            case BAG: {
                List<JsonObject> all = filter(c, op.key, b, me);
                JsonObject bag = new JsonObject();
                bag.add(op.spec, arr(all));
                bag.addProperty("count", all.size());
                bag.addProperty("num", all.stream().mapToInt(r -> num(r, "num", 0)).sum());   // the entries' quantities
                return bag;
            }
            case ONE: {
                List<JsonObject> all = filter(c, op.key, b, me);
                if (!all.isEmpty()) return op.spec.contains("!found") ? apply(all.get(0).deepCopy(), op.spec, b, me, op.coll) : all.get(0);
                if (op.spec.isEmpty()) throw fail("暂无数据");
                return apply(new JsonObject(), op.spec, b, me, op.coll);
            }
            case GET: {
                JsonObject rec = find(c, op.key, b, me);
                return op.spec.equals("@course") ? courseRow(rec) : rec;
            }
            case SET: {
                JsonObject rec = apply(find(c, op.key, b, me), op.spec, b, me, op.coll);
                return retRec ? rec : null;
            }
            case ADD: case PUT: {
                JsonElement in = op.key.isEmpty() ? b : b.get(op.key);
                if (in == null || in.isJsonNull()) throw fail("参数错误");
                JsonObject last = null;
                for (JsonElement e : in.isJsonArray() ? in.getAsJsonArray() : single(in)) {
                    JsonObject rec = op.k == K.PUT ? ownMatch(c, op.spec, e.getAsJsonObject(), me) : null;
                    if (rec == null) rec = insert(c, e.getAsJsonObject().deepCopy(), me);
                    else merge(rec, e.getAsJsonObject());
                    last = apply(rec, op.spec, b, me, op.coll);
                }
                return retRec ? last : null;
            }
            case UPDATE: {
                JsonObject in = op.key.isEmpty() ? b : b.getAsJsonObject(op.key);
                if (in == null) throw fail("参数错误");
                JsonObject rec = find(c, "id", in, me);
                merge(rec, in);
                apply(rec, op.spec, b, me, op.coll);
                return retRec ? rec : null;
            }
            case REMOVE: {
                String[] pf = op.key.split(">");
                JsonElement ids = b.get(pf[0]);
                if (ids == null || ids.isJsonNull()) throw fail("参数错误");
                for (JsonElement id : ids.isJsonArray() ? ids.getAsJsonArray() : single(ids))
                    c.remove(find(c, pf.length > 1 ? pf[1] : "id", str(id), me));
                return null;
            }
            case CLEAR: c.removeIf(r -> own(r, me)); return null;
            case SORT: {   // swap with otherId, or move to the top
                JsonObject rec = find(c, "id", b, me);
                JsonElement other = b.get("otherId");
                if (other == null || other.isJsonNull()) { c.remove(rec); c.add(0, rec); }
                else Collections.swap(c, c.indexOf(rec), c.indexOf(find(c, "id", str(other), me)));
                return null;
            }
            case COPY: {   // spec "@source ...": the doctor's own copy of a source record, same id, source kept under its name
                String src = op.spec.split(" ")[0].substring(1);
                JsonObject from = find(coll(src), "id", b, me);
                for (JsonObject r : c) if (own(r, me) && str(r.get("id")).equals(str(from.get("id")))) throw fail("已提交过申请");
                JsonObject rec = from.deepCopy();
                rec.add(src, from.deepCopy());
                rec.addProperty("doctorId", str(me.get("id")));
                c.add(0, rec);
                apply(rec, op.spec, b, me, op.coll);
                return null;
            }
            case EXPLODE: {   // spec "target:arrayField sets...": each element of the record's array becomes a target record
                JsonObject rec = find(c, op.key, b, me);
                String[] ta = op.spec.split(" ")[0].split(":");
                JsonElement items = rec.get(ta[1]);
                if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
                    JsonObject ctx = rec.deepCopy();
                    merge(ctx, e.getAsJsonObject());
                    apply(insert(coll(ta[0]), e.getAsJsonObject().deepCopy(), me), op.spec.substring(op.spec.indexOf(' ') + 1), ctx, me, ta[0]);
                }
                return null;
            }
            case COUNT: {
                JsonObject out = new JsonObject();
                for (String t : op.spec.split(" ")) {
                    String[] kv = t.split("=", 2), cf = kv[1].split(":", 2);
                    int n = filter(coll(cf[0]), cf[1], b, me).size();
                    if (kv[0].equals("-")) return new JsonPrimitive(n);
                    out.addProperty(kv[0], n);
                }
                return out;
            }
            case ME: return user(me, null);
            case MEUP: {
                if (!op.key.equals("-")) {
                    JsonObject in = b.getAsJsonObject(op.key);
                    if (in != null) { in.remove("id"); in.remove("phone"); in.remove("password"); merge(me, in); }
                }
                apply(me, op.spec, b, me, "doctor");
                return null;
            }
            case TOKEN: {
                String t = UUID.randomUUID().toString();
                uploadTokens.add(t);
                JsonObject tok = new JsonObject();
                tok.addProperty("prefix", base + "/files/");
                tok.addProperty("token", t);
                return tok;
            }
            case ACC: return account(op.key, b, me, env);
            default: throw fail("未实现");
        }
    }

    /** Account actions: phone registered once, SMS codes issued by the send* call, passwords, tokens. */
    static Object account(String a, JsonObject b, JsonObject me, JsonObject env) {
        List<JsonObject> docs = coll("doctor");
        String phone = arg(b, a.equals("changePhone") ? "newPhone" : "phone");
        JsonObject doc = byField(docs, "phone", phone);
        switch (a) {
            case "sendSignInVerifyCode":
                if (doc != null) throw fail("手机号已注册！");
                return sms("signIn", phone, env);
            case "sendLoginVerifyCode": case "sendResetPwVerifyCode":
                if (doc == null) throw fail("手机号未注册！");
                return sms(a.equals("sendLoginVerifyCode") ? "login" : "reset", phone, env);
            case "getConfirmOldPhoneVerifyCode":
                if (!phone.equals(str(me.get("phone")))) throw fail("手机号不正确！");
                return sms("old", phone, env);
            case "getConfirmNewPhoneVerifyCode":
                if (!pass("oldPass", str(me.get("phone")), arg(b, "token"))) throw fail("请先验证原手机号！");
                if (doc != null) throw fail("手机号已注册！");
                return sms("new", phone, env);
            case "confirmSignInVerifyCode": case "confirmResetPwVerifyCode": case "confirmChangePhoneVerifyCode": {
                String purpose = a.equals("confirmSignInVerifyCode") ? "signIn" : a.equals("confirmResetPwVerifyCode") ? "reset" : "old";
                checkCode(purpose, phone, arg(b, "verifyCode"));
                String t = UUID.randomUUID().toString();
                codes.put(purpose + "Pass:" + phone, t);
                JsonObject tok = new JsonObject();
                tok.addProperty("token", t);
                tok.addProperty("prefix", "");
                return tok;
            }
            case "signIn": {
                if (doc != null) throw fail("手机号已注册！");
                if (!pass("signInPass", phone, arg(b, "token"))) throw fail("验证已失效，请重新获取验证码！");
                if (arg(b, "password").length() < 6) throw fail("密码至少6位！");
                doc = new JsonObject();
                doc.addProperty("phone", phone);
                doc.addProperty("password", arg(b, "password"));
                doc.addProperty("isCompleteInfo", false);
                doc.addProperty("isAuthDoctor", false);
                doc.addProperty("balance", 0);
                doc.addProperty("income", 0);
                insert(docs, doc, null);
                doc.addProperty("txId", "doctor" + str(doc.get("id")));
                giveTemplates(doc);
                return user(doc, signIn(doc));
            }
            case "login":
                if (doc == null) throw fail("手机号未注册！");
                if (!str(doc.get("password")).equals(arg(b, "password"))) throw fail("密码错误！");
                return user(doc, signIn(doc));
            case "loginByVerifyCode":
                if (doc == null) throw fail("手机号未注册！");
                checkCode("login", phone, arg(b, "verifyCode"));
                return user(doc, signIn(doc));
            case "resetPassword":
                if (doc == null) throw fail("手机号未注册！");
                if (!pass("resetPass", phone, arg(b, "token"))) throw fail("验证已失效，请重新获取验证码！");
                if (arg(b, "password").length() < 6) throw fail("密码至少6位！");
                doc.addProperty("password", arg(b, "password"));
                String docId = str(doc.get("id"));
                tokens.values().removeIf(docId::equals);
                return null;
            case "changePhone":
                if (doc != null) throw fail("手机号已注册！");
                checkCode("new", phone, arg(b, "verifyCode"));
                me.addProperty("phone", phone);
                return null;
            case "bindOtherAuth": case "removeBinding": {
                String f = arg(b, "type").equals("1") ? "isBindWechat" : "isBindAliPay";
                me.addProperty(f, a.equals("bindOtherAuth"));
                me.addProperty(f + "Info", a.equals("bindOtherAuth") ? arg(b, "authInfo") : "");
                return null;
            }
            case "withdraw": {
                double price;
                try { price = Double.parseDouble(arg(b, "price")); } catch (NumberFormatException e) { throw fail("金额不正确！"); }
                double balance = me.has("balance") ? me.get("balance").getAsDouble() : 0;
                if (price <= 0 || price > balance) throw fail("可提现余额不足！");
                me.addProperty("balance", balance - price);
                JsonObject info = byField(coll("withdrawInfo"), "doctorId", str(me.get("id")));
                if (info != null) {
                    info.addProperty("balance", balance - price);
                    if (info.has("remainCount")) info.addProperty("remainCount", Math.max(0, info.get("remainCount").getAsInt() - 1));
                }
                JsonObject order = b.deepCopy();
                order.addProperty("status", 1);
                insert(coll("withdrawOrder"), order, me);
                JsonObject log = new JsonObject();
                log.addProperty("type", 1);
                log.addProperty("flowType", 1);
                log.addProperty("price", String.format("%.2f", price));
                log.addProperty("title", "提现");
                insert(coll("walletLog"), log, me);
                return null;
            }
            default: throw fail("未实现");
        }
    }

    static Object sms(String purpose, String phone, JsonObject env) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确！");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, code);
        System.out.println("[apistub] SMS to " + phone + " (" + purpose + "): verify code " + code);
        env.addProperty("message", "验证码已发送");
        return null;
    }

    static void checkCode(String purpose, String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(purpose + ":" + phone))) throw fail("验证码错误！");
        codes.remove(purpose + ":" + phone);
    }

    static boolean pass(String key, String phone, String token) {
        return !token.isEmpty() && token.equals(codes.remove(key + ":" + phone));
    }

    static String signIn(JsonObject doc) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, str(doc.get("id")));
        return t;
    }

    /** the doctor as the app sees it: no password, with the access token after a sign-in */
    static JsonObject user(JsonObject doc, String token) {
        JsonObject u = doc.deepCopy();
        u.remove("password");
        if (token != null) u.addProperty("token", token);
        // the IM signature the platform issues with each sign-in (the IM stand-in refuses an empty one)
        if (token != null && str(u.get("userSig")).isEmpty()) u.addProperty("userSig", "sig-" + str(u.get("txId")));
        return u;
    }

    /** records every doctor starts with (seed "perDoctor"), e.g. the not-yet-opened services */
    static void giveTemplates(JsonObject doc) {
        for (Map.Entry<String, JsonElement> e : perDoctor.entrySet()) {
            List<JsonObject> c = coll(e.getKey());
            if (c.stream().anyMatch(r -> own(r, doc))) continue;
            JsonArray ts = e.getValue().getAsJsonArray();
            for (int i = ts.size() - 1; i >= 0; i--) insert(c, ts.get(i).getAsJsonObject().deepCopy(), doc);   // keeps seed order
        }
    }

    /** spec "@sort:p/o v=f ...": sorted by field f for the value v of param p (others keep their order), ascending when o is 1 */
    static void sort(List<JsonObject> l, String spec, JsonObject b) {
        String[] t = spec.split(" "), po = t[0].substring(6).split("/");
        for (int i = 1; i < t.length; i++) {
            if (!t[i].startsWith(str(b.get(po[0])) + "=")) continue;
            String f = t[i].substring(t[i].indexOf('=') + 1);
            Comparator<JsonObject> by = Comparator.comparingDouble(r -> dbl(r.get(f)));
            l.sort(str(b.get(po[1])).equals("1") ? by : by.reversed());
        }
    }

    /** a shop order as the prescription lists show it: the prescription's id (the pushed record's own while not bought),
     *  and the order under "shopOrder" with its goods count and total (the goods' sum until the order has its own) */
    static JsonObject prescriptionRow(JsonObject order) {
        JsonObject row = order.deepCopy(), shop = new JsonObject();
        JsonElement pid = get(order, "normalPrescription.id");
        if (pid != null) row.add("id", pid);
        int count = 0;
        double total = 0;
        JsonElement goods = order.get("goodsList");
        if (goods != null && goods.isJsonArray()) for (JsonElement g : goods.getAsJsonArray()) {
            JsonObject o = g.getAsJsonObject();
            count += num(o, "num", 0);
            total += num(o, "num", 0) * dbl(o.has("price") ? o.get("price") : get(o, "goodsSku.price"));
        }
        for (String f : new String[]{"id", "status", "orderSn"}) shop.add(f, order.get(f));
        shop.addProperty("goodsCount", count);
        shop.add("totalPrice", order.has("totalPrice") ? order.get("totalPrice") : new JsonPrimitive(total));
        row.add("shopOrder", shop);
        return row;
    }

    /** a course with what its lessons make of it: their count, the count not yet live (liveStatus 1, or none as the app reads it), the first start and the last end */
    static JsonObject courseRow(JsonObject course) {
        JsonObject row = course.deepCopy();
        int count = 0, unLive = 0;
        String start = "", end = "";
        for (JsonObject l : coll("courseItem")) {
            if (!str(l.get("courseId")).equals(str(course.get("id")))) continue;
            count++;
            if (str(l.get("liveStatus")).matches("1?")) unLive++;
            if (start.isEmpty() || str(l.get("startTime")).compareTo(start) < 0) start = str(l.get("startTime"));
            if (str(l.get("endTime")).compareTo(end) > 0) end = str(l.get("endTime"));
        }
        row.addProperty("itemCount", count);
        row.addProperty("unLiveCount", unLive);
        row.addProperty("startDate", start);
        row.addProperty("endDate", end);
        return row;
    }

    // ---------------------------------------------------------------- records

    static List<JsonObject> coll(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    static JsonObject insert(List<JsonObject> c, JsonObject rec, JsonObject me) {
        rec.addProperty("id", nextId++);
        if (me != null) rec.addProperty("doctorId", str(me.get("id")));
        if (!rec.has("createTime")) rec.addProperty("createTime", now());
        c.add(0, rec);
        return rec;
    }

    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) if (!e.getKey().equals("id")) into.add(e.getKey(), e.getValue().deepCopy());
    }

    static boolean own(JsonObject r, JsonObject me) { return me != null && r.has("doctorId") && str(r.get("doctorId")).equals(str(me.get("id"))); }

    static boolean visible(JsonObject r, JsonObject me) { return !r.has("doctorId") || own(r, me); }

    /** key "param" (matched against the record id) or "param>field"; the value comes from the body */
    static JsonObject find(List<JsonObject> c, String key, JsonObject b, JsonObject me) {
        String[] pf = key.split(">");
        return find(c, pf.length > 1 ? pf[1] : "id", str(get(b, pf[0])), me);
    }

    static JsonObject find(List<JsonObject> c, String field, String value, JsonObject me) {
        for (JsonObject r : c) if (visible(r, me) && !value.isEmpty() && str(get(r, field)).equals(value)) return r;
        throw fail("记录不存在");
    }

    static JsonObject byId(List<JsonObject> c, String id) { return id == null ? null : byField(c, "id", id); }

    static JsonObject byField(List<JsonObject> c, String f, String v) {
        for (JsonObject r : c) if (str(get(r, f)).equals(v)) return r;
        return null;
    }

    /** PUT: the doctor's record whose "~field"s equal the posted ones */
    static JsonObject ownMatch(List<JsonObject> c, String spec, JsonObject in, JsonObject me) {
        outer:
        for (JsonObject r : c) {
            if (!own(r, me)) continue;
            for (String t : spec.split(" ")) if (t.startsWith("~") && !str(r.get(t.substring(1))).equals(str(in.get(t.substring(1))))) continue outer;
            return r;
        }
        return null;
    }

    /**
     * Filter tokens: "@own" (the doctor's records); "f=a|b" (field is one of, "" = missing);
     * "f!=v"; "p" / "p>f" (param p equals field, skipped when p is missing, "" or 0); "p~" / "p~f"
     * (contains); "p>=f" / "p<=f" (field from / up to param: as numbers, or else compared on the param's length).
     */
    static List<JsonObject> filter(List<JsonObject> c, String spec, JsonObject b, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonObject r : c) {
            if (!visible(r, me)) continue;
            for (String t : spec.split(" ")) {
                if (t.isEmpty()) continue;
                if (t.equals("@own")) { if (!own(r, me)) continue next; continue; }
                int ne = t.indexOf("!="), ge = t.indexOf(">="), le = t.indexOf("<="), eq = t.indexOf('='), ct = t.indexOf('~'), gt = t.indexOf('>');
                if (ne > 0) { if (str(get(r, t.substring(0, ne))).equals(t.substring(ne + 2))) continue next; continue; }
                if (ge < 0 && le < 0 && eq > 0) { if (!Arrays.asList(t.substring(eq + 1).split("\\|", -1)).contains(str(get(r, t.substring(0, eq))))) continue next; continue; }
                String p = t.substring(0, ge > 0 ? ge : le > 0 ? le : ct > 0 ? ct : gt > 0 ? gt : t.length());
                String f = ge > 0 || le > 0 ? t.substring(p.length() + 2) : ct > 0 || gt > 0 ? t.substring(p.length() + 1) : "";
                if (f.isEmpty()) f = p;
                String v = str(get(b, p)), have = str(get(r, f));
                if (v.isEmpty() || v.equals("0")) continue;
                String cut = have.length() > v.length() ? have.substring(0, v.length()) : have;
                int cmp = isNum(v) && isNum(have) ? Double.compare(Double.parseDouble(have), Double.parseDouble(v)) : cut.compareTo(v);
                boolean ok = ge > 0 ? cmp >= 0 : le > 0 ? cmp <= 0 : ct > 0 ? have.contains(v) : have.equals(v);
                if (!ok) continue next;
            }
            out.add(r);
        }
        return out;
    }

    /**
     * Assignment tokens, in order: "f=v" (constant; @now = time, @sn = a serial number, "$g" in it = the
     * record's field g; "#coll:filter" = how many coll records pass the filter); "f=a/b?g"
     * (a if field g is true else b); "f:a>b,c>d" (move from a to b or c to d); "f<p" (copy param p,
     * skipped when missing); "f<p@coll" / "f<p@coll.g" (the coll record whose id is p, or its field
     * g); "f<@me.g" (the signed-in doctor's field g); "a.f<..." (field f of the object a);
     * "f<p=v" (whether p equals v); "list[].f<g@coll" (same lookup in each element of list);
     * "+coll<p" (each element of param array p becomes a coll record linked by "<this coll>Id").
     * "{g=v}token" applies the token only when the record's field g is v.
     * Tokens starting with "~", "!", "@" or holding ":" after a word with no "<" mark other things.
     */
    static JsonObject apply(JsonObject rec, String spec, JsonObject src, JsonObject me, String collName) {
        for (String t : spec.split(" ")) {
            if (t.startsWith("{")) {
                String[] gv = t.substring(1, t.indexOf('}')).split("=", 2);
                if (!str(rec.get(gv[0])).equals(gv[1])) continue;
                t = t.substring(t.indexOf('}') + 1);
            }
            if (t.isEmpty() || t.startsWith("~") || t.startsWith("!") || t.startsWith("@")) continue;
            int lt = t.indexOf('<'), eq = t.indexOf('='), co = t.indexOf(':');
            if (t.startsWith("+")) {
                JsonElement items = get(src, t.substring(lt + 1));
                if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
                    JsonObject child = insert(coll(t.substring(1, lt)), e.getAsJsonObject().deepCopy(), me);
                    child.add(collName + "Id", rec.get("id"));
                }
            } else if (lt > 0 && t.substring(0, lt).contains("[].")) {
                String[] lf = t.substring(0, lt).split("\\[\\]\\.");
                JsonElement list = rec.get(lf[0]);
                if (list != null && list.isJsonArray())
                    for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject()) setFrom(e.getAsJsonObject(), lf[1], t.substring(lt + 1), e.getAsJsonObject());
            } else if (lt > 0) {
                String from = t.substring(lt + 1);
                setFrom(rec, t.substring(0, lt), from.startsWith("@me.") ? from.substring(4) : from, from.startsWith("@me.") ? me : src);
            } else if (co > 0 && (eq < 0 || co < eq)) {
                String cur = str(rec.get(t.substring(0, co)));
                for (String move : t.substring(co + 1).split(",")) {
                    String[] ab = move.split(">");
                    if (cur.equals(ab[0])) { rec.add(t.substring(0, co), lit(ab[1])); break; }
                }
            } else if (eq > 0) {
                String v = t.substring(eq + 1);
                int q = v.indexOf('?');
                if (q > 0) v = v.split("/")[isTrue(rec.get(v.substring(q + 1))) ? 0 : 1].replaceAll("\\?.*", "");
                rec.add(t.substring(0, eq), v.equals("@now") ? new JsonPrimitive(now())
                        : v.equals("@sn") ? new JsonPrimitive(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId++)
                        : v.startsWith("#") ? new JsonPrimitive(filter(coll(v.substring(1, v.indexOf(':'))), v.substring(v.indexOf(':') + 1), src, me).size())
                        : lit(fill(v, rec)));
            }
        }
        return rec;
    }

    static void setFrom(JsonObject rec, String f, String from, JsonObject src) {
        int at = from.indexOf('@'), eq = from.indexOf('=');
        JsonElement v = get(src, from.substring(0, at > 0 ? at : eq > 0 ? eq : from.length()));
        if (v == null || v.isJsonNull()) return;
        if (eq > 0 && at < 0) { rec.addProperty(f, str(v).equals(from.substring(eq + 1))); return; }
        if (at > 0) {
            String[] cf = from.substring(at + 1).split("\\.", 2);
            JsonObject hit = byId(coll(cf[0]), str(v));
            if (hit == null) return;
            v = cf.length > 1 ? hit.get(cf[1]) : hit.deepCopy();
            if (v == null) return;
        }
        int dot = f.indexOf('.');
        if (dot > 0) {   // "a.b": field b of the object a, made when missing
            if (!(rec.get(f.substring(0, dot)) instanceof JsonObject)) rec.add(f.substring(0, dot), new JsonObject());
            rec = rec.getAsJsonObject(f.substring(0, dot));
            f = f.substring(dot + 1);
        }
        rec.add(f, v.deepCopy());
    }

    /** A constant's "$f": the record's field f, e.g. "rtmp://127.0.0.1/live/$liveNo". */
    static String fill(String v, JsonObject rec) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(v);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(str(rec.get(m.group(1)))));
        return m.appendTail(out).toString();
    }

    // ---------------------------------------------------------------- JSON helpers

    /** dotted path through objects and array indexes; falls back to the "doctor" object the app nests fields in */
    static JsonElement get(JsonObject o, String path) {
        JsonElement e = o;
        for (String k : path.split("\\.")) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonArray()) { int i = Integer.parseInt(k); e = i < e.getAsJsonArray().size() ? e.getAsJsonArray().get(i) : null; }
            else if (e.isJsonObject()) e = e.getAsJsonObject().get(k);
            else return null;
        }
        return e;
    }

    static String arg(JsonObject b, String name) {
        String v = str(b.get(name));
        return v.isEmpty() && b.has("doctor") && b.get("doctor").isJsonObject() ? str(b.getAsJsonObject("doctor").get(name)) : v;
    }

    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble()) && !Double.isInfinite(p.getAsDouble())) return String.valueOf(p.getAsLong());
            return p.getAsString();
        }
        return e.toString();
    }

    static boolean isTrue(JsonElement e) { return str(e).equals("true"); }

    static boolean isNum(String v) { return v.matches("-?\\d+(\\.\\d+)?"); }

    static double dbl(JsonElement e) { return isNum(str(e)) ? Double.parseDouble(str(e)) : 0; }

    static int num(JsonObject b, String k, int dflt) {
        try { return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsInt() : dflt; } catch (RuntimeException e) { return dflt; }
    }

    static JsonElement lit(String v) {
        if (v.equals("true") || v.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(v));
        if (v.matches("-?\\d+")) return new JsonPrimitive(Long.parseLong(v));
        if (v.matches("-?\\d+\\.\\d+")) return new JsonPrimitive(Double.parseDouble(v));
        return new JsonPrimitive(v);
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
