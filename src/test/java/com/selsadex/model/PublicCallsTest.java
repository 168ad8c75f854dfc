/*
 * Makes the public web calls that no screen drives, in the way a caller would, against the server
 * run by the AppHost rule, and checks both their replies and what the server or the local database
 * stored. Replies arrive off the test thread, so each check polls with AppHost.until until the
 * expected row, result count or reply appears. The calls covered are the model table download,
 * DataDownloadAndUploadTask in all five modes, DataFetchingThread both by URL and as a form, and
 * the AES round trip.
 */
package com.selsadex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.android.volley.Request;
import com.google.gson.JsonParser;
import com.selsadex.controller.DataDownloadAndUploadTask;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.xtremum.AESEncryption;
import com.selsadex.xtremum.AppHost;
import com.selsadex.xtremum.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xtrws.Accounts;

/** The public calls that no screen makes, made as a caller would, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * Each test gets the rule's server with its own store, so records added here are not seen by
     * other tests.
     */
    @Rule
    public AppHost host = new AppHost();

    /** A GET reply's rows land in the table of the model that the caller names. */
    @Test
    public void webServiceHandlerStoresTheRowsOfTheReplyInTheModelsTable() throws Exception {
        // A user with a profile has a Person record; its patientId is what the allergy row and the
        // request must carry.
        host.user = Accounts.addUserWithProfile(host.server.store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        String patientId = host.server.store.get("Person", host.user.personId).get("patientId").getAsString();
        // The row is created on the server only, so it can reach the local database only through
        // the download below.
        host.server.store.put("PatientAllergy", "patientAllergyId", JsonParser.parseString("{\"patientId\": " + patientId
                + ", \"allergyName\": \"Penicillin\", \"isActive\": true}").getAsJsonObject());
        // The URL is built as a screen would: the ipaddress resource, the PatientApp path, a
        // session token opened for the user, then the request name with its JSON argument
        // URL-encoded.
        String url = RuntimeEnvironment.getApplication().getString(R.string.ipaddress) + "XtrWS/PatientApp?token="
                + host.server.store.openSession(host.user) + "&getPatientAllergiesWithTimestamp="
                + URLEncoder.encode("{\"patientId\":" + patientId + "}", "UTF-8");
        // The second argument names the local table that the rows of the reply are written into.
        new XtrWebServiceHandler(url, "PatientAllergy", Request.Method.GET).sendRequest();
        // The handler returns before the reply is stored, so the test waits until exactly one row
        // for that patient and allergy is in the local table.
        AppHost.until(() -> DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDatabase(),
                "PatientAllergy", "allergyName = ? and patientId = ?", new String[] {"Penicillin", patientId}) == 1);
    }

    @Test
    public void dataDownloadAndUploadTaskInEachModeGivesTheReplyAndActionToItsListener() throws Exception {
        Activity family = host.signIn();
        String token = SharedPreferenceManager.getPreferenceManagerInstance(family).getStringValue("TOKEN");
        // Listeners put into this map while until reads it from the test thread, so a concurrent
        // map is used.
        Map<String, String> results = new ConcurrentHashMap<>();
        JSONObject login = new JSONObject().put("userName", "asha@example.com").put("password", "secret12");
        JSONObject feedback = new JSONObject("{\"locationId\":11,\"accountLocationFeedbackResponces\":[{\"questionId\":21,\"scoreId\":503}]}");
        JSONObject device = new JSONObject().put("pushDeviceId", "reg-1").put("deviceId", "dev-1");
        // Each row holds the path, the request name that follows the token (null for the
        // ClientAccess calls, whose name is already in the path), the action key the listener is
        // given, the mode, and the JSON body.
        Object[][] calls = {
                {"XtrWS/ClientAccess?&login=", null, "get", DataDownloadAndUploadTask.HTTP_GET, login},
                {"XtrWS/PatientApp?token=", "&getFamilyListWithDetails=", "family", DataDownloadAndUploadTask.HTTP_GET_WITH_TOKEN, new JSONObject()},
                {"XtrWS/ClientAccess?&addPushDeviceId=", null, "post", DataDownloadAndUploadTask.HTTP_POST, device},
                {"XtrWS/PatientApp?token=", "&addOrUpdateFeedback=", "feedback", DataDownloadAndUploadTask.HTTP_POST_WITH_TOKEN, feedback},
                {"XtrWS/ClientAccess?&login=", null, "data", DataDownloadAndUploadTask.HTTP_GET_DATA, login}};
        for (Object[] call : calls) {
            DataDownloadAndUploadTask task = new DataDownloadAndUploadTask(family, (String) call[0], (String) call[1], token,
                    (String) call[2], (Integer) call[3], false, (JSONObject) call[4]);
            // Results are keyed by action, and the five actions differ, so a size of five means
            // every task has answered.
            task.setListener((t, result, action) -> results.put(action, result));
            task.executeRunner();
        }
        AppHost.until(() -> results.size() == 5);
        // Both the plain GET and the GET_DATA mode send the login and get a reply carrying a
        // token.
        assertTrue(results.get("get").contains("\"token\"") && results.get("data").contains("\"token\""));
        assertTrue(results.get("family").contains("\"fname\":\"Asha\""));
        // The POST without a token reaches the server, which keeps the push id under the given
        // device id.
        assertEquals("reg-1", host.server.store.all("PushDevice", "deviceId", "dev-1").get(0).get("pushDeviceId").getAsString());
        assertEquals(1, host.server.store.all("Feedback", null, null).size());
    }

    @Test
    public void dataFetchingThreadSendsInTheUrlOrAsAFormAndPassesTheReplyOn() throws Exception {
        Activity family = host.signIn();
        String token = SharedPreferenceManager.getPreferenceManagerInstance(family).getStringValue("TOKEN");
        // Slot 0 takes the reply and slot 1 the request name that the callback passes on; the wait
        // below watches slot 1.
        String[] fetched = new String[2];
        new DataFetchingThread(family.getApplicationContext(), new JSONObject(), DataFetchingThread.HTTP_GET,
                "getFamilyListWithDetails", "PatientApp", true, (thread, reply, method) -> {
                    fetched[0] = reply;
                    fetched[1] = method;
                }).start();
        AppHost.until(() -> fetched[1] != null);
        assertEquals("getFamilyListWithDetails", fetched[1]);
        assertTrue(fetched[0].contains("\"fname\":\"Asha\""));

        JSONObject feedback = new JSONObject("{\"locationId\":12,\"accountLocationFeedbackResponces\":[{\"questionId\":22,\"scoreId\":505}]}");
        // No listener is given because sendLargeDataRequest is called directly with the token and
        // its reply is read from its return value.
        DataFetchingThread form = new DataFetchingThread(family.getApplicationContext(), feedback, DataFetchingThread.HTTP_POST,
                "addOrUpdateFeedback", "PatientApp", true, null);
        assertEquals("success", new JSONObject(form.sendLargeDataRequest(token)).getString("msgToClient"));
        // Only this test has stored feedback in this store, so the first Feedback row is the one
        // just sent.
        assertEquals("12", host.server.store.all("Feedback", null, null).get(0).get("locationId").getAsString());
    }

    @Test
    public void aesEncryptionEncryptsAndDecrypts() throws Exception {
        // The encrypted text must differ from the input and decrypt back to it exactly.
        String secret = AESEncryption.encrypt("secret12");
        assertNotEquals("secret12", secret);
        assertEquals("secret12", AESEncryption.decrypt(secret));
    }
}
