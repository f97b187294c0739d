/*
 * Stand-in for the app's backend and the Douyin open platform, for running and testing here:
 * the in-memory state of the stand-in server (StandInServer), seeded from stubs/standin/data.json.
 * Field names are the keys of data.json.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {

    static class Member {
        int id, inviter;
        String phone, password, nickname, face, weixin, invite, rank;
        String bankName, bankNo, bankUser;
        double surplus;
    }

    static class Platform {
        String name, icon, code;
    }

    static class Product {
        int id;
        String name, icon, rank, billing, price, cpmPrice, note, state, settlement;
        String level1Rate, level2Rate, maxPrice, avgPrice;
        String appid, spreadTitle, url;
        List<Platform> platforms = new ArrayList<>();
        List<Product> subProducts = new ArrayList<>();
    }

    static class Banner {
        int id, target;
        String type, image, title, url;
    }

    /** A notice, an article or the about text. */
    static class Text {
        int id;
        String title, content, addTime;
    }

    /** One day of one member's promotion of one product. */
    static class DataRow {
        int member, product, daysAgo;
        String dyName;
        int showAd, playedAd, showCount, payCount, orders;
        double profit, cpmProfit;
    }

    static class Withdraw {
        int member;
        double amount;
        String addTime, note, rate, state;
    }

    static class Douyin {
        int id, member;
        String openid, accessToken, nickname, avatar, gender, state, validity;
    }

    static class Update {
        int type, size;
        String version, versionCode, url, note;
        boolean force;
    }

    static class Kf {
        String wx, wxnick;
    }

    static class Page {
        String title, body;
    }

    Kf kf;
    Text about;
    String withdrawRate;
    String mediaHost;
    List<String> spreadMaterials = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Text> notices = new ArrayList<>();
    List<Text> articles = new ArrayList<>();
    List<DataRow> dataRows = new ArrayList<>();
    List<Withdraw> withdraws = new ArrayList<>();
    List<Douyin> douyin = new ArrayList<>();
    List<Update> updates = new ArrayList<>();
    Map<String, Page> pages = new HashMap<>();

    static Store load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        Store s = new Gson().fromJson(text, Store.class);
        // a sub-product takes what data.json leaves out of it from its main product
        for (Product p : s.products) {
            for (Product sub : p.subProducts) {
                if (sub.billing == null) sub.billing = p.billing;
                if (sub.settlement == null) sub.settlement = p.settlement;
                if (sub.level1Rate == null) sub.level1Rate = p.level1Rate;
                if (sub.level2Rate == null) sub.level2Rate = p.level2Rate;
                if (sub.maxPrice == null) sub.maxPrice = p.maxPrice;
                if (sub.avgPrice == null) sub.avgPrice = p.avgPrice;
                if (sub.state == null) sub.state = p.state;
                if (sub.platforms.isEmpty()) sub.platforms = p.platforms;
            }
        }
        return s;
    }

    Member memberByPhone(String phone) {
        for (Member m : members) {
            if (m.phone.equals(phone)) return m;
        }
        return null;
    }

    Member member(int id) {
        for (Member m : members) {
            if (m.id == id) return m;
        }
        return null;
    }

    /** Members the given member invited (level 1), or those they invited in turn (level 2). */
    List<Member> team(Member m, int level) {
        List<Member> out = new ArrayList<>();
        for (Member t : members) {
            Member up = member(t.inviter);
            if (level == 1 ? t.inviter == m.id : up != null && up.inviter == m.id) out.add(t);
        }
        return out;
    }

    /** A main product or a sub-product by id. */
    Product product(String id) {
        for (Product p : products) {
            if (String.valueOf(p.id).equals(id)) return p;
            for (Product s : p.subProducts) {
                if (String.valueOf(s.id).equals(id)) return s;
            }
        }
        return null;
    }

    Text text(List<Text> list, String id) {
        for (Text t : list) {
            if (String.valueOf(t.id).equals(id)) return t;
        }
        return null;
    }

    Douyin douyinByOpenid(String openid) {
        for (Douyin d : douyin) {
            if (d.openid.equals(openid)) return d;
        }
        return null;
    }
}
