/*
 * Checks BaseRequest and MultiRequest end to end against the local API stub that AppHost runs, and
 * checks the response adapter on its own. The helpers start a request with a callback that stores
 * the answer in a one-element array. They then let the host wait in 50 ms steps, at most 200 times
 * (about 10 seconds), until the answer is there. A plain HTTP server briefly takes over the stub's
 * port to produce replies the stub does not give.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private static final String GENERAL = BaseRequest.FUNCTION_GET_GENERAL_DATA;
    private static final String GAMES = BaseRequest.FUNCTION_GET_GAMES_LIST;
    private AppHost host;
    /**
     * Set by call(): true when the callback had already run before execute returned, which shows
     * that the request was refused without any network round trip.
     */
    private boolean answeredAtOnce;

    @Before
    public void setUp() {
        // Ensures the stub runs, with its port published in the api.port property, before the host
        // and the requests are built.
        AppHost.server();
        host = new AppHost();
        // The counts of saved POIs and games in the multi-request test depend on starting from an
        // empty database.
        DbHelper.deleteDatabase(host.app);
    }

    @Test
    public void baseRequestOutcomes() throws IOException {
        BaseResponse data = (BaseResponse) call(GENERAL, 0);
        assertNull(data.getErrorObject());
        assertEquals(6, data.pois.size());
        // the auth token (a query parameter) is not written to the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("authToken=")));

        // With a current timestamp the games call still reaches onSuccess, but it carries error
        // 500 and no games: an up-to-date answer is a response with an error object, not a
        // failure.
        BaseResponse upToDate = (BaseResponse) call(GAMES, Utils.getTimestamp());
        assertEquals(500, (int) upToDate.getErrorObject().getErrorCode());
        assertNull(upToDate.games);

        // a function the app knows but the API does not: a soft error
        ErrorModel soft = (ErrorModel) call(BaseRequest.FUNCTION_GET_ROUTE_LIST, 0);
        // The soft error arrives through onFailure, with the API's code and with its description
        // as the developer message.
        assertEquals(404, (int) soft.getErrorCode());
        assertEquals(ErrorModel.SOFT_ERROR, soft.getErrorType());
        assertEquals("Unknown function getRoutesList", soft.getDevMessage());

        // a function the app does not know: refused at once, before the network check
        host.network(false);
        ErrorModel unknown = (ErrorModel) call("getEverything", 0);
        assertTrue(answeredAtOnce);
        assertEquals(ErrorModel.API_PARSE_ERROR, (int) unknown.getErrorCode());
        // A known function while offline is also answered before execute returns, with the
        // no-internet code.
        ErrorModel offline = (ErrorModel) call(GENERAL, 0);
        assertTrue(answeredAtOnce);
        assertEquals(ErrorModel.API_ERROR_NO_INTERNET, (int) offline.getErrorCode());
        host.network(true);

        // A 503 with a non-JSON body becomes a parse error, while a 200 whose JSON has no
        // error_code is reported as no connection.
        assertEquals(ErrorModel.API_PARSE_ERROR, failureFromFakeApi(503, "busy"));
        assertEquals(ErrorModel.API_CANT_CONNECT_TO_SERVER, failureFromFakeApi(200, "{\"data\":{}}"));
        // With the stub stopped the port refuses connections; the finally block starts the stub
        // again on the same port so later requests reach it.
        AppHost.serverOn(false);
        try {
            ErrorModel down = (ErrorModel) call(GENERAL, 0);
            assertEquals(ErrorModel.API_CANT_CONNECT_TO_SERVER, (int) down.getErrorCode());
            assertEquals("The server cannot be reached", down.getHumanMessage());
        } finally {
            AppHost.serverOn(true);
        }
    }

    @Test
    public void multiRequestReportsOnceEveryAnswerIsIn() {
        // Each array holds total, ok, updated, up to date and errors, plus the reported code when
        // there is one. A first sync of two functions updates both and saves six POIs and three
        // games.
        assertArrayEquals(new int[]{2, 2, 2, 0, 0}, multi(0, GENERAL, GAMES));
        assertEquals(6, new PoiDao().getAll().size());
        assertEquals(3, new GameDao().getAll().size());
        // The same pair with a current timestamp counts both as ok and up to date; the games error
        // 500 that a single call sees is counted here as up to date, not as an error.
        assertArrayEquals(new int[]{2, 2, 0, 2, 0}, multi(Utils.getTimestamp(), GENERAL, GAMES));
        // One failing function does not stop the other: games updates, the route list fails with
        // 404, and 404 is the code reported.
        assertArrayEquals(new int[]{2, 1, 1, 0, 1, 404}, multi(0, GAMES, BaseRequest.FUNCTION_GET_ROUTE_LIST));
        // An unknown function on its own still gets one report, with one error and the parse-error
        // code.
        assertArrayEquals(new int[]{1, 0, 0, 0, 1, ErrorModel.API_PARSE_ERROR}, multi(0, "getEverything"));
    }

    @Test
    public void envelopeParsing() {
        RetrofitSingleton.RouteTypeAdapter adapter = RetrofitSingleton.getInstance().new RouteTypeAdapter();
        String ok = "{\"error_code\":0,\"error_description\":\"ok\",\"data\":{\"session_id\":\"s1\",\"thumb_rate\":7,"
                + "\"cities\":[{\"city_id\":2,\"photo_url\":\"c.png\"}]}}";
        BaseResponse data = adapter.deserialize(JsonParser.parseString(ok), BaseResponse.class, null);
        assertNull(data.getErrorObject());
        assertEquals("s1", data.session_id);
        assertEquals(7, (int) data.thumb_rate);
        assertEquals("c.png", data.cities.get(0).photoUrl);
        // The raw response keeps the whole envelope; both sides are compared as parsed JSON, so
        // spacing and key order do not matter.
        assertEquals(JsonParser.parseString(ok), JsonParser.parseString(data.getRawResponse()));

        String err = "{\"error_code\":401,\"error_description\":\"Invalid authToken\",\"data\":{\"session_id\":\"s1\"}}";
        BaseResponse soft = adapter.deserialize(JsonParser.parseString(err), BaseResponse.class, null);
        // A non-zero error_code makes the data block be ignored, so session_id stays null although
        // the data has one.
        assertNull(soft.session_id);
        assertEquals(401, (int) soft.getErrorObject().getErrorCode());
        assertEquals(ErrorModel.SOFT_ERROR, soft.getErrorObject().getErrorType());
        assertEquals("Invalid authToken", soft.getErrorObject().getDevMessage());
        assertEquals(JsonParser.parseString(err), JsonParser.parseString(soft.getErrorObject().rawResponse));

        String bare = "{\"error_code\":0,\"error_description\":\"ok\"}";
        BaseResponse empty = adapter.deserialize(JsonParser.parseString(bare), BaseResponse.class, null);
        assertNull(empty.getErrorObject());
        assertEquals(JsonParser.parseString(bare), JsonParser.parseString(empty.getRawResponse()));
    }

    /** Runs one BaseRequest and waits for its answer (the BaseResponse or the ErrorModel). */
    private Object call(String function, long timestamp) {
        Object[] out = new Object[1];
        BaseRequest request = new BaseRequest();
        request.setRequestUpdatedTimestamp(timestamp);
        request.execute(function, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                out[0] = response;
            }

            @Override
            public void onFailure(ErrorModel error) {
                out[0] = error;
            }
        });
        answeredAtOnce = out[0] != null;
        // Returns null when no answer came within the wait.
        for (int i = 0; i < 200 && out[0] == null; i++) host.waitFor(50);
        return out[0];
    }

    /** total, ok, updated, up to date, errors (and the reported error's code) of a saving MultiRequest. */
    private int[] multi(long timestamp, String... functions) {
        int[][] out = new int[1][];
        MultiRequest multi = new MultiRequest();
        multi.setRequestLangCode("en");
        multi.setRequestUpdatedTimestamp(timestamp);
        // Saving is on, so the stored rows can be counted with the DAOs afterwards.
        multi.setExecuteSave(true);
        for (String f : functions) multi.registerRequest(f);
        try {
            multi.executeMultiRequest((total, ok, updated, upToDate, errors, error) -> {
                // Fails if the report comes more than once.
                assertNull(out[0]);
                out[0] = error == null ? new int[]{total, ok, updated, upToDate, errors}
                        : new int[]{total, ok, updated, upToDate, errors, error.getErrorCode()};
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < 200 && out[0] == null; i++) host.waitFor(50);
        return out[0];
    }

    /** The error code a request gets from an API that answers with this HTTP status and body. */
    private int failureFromFakeApi(int status, String body) throws IOException {
        int port = AppHost.server().getPort();
        // The stub is stopped so that the plain HttpServer can bind the same loopback port, which
        // the app's API URL already points to; every path answers with the given status and body.
        AppHost.serverOn(false);
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        fake.createContext("/", ex -> {
            byte[] bytes = body.getBytes();
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
        try {
            return ((ErrorModel) call(GENERAL, 0)).getErrorCode();
        } finally {
            // Stops the fake server and brings the stub back on that port even when the call
            // fails.
            fake.stop(0);
            AppHost.serverOn(true);
        }
    }
}
