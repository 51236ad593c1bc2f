/*
 * Drives the analytics SDK's public pieces one after another and prints their answers: an
 * AgaConfig built with a black list, a white prefix, a privacy white list and an upload interval,
 * EventRecord creation serialized with Gson, the XDataSdk singleton, and the OAID lookup on the
 * Robolectric application. No step depends on an earlier one's output.
 */
package cn.melbenex.sdk;

import cn.melbenex.sdk.event.EventRecord;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.XDataSdk;
import cn.melbenex.sdk.oaid.OaidUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the analytics SDK parts as a game does. Run: mvn -q test -Dtest=XDataExample
 */
@RunWith(RobolectricTestRunner.class)
public class XDataExample {

    @Test
    public void run() throws Exception {
        System.out.println("1. AgaConfig: black list by prefix web., white prefix shop.");
        // The black list is given as a JSON object of type event_prefix with data, while the white
        // prefixes and privacy fields are plain arrays.
        AgaConfig config = new AgaConfig.Builder()
                .setBlackEventObj(new JSONObject("{\"type\":\"event_prefix\",\"data\":[\"web.\"]}"))
                .setWhiteEventPrefixArr(new String[]{"shop."})
                .setWhitePrivacyFields(new String[]{"accountId"})
                .setUploadTime(10000)
                .build();
        // login has no dotted prefix and the empty name has nothing at all, so the printout shows
        // how both checks treat such edge cases.
        for (String event : new String[]{"web.open", "game.login", "shop.buy", "login", ""}) {
            System.out.println("  event '" + event + "': black " + config.isEventInBlackList(event)
                    + ", valid prefix " + config.isEventPrefixValid(event));
        }
        for (String field : new String[]{"accountId", "roleName"}) {
            System.out.println("  field " + field + " in privacy white list: " + config.isFieldInWhiteList(field));
        }
        System.out.println("  upload every " + config.uploadTime + " ms to " + config.apiServer);

        System.out.println("2. EventRecord.create");
        // With excludeFieldsWithoutExposeAnnotation, only EventRecord fields marked with Expose
        // appear in the JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Map<String, String> plain = new HashMap<>();
        plain.put("level", "5");
        // reward holds JSON text inside a string value, to show how create handles nested JSON.
        plain.put("reward", "{\"gold\":100}");
        plain.put("net", "wifi");
        System.out.println("  " + gson.toJson(EventRecord.create("game.level_up", plain)));
        // An empty map shows what create produces when it gets no fields.
        System.out.println("  " + gson.toJson(EventRecord.create("sdk.startup", new HashMap<String, String>())));
        Map<String, String> role = new HashMap<>();
        role.put("accountId", "a1");
        role.put("chuid", "c1");
        // time is given as a millisecond string, like the other values in this map.
        role.put("time", "1700000000000");
        System.out.println("  " + gson.toJson(EventRecord.create("sdk.role.login", role)));

        System.out.println("3. XDataSdk.getInstance(): " + XDataSdk.getInstance().getClass().getName()
                + " " + XDataSdk.VERSION + " build " + XDataSdk.BUILD);
        System.out.println("4. OaidUtil.getOaid: " + OaidUtil.getOaid(RuntimeEnvironment.getApplication()));
    }
}
