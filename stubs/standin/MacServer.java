package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ble.support.MacApi;
import app.ble.support.Md5Utils;
import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the MAC server that MacApi calls (not the real service): keeps, per user, the MAC of
 * the band bound to them. POST queryMac (user, token) answers {"code":0,"data":mac}; POST updateMac
 * (user, mac, token) binds a new MAC and answers {"code":0}, or {"code":1,"msg":...} for a wrong
 * token or a MAC that is not six hex pairs. Tokens are checked the way MacApi signs them.
 * Point the app at it with -Dwatchface.macUrl=http://127.0.0.1:PORT/ .
 */
public class MacServer extends NanoHTTPD {

    public final Map<String, String> macs = new ConcurrentHashMap<>();

    public MacServer(int port) throws IOException {
        super("127.0.0.1", port);
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        Map<String, String> params = session.getParms();
        String user = params.get("user");
        String mac = params.get("mac");
        JSONObject reply = new JSONObject();
        if (session.getUri().endsWith("/queryMac")
                && Md5Utils.md5String(user + MacApi.signSalt).equals(params.get("token"))) {
            reply.put("code", 0);
            reply.put("data", macs.get(user));
        } else if (session.getUri().endsWith("/updateMac")
                && Md5Utils.md5String(user + MacApi.signSalt + mac + MacApi.signSalt).equals(params.get("token"))) {
            if (mac != null && mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
                macs.put(user, mac);
                reply.put("code", 0);
            } else {
                reply.put("code", 1);
                reply.put("msg", "MAC地址格式错误");
            }
        } else {
            reply.put("code", 1);
            reply.put("msg", "签名错误");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toJSONString());
    }
}
