// Stand-in for the pay server that com.fenridor.Illyaalarm.etc.PlayerData and .pay.PayActivity post to
// (R.string.cnServer + a path string, res/values/pay.xml). A plain local HTTP server on 127.0.0.1: it opens
// orders with a new trade number and answers a trade check "not paid". Nothing is charged; only test code
// (src/test/java/payserver) may mark a trade paid, the program never does. Run as its own process with
// `mvn -B compile exec:java` (README); tests start it in-process.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PayServerStandIn {

    /** cnServer in res/values/pay.xml is "http://127.0.0.1:" + PORT + "/". */
    public static final int PORT = 18471;

    /** The path strings of res/values/pay.xml (cnServer + path, no slash added by the callers). */
    public static final String ALI_PRE_PAY = "/api/alipay";     // aliPrePayApi
    public static final String TRADE_INFO = "/api/tradeinfo";   // cnGetTradeInfo

    /** JSON keys: the values of R.string.trades / errMsg / productID. */
    static final String KEY_TRADES = "trades";
    static final String KEY_ERR_MSG = "errMsg";
    static final String KEY_PRODUCT_ID = "productID";

    private static HttpServer server;

    /** trade number -> product id of every order opened. */
    static final Map<String, String> orders = new ConcurrentHashMap<>();
    /** trade numbers that test code marked paid. */
    static final Set<String> paid = ConcurrentHashMap.newKeySet();
    private static final AtomicLong counter = new AtomicLong();

    /**
     * Starts the server once; later calls do nothing. The server threads are daemon threads, so they
     * never keep the JVM alive.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext(ALI_PRE_PAY, new Handler(ALI_PRE_PAY));
            s.createContext(TRADE_INFO, new Handler(TRADE_INFO));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    s.start();
                }
            });
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("pay server stand-in cannot listen on 127.0.0.1:" + PORT, e);
        }
    }

    /** Runs the stand-in as its own process (README): serves until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("pay server stand-in on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    static String newOrder(String productID) {
        String tradeNo = "T" + System.currentTimeMillis() + "-" + counter.incrementAndGet();
        orders.put(tradeNo, productID == null ? "" : productID);
        return tradeNo;
    }

    static class Handler implements HttpHandler {
        final String path;

        Handler(String path) {
            this.path = path;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                if (!"POST".equals(ex.getRequestMethod()) || !path.equals(ex.getRequestURI().getPath())) {
                    send(ex, 404, new byte[0]);
                    return;
                }
                JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                if (ALI_PRE_PAY.equals(path)) {
                    // The client cuts the first and last character (a JSON string literal's quotes),
                    // turns the escaped ampersands into & and reads out_trade_no%22%3A%22<no>%22 from biz_content.
                    String tradeNo = newOrder(req.optString("productID"));
                    String biz = new JSONObject()
                            .put("out_trade_no", tradeNo)
                            .put("subject", req.optString("productID"))
                            .toString();
                    String orderInfo = "app_id=stand-in"
                            + "\\u0026biz_content=" + URLEncoder.encode(biz, "UTF-8")
                            + "\\u0026method=alipay.trade.app.pay"
                            + "\\u0026charset=utf-8";
                    send(ex, 200, ("\"" + orderInfo + "\"").getBytes(Charset.forName("GBK")));
                } else {
                    String tradeNo = req.optString(KEY_TRADES);
                    JSONObject re = new JSONObject();
                    if (paid.contains(tradeNo)) {
                        re.put(KEY_PRODUCT_ID, orders.get(tradeNo));
                    } else if (orders.containsKey(tradeNo)) {
                        re.put(KEY_ERR_MSG, "未支付");
                    } else {
                        re.put(KEY_ERR_MSG, "订单不存在");
                    }
                    send(ex, 200, re.toString().getBytes("UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 400, new byte[0]);
            }
        }
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
