/*
 * Checks the analytics event record format, AgaConfig building with its event and field lists, the
 * XDataSdk singleton and the OAID fallback under Robolectric. Records are built with
 * EventRecord.create and read back through Gson with only @Expose fields, so assertions see the
 * exposed JSON shape. The AgaConfig tests show that a Builder keeps changing the config it has
 * already built. OaidUtil caches its first answer in static state, which one test edits and then
 * restores.
 */
package cn.melbenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.melbenex.sdk.core.SdkCore;
import cn.melbenex.sdk.core.info.SessionInfo;
import cn.melbenex.sdk.event.EventRecord;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.XDataSdk;
import cn.melbenex.sdk.oaid.OaidUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XDataSdkTest {

    private static JsonObject record(String event, Map<String, String> params) {
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJson(EventRecord.create(event, params));
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Pairs the arguments as key, value; an odd count reads past the end and throws.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void createMovesReservedKeysIntoEnvInfoAndNestsJsonParams() {
        // Every reserved key is set here, along with an empty latitude and three param values: a
        // JSON object, a JSON array and broken JSON.
        Map<String, String> params = params("time", "1700000000000", "runid", "run-9", "accountId", "a1",
                "personId", "p1", "ucid", "u1", "chUserType", "t1", "chuid", "c1", "net", "wifi", "ip", "10.0.0.2",
                "latitude", "", "level", "5", "extra", "{\"k\":1}", "list", "[1,2]", "bad", "{oops");
        JsonObject r = record("game.level", params);
        assertEquals("game.level", r.get("event").getAsString());
        // time is parsed into a number, and src is android.
        assertEquals(1700000000000L, r.get("time").getAsLong());
        assertEquals("android", r.get("src").getAsString());
        JsonObject env = r.getAsJsonObject("envInfo");
        assertEquals("run-9", env.get("runId").getAsString());
        // The five account keys move into accInfo in this fixed order, whatever the HashMap's
        // order.
        assertEquals("{\"accountId\":\"a1\",\"personId\":\"p1\",\"ucid\":\"u1\",\"chUserType\":\"t1\",\"chuid\":\"c1\"}",
                env.get("accInfo").toString());
        assertEquals("wifi", env.getAsJsonObject("devInfo").get("net").getAsString());
        assertEquals("10.0.0.2", env.getAsJsonObject("devInfo").get("ip").getAsString());
        // An empty value such as latitude is left out of devInfo.
        assertFalse(env.getAsJsonObject("devInfo").has("latitude"));
        JsonObject p = r.getAsJsonObject("params");
        // A JSON object string is nested as an object, while the array and the broken text stay
        // strings.
        assertEquals(1, p.getAsJsonObject("extra").get("k").getAsInt());
        assertEquals("5", p.get("level").getAsString());
        assertEquals("[1,2]", p.get("list").getAsString());
        assertEquals("{oops", p.get("bad").getAsString());
        // Only the four non-reserved keys stay in params, and the caller's map now has the same
        // keys, so create removes the moved entries from the map it is given.
        assertEquals(4, p.size());
        assertEquals(params.keySet(), p.keySet());
    }

    @Test
    public void createWithoutReservedKeysKeepsRunAndAccountCompanions() {
        long before = System.currentTimeMillis();
        // With no time or runid, the record takes the current time and the session run id;
        // personId alone leaves accInfo empty and stays in params.
        JsonObject r = record("sdk.role.create", params("personId", "p1"));
        assertTrue(r.get("time").getAsLong() >= before);
        assertEquals(SessionInfo.getRunId(), r.getAsJsonObject("envInfo").get("runId").getAsString());
        assertEquals("{}", r.getAsJsonObject("envInfo").get("accInfo").toString());
        assertEquals("p1", r.getAsJsonObject("params").get("personId").getAsString());
        // A time that is not a number makes create throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> EventRecord.create("game.x", params("time", "soon")));
    }

    @Test
    public void onlyExactStartupEventsTakeStartupDeviceInfo() {
        // Only these exact names get the startup device info, shown by the presence of
        // fingerprint.
        for (String event : new String[]{"sdk.startup", "sdk.startup.native", "sdk.install"}) {
            assertTrue(event, record(event, params()).getAsJsonObject("envInfo").getAsJsonObject("devInfo").has("fingerprint"));
        }
        // A longer name that starts with sdk.startup gets only the basic device info, which still
        // has os android.
        JsonObject dev = record("sdk.startup.x", params()).getAsJsonObject("envInfo").getAsJsonObject("devInfo");
        assertFalse(dev.has("fingerprint"));
        assertEquals("android", dev.get("os").getAsString());
    }

    @Test
    public void builderSetsValuesOnTheBuiltConfig() {
        AgaConfig.Builder builder = new AgaConfig.Builder();
        // build returns a config the builder keeps writing to: setMaxUpload after build still
        // shows as 7, and expire keeps its default.
        AgaConfig config = builder.debuggable(true).setAgaApiServer("https://collector.test/").setUploadTime(1000).build();
        builder.setMaxUpload(7);
        assertTrue(config.debuggable);
        assertEquals("https://collector.test/", config.apiServer);
        assertEquals(1000, config.uploadTime);
        assertEquals(7, config.maxUploadCount);
        assertEquals(AgaConfig.DEFAULT_DATABASE_EXPIRE_DAYS, config.expire);
    }

    @Test
    public void blackListMatchesByPrefixOrExactNameAndEachSettingReplacesBoth() throws Exception {
        AgaConfig.Builder builder = new AgaConfig.Builder();
        // Each setBlackEventObj call on the builder changes the built config. event_prefix matches
        // by prefix, so web.open matches but webx.open and the empty name do not.
        AgaConfig config = builder.setBlackEventObj(new JSONObject("{\"type\":\"event_prefix\",\"data\":[\"web.\"]}")).build();
        assertTrue(config.isEventInBlackList("web.open"));
        assertFalse(config.isEventInBlackList("webx.open"));
        assertFalse(config.isEventInBlackList(""));
        // event_arr matches exact names and replaces the prefix list; the null call that follows
        // is ignored, since close.store still matches.
        builder.setBlackEventObj(new JSONObject("{\"type\":\"event_arr\",\"data\":[\"close.store\"]}"));
        builder.setBlackEventObj(null);
        assertTrue(config.isEventInBlackList("close.store"));
        assertFalse(config.isEventInBlackList("close.store.visit"));
        assertFalse(config.isEventInBlackList("web.open"));
        // An event_arr without data clears the exact-name list.
        builder.setBlackEventObj(new JSONObject("{\"type\":\"event_arr\"}"));
        assertFalse(config.isEventInBlackList("close.store"));
        // A type other than the two known ones clears both lists, so neither the earlier
        // close.store nor web.open matches.
        builder.setBlackEventObj(new JSONObject("{\"type\":\"event_arr\",\"data\":[\"close.store\"]}"));
        builder.setBlackEventObj(new JSONObject("{\"type\":\"other\",\"data\":[\"web.open\"]}"));
        assertFalse(config.isEventInBlackList("close.store"));
        assertFalse(config.isEventInBlackList("web.open"));
    }

    @Test
    public void eventPrefixAndPrivacyFieldWhiteLists() {
        AgaConfig config = new AgaConfig.Builder().build();
        // The default prefix list takes game.login but not web.open, and null is invalid.
        assertTrue(config.isEventPrefixValid("game.login"));
        assertFalse(config.isEventPrefixValid("web.open"));
        assertFalse(config.isEventPrefixValid(null));
        assertTrue(config.isFieldInWhiteList("roleId"));
        // The public arrays are assigned directly: sdk. names stay valid beside the new web.
        // prefix, and a name without any listed prefix fails. The privacy field list is replaced
        // outright, which drops roleId.
        config.whiteEventPrefixArr = new String[]{"web."};
        config.whitePrivacyFields = new String[]{"accountId"};
        assertTrue(config.isEventPrefixValid("web.open"));
        assertTrue(config.isEventPrefixValid("sdk.init"));
        assertFalse(config.isEventPrefixValid("login"));
        assertTrue(config.isFieldInWhiteList("accountId"));
        assertFalse(config.isFieldInWhiteList("roleId"));
    }

    @Test
    public void getInstanceGivesTheOneSdkCore() {
        // XDataSdk hands out the SdkCore singleton itself.
        assertSame(SdkCore.getInstance(), XDataSdk.getInstance());
        assertSame(XDataSdk.getInstance(), XDataSdk.getInstance());
    }

    @Test
    public void oaidWithoutProviderIsDefaultAndCached() {
        long start = System.currentTimeMillis();
        // Without an OAID provider, the default -1 comes back within five seconds.
        assertEquals("-1", OaidUtil.getOaid(RuntimeEnvironment.getApplication()));
        assertTrue(System.currentTimeMillis() - start < 5000);
        // Changing the default afterwards has no effect, so the first result is cached; the
        // default is restored because it is static.
        OaidUtil.defaultOaid = "changed";
        assertEquals("-1", OaidUtil.getOaid(RuntimeEnvironment.getApplication()));
        OaidUtil.defaultOaid = "-1";
    }
}
