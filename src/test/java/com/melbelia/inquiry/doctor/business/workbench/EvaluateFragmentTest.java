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
import com.melbelia.inquiry.doctor.R;
import com.melbelia.inquiry.doctor.api.response.User;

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
 * the API stand-in. The screen and MMKVHelper are named by string while they are still listed in
 * not-yet-compiled.txt; until then the test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFragmentTest {

    private static final String SCREEN = "com.melbelia.inquiry.doctor.business.workbench.EvaluationManagementActivity";
    private static final String MMKV_HELPER = "com.melbelia.inquiry.doctor.util.MMKVHelper";

    @After
    public void stopServer() {
        ApiServer.stop();
        System.clearProperty("doctor.api.baseUrl");
    }

    @Test
    public void signedInDoctorReadsTheCommentsOnHisConsultations() throws Exception {
        assumeTrue("EvaluationManagementActivity / MMKVHelper are not in the build yet", inBuild(SCREEN) && inBuild(MMKV_HELPER));
        String base = ApiServer.start("stubs/server/seed.json");
        System.setProperty("doctor.api.baseUrl", base);
        signIn(base, "13800000001", "123456");

        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(SCREEN)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < 200 && list.getCount() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_name) + ": " + text(row, R.id.tv_desc));
        }
        assertEquals(Arrays.asList("李华: 医生很耐心，调理后好多了。", "王强: 回复及时。"), rows);
    }

    /**
     * Signs in as the login screen does and keeps the user where the app keeps it
     * (MMKVHelper.user); the screen's token is assigned again, as its comment asks for a new user.
     */
    private static void signIn(String base, String phone, String password) throws Exception {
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
            User user = new Gson().fromJson(answer.get("data"), User.class);
            Utils.init(RuntimeEnvironment.getApplication());
            Object helper = Class.forName(MMKV_HELPER).getField("INSTANCE").get(null);
            helper.getClass().getMethod("setUser", User.class).invoke(helper, user);
            Object companion = Class.forName(SCREEN).getField("Companion").get(null);
            companion.getClass().getMethod("setToken", String.class).invoke(companion, user.getToken());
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
