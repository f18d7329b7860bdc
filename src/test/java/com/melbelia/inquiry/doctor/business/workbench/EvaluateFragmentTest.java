package com.melbelia.inquiry.doctor.business.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.body.PageBody;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.melbelia.inquiry.doctor.R;
import com.melbelia.inquiry.doctor.adapter.EvaluateAdapter;
import com.melbelia.inquiry.doctor.api.NewApi;
import com.melbelia.inquiry.doctor.api.response.ConsultCommentCenterListDto;
import com.melbelia.inquiry.doctor.api.response.User;
import com.melbelia.inquiry.doctor.util.MMKVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The job "read the evaluations of my consultations": the signed-in doctor opens 评价管理, whose
 * first page (EvaluateFragment) lists what patients wrote about his consultations, fetched from
 * the API stand-in. The screen is named by string, so the test that opens it is skipped if the
 * screen is ever left out of the build (excluded-sources.txt); the second test checks the parts
 * beneath the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFragmentTest {

    private static final String SCREEN = "com.melbelia.inquiry.doctor.business.workbench.EvaluationManagementActivity";
    /** The seed's comments on consultations of doctor 1, newest first: "name: content". */
    private static final List<String> SEED_COMMENTS = Arrays.asList("李华: 医生很耐心，调理后好多了。", "王强: 回复及时。");

    @After
    public void stopServer() {
        ApiServer.stop();
        System.clearProperty("doctor.api.baseUrl");
    }

    @Test
    public void signedInDoctorReadsTheCommentsOnHisConsultations() throws Exception {
        assumeTrue("EvaluationManagementActivity is not in the build", inBuild(SCREEN));
        String base = ApiServer.start("stubs/server/seed.json");
        System.setProperty("doctor.api.baseUrl", base);
        User user = signIn(base, "13800000001", "123456");
        MMKVHelper.INSTANCE.setUser(user);
        Object companion = Class.forName(SCREEN).getField("Companion").get(null);
        companion.getClass().getMethod("setToken", String.class).invoke(companion, user.getToken());

        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(SCREEN)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < 200 && list.getCount() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(SEED_COMMENTS, rows(list));
    }

    /** The parts beneath the screen: NewApi through Http, answered into a RequestCallBack, shown by EvaluateAdapter. */
    @Test
    public void theCommentsComeThroughNewApiIntoTheEvaluateAdapter() throws Exception {
        String base = ApiServer.start("stubs/server/seed.json");
        System.setProperty("doctor.api.baseUrl", base);
        User user = signIn(base, "13800000001", "123456");
        Http.initHttp(RuntimeEnvironment.getApplication());
        List<ConsultCommentCenterListDto> got = new ArrayList<>();
        PageBody page = new PageBody();
        page.setPage(1);
        Http.http.createApi(NewApi.class).getZixunCommentList(page, user.getToken())
                .subscribe(new RequestCallBack<List<ConsultCommentCenterListDto>>() {
                    @Override
                    public void success(List<ConsultCommentCenterListDto> data) {
                        got.addAll(data);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new EvaluateAdapter(activity, got));
        assertEquals(SEED_COMMENTS, rows(list));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_name) + ": " + text(row, R.id.tv_desc));
        }
        return rows;
    }

    /**
     * Signs in as the login screen does. The screen test then keeps the user where the app keeps
     * it (MMKVHelper.user) and assigns the screen's token again, as its comment asks for a new user.
     */
    private static User signIn(String base, String phone, String password) throws Exception {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("phone", phone);
        doctor.addProperty("password", password);
        JsonObject body = new JsonObject();
        body.add("doctor", doctor);
        Request request = new Request.Builder().url(base + "/api/doctor/login")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(200, answer.get("code").getAsInt());
            Utils.init(RuntimeEnvironment.getApplication());
            return new Gson().fromJson(answer.get("data"), User.class);
        }
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
