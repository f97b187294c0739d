/*
 * Stand-in for the app's backend and the Douyin open platform, for running and testing here.
 * One HTTPS server on 127.0.0.1 answers every host name the app uses (backend.example,
 * api.service.example, api.server.example, api.example, app.example, service.example,
 * media.example, open.douyin.com) from state kept in memory, seeded from stubs/standin/data.json.
 *
 *   java -cp <classes+gson+zxing> standin.StandInServer <port> <keystore.p12> <storepass> <data.json>
 *
 * Prints "READY" once listening, "CAPTCHA <code>" for every captcha image it serves and
 * "SMS <phone> <code>" for every SMS code it "sends"; the tests read these lines.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String SPREAD_LINK = "https://app.example/spread?product=%s&invite=%s";
    private static final String DOUYIN_AUTH_LINK =
            "https://open.douyin.com/platform/oauth/connect/?client_key=standin&response_type=code&scope=video.create&state=%s";

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** aj cookie -> {ai cookie, member id} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** captcha cookie -> code shown in its image */
    private final Map<String, String> captchas = new HashMap<>();
    /** phone -> last SMS code sent, until used */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** served path -> uploaded file */
    private final Map<String, Call.Part> uploads = new HashMap<>();
    /** Douyin video id -> open_id of the account that uploaded it */
    private final Map<String, String> videos = new HashMap<>();

    StandInServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("READY");
        System.out.flush();
    }

    public static void start(int port, String keystore, String storepass, String dataFile) throws Exception {
        StandInServer s = new StandInServer(Store.load(dataFile));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storepass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                s.handle(new Call(ex));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                    // headers were already sent
                }
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    private synchronized void handle(Call c) throws IOException {
        String route = c.path.toLowerCase(Locale.ROOT).replaceAll("(.)/$", "$1");
        if (c.host.equals("open.douyin.com")) {
            if (route.equals("/video/upload")) videoUpload(c);
            else if (route.equals("/video/create")) videoCreate(c);
            else c.send(404, "text/plain", "not found".getBytes());
        } else if (route.startsWith("/api/")) {
            api(c, route.substring(4));
        } else {
            file(c);
        }
    }

    // ---- backend API ----

    private void api(Call c, String route) throws IOException {
        switch (route) {
            case "/captcha": {
                String code = String.format("%04d", random.nextInt(10000));
                String key = hex(8);
                captchas.put(key, code);
                System.out.println("CAPTCHA " + code);
                System.out.flush();
                c.setCookie("ck", key);
                c.png(Pictures.captcha(code));
                return;
            }
            case "/comm/sendsms": sendSms(c); return;
            case "/comm/getbanners": banners(c); return;
            case "/comm/getnotices": {
                List<Object> list = new ArrayList<>();
                for (Store.Text n : store.notices) list.add(map("Id", "" + n.id, "AddTime", n.addTime, "Title", n.title));
                ok(c, page(c, "Records", list));
                return;
            }
            case "/comm/getnotice": text(c, store.text(store.notices, c.param("Id")), "消息不存在"); return;
            case "/comm/getarticle": text(c, store.text(store.articles, c.param("Id")), "文章不存在"); return;
            case "/comm/getabout": text(c, store.about, "暂无内容"); return;
            case "/comm/checkupdate": checkUpdate(c); return;
            case "/comm/uploadfile": uploadFile(c); return;
            case "/member/login": login(c); return;
            case "/member/smslogin": smsLogin(c); return;
            case "/member/resetpassword": resetPassword(c); return;
            case "/member/register": register(c); return;
            default:
                break;
        }
        if (!route.startsWith("/member/")) {
            c.send(404, "text/plain", "not found".getBytes());
            return;
        }
        Store.Member m = sessionMember(c);
        if (m == null) {
            fail(c, "登录已失效，请重新登录");
            return;
        }
        switch (route) {
            case "/member/info": info(c, m); break;
            case "/member/products": products(c); break;
            case "/member/subproducts": subProducts(c); break;
            case "/member/productinfo": productInfo(c, m); break;
            case "/member/spread": spread(c, m); break;
            case "/member/binddouyin": c.png(Pictures.qr(String.format(DOUYIN_AUTH_LINK, m.invite))); break;
            case "/member/douyinlist": douyinList(c, m); break;
            case "/member/deldouyin": deleteDouyin(c, m); break;
            case "/member/douyintoken": douyinToken(c, m); break;
            case "/member/validproducts": validProducts(c); break;
            case "/member/getspreadmaterials":
                ok(c, map("host", store.mediaHost, "list", store.spreadMaterials));
                break;
            case "/member/getteamlist": team(c, m); break;
            case "/member/drawcashlist": withdrawList(c, m); break;
            case "/member/drawcash": withdraw(c, m); break;
            case "/member/datalist": dataList(c, m); break;
            case "/member/changeinfo": changeInfo(c, m); break;
            case "/member/changepassword": changePassword(c, m); break;
            case "/member/changebankaccount": changeBankAccount(c, m); break;
            default: c.send(404, "text/plain", "not found".getBytes());
        }
    }

    private void sendSms(Call c) throws IOException {
        String phone = c.param("Phone");
        String captcha = captchas.get(c.cookies.get("ck"));
        Store.Member m = store.memberByPhone(phone);
        boolean register = c.intParam("Type", 0) == 1;
        if (!phone.matches("1\\d{10}")) {
            fail(c, "请输入正确的手机号");
        } else if (captcha == null || !captcha.equals(c.param("Code"))) {
            fail(c, "图形验证码错误");
        } else if (register && m != null) {
            fail(c, "该手机号已注册");
        } else if (!register && m == null) {
            fail(c, "该手机号未注册");
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS " + phone + " " + code);
            System.out.flush();
            ok(c, null);
        }
    }

    /** True, and the code used up, when code is the SMS code last sent to phone. */
    private boolean useSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private void login(Call c) throws IOException {
        Store.Member m = store.memberByPhone(c.param("Phone"));
        if (m == null || !m.password.equals(c.param("Password"))) {
            fail(c, "手机号或密码错误");
        } else {
            startSession(c, m);
        }
    }

    private void smsLogin(Call c) throws IOException {
        Store.Member m = store.memberByPhone(c.param("Phone"));
        if (m == null) fail(c, "该手机号未注册");
        else if (!useSms(m.phone, c.param("SmsCode"))) fail(c, "短信验证码错误");
        else startSession(c, m);
    }

    private void resetPassword(Call c) throws IOException {
        Store.Member m = store.memberByPhone(c.param("Phone"));
        String password = c.param("Password");
        if (m == null) fail(c, "该手机号未注册");
        else if (password.length() < 8 || password.length() > 16) fail(c, "密码长度为8-16位");
        else if (!useSms(m.phone, c.param("SmsCode"))) fail(c, "短信验证码错误");
        else {
            m.password = password;
            ok(c, null);
        }
    }

    private void register(Call c) throws IOException {
        String phone = c.param("Phone"), password = c.param("Password");
        if (!phone.matches("1\\d{10}")) fail(c, "请输入正确的手机号");
        else if (store.memberByPhone(phone) != null) fail(c, "该手机号已注册");
        else if (password.length() < 8 || password.length() > 16) fail(c, "密码长度为8-16位");
        else if (!useSms(phone, c.param("SmsCode"))) fail(c, "短信验证码错误");
        else {
            Store.Member m = new Store.Member();
            for (Store.Member t : store.members) m.id = Math.max(m.id, t.id + 1);
            m.phone = phone;
            m.password = password;
            m.nickname = m.weixin = m.bankName = m.bankNo = m.bankUser = "";
            m.face = "avatar/default.png";
            m.invite = hex(3).toUpperCase(Locale.ROOT);
            m.rank = "1";
            store.members.add(m);
            ok(c, null);
        }
    }

    private void startSession(Call c, Store.Member m) throws IOException {
        String ai = hex(8), aj = hex(16);
        sessions.put(aj, new String[]{ai, "" + m.id});
        c.setCookie("ai", ai);
        c.setCookie("aj", aj);
        ok(c, null);
    }

    private Store.Member sessionMember(Call c) {
        String[] s = sessions.get(c.cookies.get("aj"));
        if (s == null || !s[0].equals(c.cookies.get("ai"))) return null;
        return store.member(Integer.parseInt(s[1]));
    }

    private void banners(Call c) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Banner b : store.banners) {
            if (c.param("type").isEmpty() || c.param("type").equals(b.type)) {
                list.add(map("Id", "" + b.id, "Image", url(b.image), "Target", "" + b.target,
                        "Title", b.title, "Url", b.url));
            }
        }
        ok(c, list);
    }

    private void text(Call c, Store.Text t, String missing) throws IOException {
        if (t == null) fail(c, missing);
        else ok(c, map("Id", "" + t.id, "Title", t.title, "Content", t.content, "AddTime", t.addTime));
    }

    private void checkUpdate(Call c) throws IOException {
        for (Store.Update u : store.updates) {
            if (u.type == c.intParam("Type", 1)) {
                ok(c, map("Version", u.version, "VersionCode", u.versionCode, "Url", u.url, "Note", u.note, "Force", u.force));
                return;
            }
        }
        fail(c, "已是最新版本");
    }

    private void uploadFile(Call c) throws IOException {
        Call.Part part = c.files.isEmpty() ? null : c.files.containsKey("image") ? c.files.get("image") : c.files.values().iterator().next();
        if (part == null || part.data.length == 0) {
            fail(c, "请选择上传的文件");
            return;
        }
        String ext = part.fileName.matches(".*\\.\\w{1,5}") ? part.fileName.replaceAll(".*(\\.\\w+)$", "$1").toLowerCase(Locale.ROOT) : ".png";
        String name = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + hex(8) + ext;
        uploads.put("/" + name, part);
        ok(c, map("host", store.mediaHost, "fileName", name));
    }

    // ---- member API ----

    private void info(Call c, Store.Member m) throws IOException {
        List<Integer> self = ids(m);
        Store.DataRow all = sum(self, null, -1), today = sum(self, null, 0), yesterday = sum(self, null, 1);
        Map<String, Object> info = map("nickName", m.nickname, "bankName", m.bankName, "bankNO", m.bankNo,
                "bankUser", m.bankUser, "weixin", m.weixin, "phone", m.phone, "face", url(m.face), "invite", m.invite,
                "totalProfit", money(all.profit + all.cpmProfit), "surplus", money(m.surplus),
                "todayProfit", money(today.profit + today.cpmProfit),
                "yesterdayProfit", money(yesterday.profit + yesterday.cpmProfit));
        Map<String, Object> kf = map("wx", store.kf.wx, "wxnick", store.kf.wxnick, "wxqr", store.mediaHost + "kf/wxqr.png");
        ok(c, map("info", info, "kf", kf));
    }

    private Map<String, Object> productFields(Store.Product p) {
        List<Object> platforms = new ArrayList<>();
        for (Store.Platform f : p.platforms) platforms.add(map("Name", f.name, "Icon", url(f.icon), "Code", f.code));
        return map("Id", "" + p.id, "Name", p.name, "Icon", url(p.icon), "Platforms", platforms, "Rank", p.rank,
                "Billing", p.billing, "Price", p.price, "CpmPrice", p.cpmPrice, "Note", p.note, "State", p.state);
    }

    private void products(Call c) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Product p : store.products) {
            Map<String, Object> item = productFields(p);
            List<Object> subs = new ArrayList<>();
            for (Store.Product s : p.subProducts) {
                subs.add(map("Id", "" + s.id, "Name", s.name, "Icon", url(s.icon), "Rank", s.rank, "Price", s.price,
                        "CpmPrice", s.cpmPrice, "Billing", s.billing, "Note", s.note));
            }
            item.put("SubProducts", subs);
            list.add(item);
        }
        ok(c, page(c, "Products", list));
    }

    private void subProducts(Call c) throws IOException {
        Store.Product main = null;
        for (Store.Product p : store.products) {
            if (c.param("MainApp").equals("" + p.id)) main = p;
        }
        if (main == null) {
            fail(c, "产品不存在");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Store.Product s : main.subProducts) list.add(productFields(s));
        ok(c, page(c, "Products", list));
    }

    private void productInfo(Call c, Store.Member m) throws IOException {
        Store.Product p = store.product(c.param("Product"));
        if (p == null) {
            fail(c, "产品不存在");
            return;
        }
        String id = "" + p.id;
        Set<Integer> promoters = new HashSet<>();
        for (Store.DataRow r : store.dataRows) {
            if (r.product == p.id) promoters.add(r.member);
        }
        List<Integer> self = ids(m);
        Store.DataRow all = sum(self, id, -1), today = sum(self, id, 0);
        Map<String, Object> selfProfit = map("totalProfit", money(all.profit), "todayProfit", money(today.profit),
                "totalOrders", "" + all.orders, "todayShowCount", "" + today.showCount, "todayPayCount", "" + today.payCount,
                "totalPlayedAd", "" + all.playedAd, "todayPlayedAd", "" + today.playedAd, "todayShowAd", "" + today.showAd,
                "totalCpmProfit", money(all.cpmProfit));
        Map<String, Object> data = map("title", p.name, "note", p.note, "icon", url(p.icon), "price", p.price,
                "cpmPrice", p.cpmPrice, "billing", p.billing, "settlement", p.settlement,
                "level1_rate", p.level1Rate, "level2_rate", p.level2Rate, "promotion", "" + promoters.size(),
                "selfProfit", selfProfit, "cpmCount", map("MaxPrice", p.maxPrice, "AvgPrice", p.avgPrice));
        for (int level = 1; level <= 2; level++) {
            List<Integer> team = new ArrayList<>();
            for (Store.Member t : store.team(m, level)) team.add(t.id);
            Store.DataRow tAll = sum(team, id, -1), tToday = sum(team, id, 0);
            data.put("level" + level + "Team", map("todayProfit", money(tToday.profit), "totalProfit", money(tAll.profit),
                    "totalOrders", "" + tAll.orders, "totalPlayedAd", "" + tAll.playedAd,
                    "totalCpmProfit", money(tAll.cpmProfit)));
        }
        ok(c, data);
    }

    private void spread(Call c, Store.Member m) throws IOException {
        Store.Product p = store.product(c.param("Product"));
        if (p == null) {
            fail(c, "产品不存在");
            return;
        }
        String link = String.format(SPREAD_LINK, p.id, m.invite);
        if (c.host.equals("api.example")) c.png(Pictures.qr(link));
        else ok(c, null);
    }

    private void douyinList(Call c, Store.Member m) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Douyin d : store.douyin) {
            if (d.member == m.id) {
                list.add(map("Id", "" + d.id, "Avatar", url(d.avatar), "Gender", d.gender, "NickName", d.nickname,
                        "State", d.state, "Validity", d.validity));
            }
        }
        ok(c, page(c, "Accounts", list));
    }

    private void deleteDouyin(Call c, Store.Member m) throws IOException {
        for (Iterator<Store.Douyin> it = store.douyin.iterator(); it.hasNext(); ) {
            Store.Douyin d = it.next();
            if (d.member == m.id && c.param("Id").equals("" + d.id)) {
                it.remove();
                ok(c, null);
                return;
            }
        }
        fail(c, "抖音号不存在");
    }

    private void douyinToken(Call c, Store.Member m) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Douyin d : store.douyin) {
            if (d.member == m.id && "1".equals(d.state)) {
                list.add(map("Openid", d.openid, "Nickname", d.nickname, "Accesstoken", d.accessToken));
            }
        }
        ok(c, list);
    }

    private void validProducts(Call c) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Product p : store.products) {
            List<Store.Product> family = new ArrayList<>(p.subProducts);
            family.add(0, p);
            for (Store.Product f : family) {
                if (f.appid != null && "1".equals(f.state)) {
                    list.add(map("Id", "" + f.id, "Name", f.name, "Appid", f.appid, "SpreadTitle", f.spreadTitle, "Url", f.url));
                }
            }
        }
        ok(c, list);
    }

    private void team(Call c, Store.Member m) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Member t : store.team(m, 1)) {
            list.add(map("Face", url(t.face), "Nickname", t.nickname, "Rank", t.rank, "Wx", t.weixin));
        }
        ok(c, page(c, "Team", list));
    }

    private void withdrawList(Call c, Store.Member m) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Store.Withdraw w : store.withdraws) {
            if (w.member == m.id) {
                list.add(map("Amount", money(w.amount), "AddTime", w.addTime, "Note", w.note, "Rate", w.rate, "State", w.state));
            }
        }
        ok(c, page(c, "Records", list));
    }

    private void withdraw(Call c, Store.Member m) throws IOException {
        double amount;
        try {
            amount = Double.parseDouble(c.param("Amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (m.bankName.isEmpty() || m.bankNo.isEmpty() || m.bankUser.isEmpty()) {
            fail(c, "请先完善收款信息");
        } else if (amount < 1) {
            fail(c, "提现金额不能少于1元");
        } else if (amount > m.surplus + 0.001) {
            fail(c, "可提现余额不足");
        } else {
            m.surplus = Math.round((m.surplus - amount) * 100) / 100.0;
            Store.Withdraw w = new Store.Withdraw();
            w.member = m.id;
            w.amount = amount;
            w.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            w.note = "";
            w.rate = store.withdrawRate;
            w.state = "0";
            store.withdraws.add(0, w);
            ok(c, map("surplus", money(m.surplus)));
        }
    }

    private void dataList(Call c, Store.Member m) throws IOException {
        LocalDate start, end;
        try {
            start = c.param("Start").isEmpty() ? LocalDate.MIN : LocalDate.parse(c.param("Start"), DateTimeFormatter.ofPattern("y-M-d"));
            end = c.param("End").isEmpty() ? LocalDate.MAX : LocalDate.parse(c.param("End"), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            fail(c, "日期格式不正确");
            return;
        }
        List<Store.DataRow> rows = new ArrayList<>();
        for (Store.DataRow r : store.dataRows) {
            LocalDate date = LocalDate.now().minusDays(r.daysAgo);
            if (r.member == m.id && !date.isBefore(start) && !date.isAfter(end)) rows.add(r);
        }
        rows.sort((a, b) -> a.daysAgo - b.daysAgo);
        List<Object> list = new ArrayList<>();
        for (Store.DataRow r : rows) {
            Store.Product p = store.product("" + r.product);
            list.add(map("Name", p.name, "Icon", url(p.icon), "ShowAd", "" + r.showAd, "PlayedAd", "" + r.playedAd,
                    "ShowCount", "" + r.showCount, "PayCount", "" + r.payCount, "Profit", money(r.profit + r.cpmProfit),
                    "Date", LocalDate.now().minusDays(r.daysAgo).toString(), "DyName", r.dyName));
        }
        ok(c, page(c, "DataList", list));
    }

    private void changeInfo(Call c, Store.Member m) throws IOException {
        if (c.params.containsKey("Weixin") && c.param("Weixin").isEmpty()) {
            fail(c, "微信号不能为空");
        } else if (c.params.containsKey("Nickname") && c.param("Nickname").isEmpty()) {
            fail(c, "昵称不能为空");
        } else {
            if (c.params.containsKey("Weixin")) m.weixin = c.param("Weixin");
            if (c.params.containsKey("Nickname")) m.nickname = c.param("Nickname");
            if (!c.param("Face").isEmpty()) m.face = c.param("Face");
            ok(c, null);
        }
    }

    private void changePassword(Call c, Store.Member m) throws IOException {
        String password = c.param("NewPassword");
        if (!m.password.equals(c.param("OldPassword"))) fail(c, "原密码错误");
        else if (password.length() < 8 || password.length() > 16) fail(c, "密码长度为8-16位");
        else {
            m.password = password;
            ok(c, null);
        }
    }

    private void changeBankAccount(Call c, Store.Member m) throws IOException {
        if (c.param("Bankname").isEmpty() || c.param("BankNO").isEmpty() || c.param("BankUser").isEmpty()) {
            fail(c, "请填写完整的收款信息");
        } else {
            m.bankName = c.param("Bankname");
            m.bankNo = c.param("BankNO");
            m.bankUser = c.param("BankUser");
            ok(c, null);
        }
    }

    // ---- Douyin open platform ----

    private Store.Douyin douyinAccount(Call c) {
        Store.Douyin d = store.douyinByOpenid(c.param("open_id"));
        return d != null && "1".equals(d.state) && d.accessToken.equals(c.param("access_token")) ? d : null;
    }

    private void videoUpload(Call c) throws IOException {
        Store.Douyin d = douyinAccount(c);
        Call.Part video = c.files.get("video");
        if (d == null) {
            douyinError(c, 2190008, "access_token无效或已过期");
        } else if (video == null || video.data.length == 0) {
            douyinError(c, 2190002, "缺少视频文件");
        } else {
            String id = "v0" + hex(12);
            videos.put(id, d.openid);
            c.json(map("data", map("video", map("video_id", id), "error_code", 0, "description", "")));
        }
    }

    private void videoCreate(Call c) throws IOException {
        Store.Douyin d = douyinAccount(c);
        if (d == null) {
            douyinError(c, 2190008, "access_token无效或已过期");
        } else if (!d.openid.equals(videos.get(c.param("video_id")))) {
            douyinError(c, 2190015, "video_id不存在");
        } else {
            videos.remove(c.param("video_id"));
            c.json(map("data", map("item_id", "@" + hex(12), "error_code", 0, "description", "")));
        }
    }

    private void douyinError(Call c, int code, String description) throws IOException {
        c.json(map("data", map("error_code", code, "description", description)));
    }

    // ---- files, pages and images ----

    private void file(Call c) throws IOException {
        Call.Part upload = uploads.get(c.path);
        Store.Page page = store.pages.get(c.path);
        String lower = c.path.toLowerCase(Locale.ROOT);
        if (upload != null) {
            c.send(200, lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg"
                    : "application/octet-stream", upload.data);
        } else if (page != null && (c.host.equals("app.example") || c.host.equals("service.example"))) {
            c.html(page.title, page.body);
        } else if (c.host.equals("media.example") && lower.endsWith(".apk") && apk(c.path) != null) {
            Store.Update u = apk(c.path);
            byte[] data = new byte[u.size];
            // The download is pseudo-random bytes seeded with the listed size, so it has the
            // listed length and is the same on every request, but unlike a real Android package it
            // is not a ZIP archive, so an installer cannot open it.
            new java.util.Random(u.size).nextBytes(data);
            c.send(200, "application/vnd.android.package-archive", data);
        } else if (c.host.equals("media.example") && lower.equals("/kf/wxqr.png")) {
            c.png(Pictures.qr("weixin://contacts/profile/" + store.kf.wx));
        } else if (c.host.equals("media.example") && lower.matches(".*\\.(png|jpe?g)")) {
            c.png(Pictures.placeholder(c.path));
        } else {
            c.send(404, "text/plain", "not found".getBytes());
        }
    }

    private Store.Update apk(String path) {
        for (Store.Update u : store.updates) {
            if (u.url.endsWith(path)) return u;
        }
        return null;
    }

    // ---- helpers ----

    private static void ok(Call c, Object data) throws IOException {
        Map<String, Object> body = map("result", "0", "message", "成功");
        if (data != null) body.put("data", data);
        c.json(body);
    }

    private static void fail(Call c, String message) throws IOException {
        c.json(map("result", "1", "message", message));
    }

    /** One page of list as {key: [...], HasMore: bool}, by the Page (from 1) and PageSize parameters. */
    private static Map<String, Object> page(Call c, String key, List<Object> list) {
        int size = c.intParam("PageSize", 10);
        if (size <= 0) size = 10;
        int from = (Math.max(1, c.intParam("Page", 1)) - 1) * size;
        int n = list.size();
        return map(key, new ArrayList<>(list.subList(Math.min(from, n), Math.min(from + size, n))), "HasMore", from + size < n);
    }

    /** The member's own id, as the one-element list sum() takes. */
    private static List<Integer> ids(Store.Member m) {
        List<Integer> ids = new ArrayList<>();
        ids.add(m.id);
        return ids;
    }

    /** Sums the data rows of the members, of one product (null: all) and one day (-1: all days). */
    private Store.DataRow sum(List<Integer> members, String product, int daysAgo) {
        Store.DataRow s = new Store.DataRow();
        for (Store.DataRow r : store.dataRows) {
            if (members.contains(r.member) && (product == null || product.equals("" + r.product))
                    && (daysAgo < 0 || daysAgo == r.daysAgo)) {
                s.showAd += r.showAd;
                s.playedAd += r.playedAd;
                s.showCount += r.showCount;
                s.payCount += r.payCount;
                s.orders += r.orders;
                s.profit += r.profit;
                s.cpmProfit += r.cpmProfit;
            }
        }
        return s;
    }

    /** A data file path like "images/p1.png" as a full address on the media host. */
    private String url(String path) {
        if (path == null || path.startsWith("http")) return path;
        return store.mediaHost + path.replaceAll("^/+", "");
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
