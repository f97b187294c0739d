/*
 * Gives each member and common backend endpoint its own blocking method, which returns the raw
 * response text from the HttpHelper inherited from BaseApi and leaves parsing to the caller. Write
 * calls build a JSONObject, wrap its text in a UTF-8 StringEntity marked application/json and POST
 * it. Read calls either append a query string by hand or pass a RequestParams to getWithParams or
 * deleteWithParams. URLs are formed by joining apiUrl and a path directly, not through buildUrl.
 * Each method logs its response, and several also log the URL or request body first.
 */
package com.zz2020.ztbclient.utils.api;

import android.content.Context;

import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.http.RequestParams;
import com.zz2020.ztbclient.utils.log.Logger;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 会员及通用接口的网络请求
 */
public class MemberApi extends BaseApi {
    /**
     * Public and static; apiUrl appends the api segment to it, and every request URL in this class
     * starts from apiUrl.
     */
    public static final String hostUrl = "https://backend.example/";
    public static final String apiUrl = hostUrl + "api/";

    /**
     * Used both as the content type set on each StringEntity and as the content type argument to
     * http.post, so the two always match.
     */
    private final String contentType = "application/json";
    /**
     * Charset for every StringEntity body; sendCode also names utf-8 as a literal for its URL
     * encoding step.
     */
    private final String charset = "utf-8";

    public MemberApi(Context context) {
        super(context);
    }

    /**
     * Posts Phone, Code, Type and ActType to comm/sendsms. Type and actType arrive as strings but
     * go into the JSON as numbers.
     */
    public String sendCode(String phone, String code, String type, String actType) throws RequestException {
        JSONObject param = new JSONObject();
        try {
            param.put("Phone", phone);
            param.put("Code",code);
            // Integer.parseInt throws NumberFormatException on non-numeric input such as "a". The
            // catch below swallows it, so the body then holds Phone and Code but neither Type nor
            // ActType, and the request is still sent.
            param.put("Type", Integer.parseInt(type));
            param.put("ActType", Integer.parseInt(actType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        Logger.e("xxx","sendCode input:"+text);

        // Only this method sends the body percent-encoded, e.g. {"Code":"1"} becomes
        // %7B%22Code%22%3A%221%22%7D; the other POSTs send the JSON text as is. If encoding
        // throws, body keeps the plain JSON.
        String body = text;
        try {
            body = URLEncoder.encode(body, "utf-8");
            Logger.e("xxx","sendCode input2:"+body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays null if the StringEntity constructor or setContentType throws; the null is still
        // passed to http.post.
        StringEntity entity = null;
        try {
            entity = new StringEntity(body, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The earlier steps catch their own exceptions, so the declared RequestException can only
        // arise from this call onward.
        String result = http.post(context, apiUrl + "/comm/sendsms", entity, contentType);
        Logger.e("xxx","sendCode output:"+result);
        return result;
    }

    public String getBanners() throws RequestException {
        // The type filter is a fixed query string appended to the path, so no RequestParams is
        // built here.
        String result = http.get(apiUrl + "/comm/getbanners" + "?type=1");
        Logger.e("xxx","getBanners output:"+result);
        return result;
    }

    public String getHomeProducts(int page, int pageSize) throws RequestException {
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        // Page and PageSize travel in a RequestParams rather than a hand-built query. Every
        // getWithParams and deleteWithParams call in this class passes null as the third argument.
        String result = http.getWithParams(context, apiUrl + "/member/products", null, params);
        Logger.e("xxx","getHome output:"+result);
        return result;
    }

    public String login(String phone, String pass) throws RequestException
    {
        JSONObject param = new JSONObject();
        try {
            param.put("Phone", phone);
            param.put("Password",pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        // Logs only the phone, so the JSON holding the password is not written to the log.
        // sendCode and the change methods log their full body, and changePassword logs no input at
        // all.
        Logger.e("xxx","login input:"+phone);
        StringEntity entity = null;
        try {
            entity = new StringEntity(text, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = http.post(context, apiUrl + "/member/login", entity, contentType);
        Logger.e("xxx","login output:"+result);
        return result;
    }

    public String getProductInfo(String product) throws RequestException
    {
        // The product value is appended as given, with no encoding step, whereas getSpread sends
        // the same Product key through RequestParams.
        String url = apiUrl + "/member/productinfo?Product=" + product;
        Logger.e("xxx", "getProductInfo.url=" + url);
        String result = http.get(url);
        Logger.e("xxx","getProductInfo output:"+result);
        return result;
    }

    public String getSpread(String app) throws RequestException
    {
        RequestParams params = new RequestParams();
        params.put("Product", app);
        String result = http.getWithParams(context, apiUrl + "/member/spread", null, params);
        Logger.e("xxx","getSpread output:"+result);
        return result;
    }

    public String getDouyinList(int page, int pageSize) throws RequestException
    {
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        String result = http.getWithParams(context, apiUrl + "/member/douyinlist", null, params);
        Logger.e("xxx","douyinlist output:"+result);
        return result;
    }

    public String deleteDouyin(String id) throws RequestException{
        RequestParams params = new RequestParams();
        params.put("Id", id);
        // Sent as an HTTP DELETE with the Id carried in RequestParams; it is the only call here
        // that is neither GET nor POST.
        String result = http.deleteWithParams(context, apiUrl + "/member/deldouyin", null, params);
        Logger.e("xxx","deldouyin output:"+result);
        return result;
    }

    public String getSpreadMaterials() throws RequestException {
        String result = http.get(apiUrl + "/member/GetSpreadMaterials");
        Logger.e("xxx","getSpreadMaterials output:"+result);
        return result;
    }

    public String getNotices(int page, int pageSize) throws RequestException {
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        String result = http.getWithParams(context, apiUrl + "/comm/getnotices", null, params);
        Logger.e("xxx","getnotices output:"+result);
        return result;
    }

    /**
     * Fetches one notice by Id; it is the single-item counterpart of the paged getNotices.
     */
    public String getNotice(String id) throws RequestException {
        RequestParams params = new RequestParams();
        params.put("Id", id);
        String result = http.getWithParams(context, apiUrl + "/comm/getnotice", null, params);
        Logger.e("xxx","getnotice output:"+result);
        return result;
    }

    public String getInfo() throws RequestException {
        Logger.e("xxx", "getInfo.url=" + apiUrl + "/member/info");
        String result = http.get(apiUrl + "/member/info");
        Logger.e("xxx","getInfo output:"+result);
        return result;
    }

    public String changeBankAccount(String bankname, String bankno, String bankuser) throws RequestException {
        JSONObject param = new JSONObject();
        try {
            // The keys go out exactly as spelled here, with mixed casing: Bankname, BankNO,
            // BankUser.
            param.put("Bankname", bankname);
            param.put("BankNO", bankno);
            param.put("BankUser", bankuser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        Logger.e("xxx","changebankaccount input:"+text);
        StringEntity entity = null;
        try {
            entity = new StringEntity(text, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = http.post(context, apiUrl + "/member/changebankaccount", entity, contentType);
        Logger.e("xxx","changebankaccount output:"+result);
        return result;
    }


    public String getAbout() throws RequestException {
        Logger.e("xxx", "getabout.url=" + apiUrl + "/comm/getabout");
        String result = http.get(apiUrl + "/comm/getabout");
        Logger.e("xxx","getabout output:"+result);
        return result;
    }

    public String getTeamList(int page, int pageSize) throws RequestException{
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        String result = http.getWithParams(context, apiUrl + "/member/getteamlist", null, params);
        Logger.e("xxx","getteamlist output:"+result);
        return result;
    }

    public String getDrawCashList(int page, int pageSize) throws RequestException {
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        String result = http.getWithParams(context, apiUrl + "/member/drawcashlist", null, params);
        Logger.e("xxx","drawcashlist output:"+result);
        return result;
    }

    /**
     * Posts to the same changeinfo endpoint as changeInfo, but the body holds only the Weixin key.
     */
    public String changeInfoWeixin(String weixin) throws RequestException{
        JSONObject param = new JSONObject();
        try {
            param.put("Weixin", weixin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        Logger.e("xxx","changeinfoWeixin input:"+text);
        StringEntity entity = null;
        try {
            entity = new StringEntity(text, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = http.post(context, apiUrl + "/member/changeinfo", entity, contentType);
        Logger.e("xxx","changeinfoWeixin output:"+result);
        return result;
    }

    public String drawCash(String amount) throws RequestException
    {
        JSONObject param = new JSONObject();
        try {
            // Amount is put as the String received, so it goes out as a JSON string, not a number.
            // For example, "10.5" yields {"Amount":"10.5"}.
            param.put("Amount", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        Logger.e("xxx","drawcash input:"+text);
        StringEntity entity = null;
        try {
            entity = new StringEntity(text, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = http.post(context, apiUrl + "/member/drawcash", entity, contentType);
        Logger.e("xxx","drawcash output:"+result);
        return result;
    }

    /**
     * Sends Nickname and Face together. Either can be null, in which case JSONObject.put drops
     * that key rather than sending it.
     */
    public String changeInfo(String nickname, String face) throws RequestException{
        JSONObject param = new JSONObject();
        try {
            param.put("Nickname", nickname);
            param.put("Face", face);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        Logger.e("xxx","changeinfo input:"+text);
        StringEntity entity = null;
        try {
            entity = new StringEntity(text, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = http.post(context, apiUrl + "/member/changeinfo", entity, contentType);
        Logger.e("xxx","changeinfo output:"+result);
        return result;
    }


    public String getDataList(int page, int pageSize, String start, String end) throws RequestException{
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        // Start and End pass through RequestParams as the strings given, with no format check in
        // this method.
        params.put("Start", start);
        params.put("End", end);
        String result = http.getWithParams(context, apiUrl + "/member/datalist", null, params);
        Logger.e("xxx","datalist output:"+result);
        return result;
    }

    /**
     * Follows the same POST pattern as login, but nothing from the request is logged, only the
     * response.
     */
    public String changePassword(String old, String newpass) throws RequestException
    {
        JSONObject param = new JSONObject();
        try {
            param.put("OldPassword", old);
            param.put("NewPassword", newpass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = param.toString();
        StringEntity entity = null;
        try {
            entity = new StringEntity(text, charset);
            entity.setContentType(contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = http.post(context, apiUrl + "/member/changepassword", entity, contentType);
        Logger.e("xxx","changepassword output:"+result);
        return result;
    }

    public String getSubProducts(int page, int pageSize, String id) throws RequestException {
        RequestParams params = new RequestParams();
        params.put("Page", page);
        params.put("PageSize", pageSize);
        // The id argument is sent under the key MainApp, alongside the paging values.
        params.put("MainApp", id);
        String result = http.getWithParams(context, apiUrl + "/member/subproducts", null, params);
        Logger.e("xxx","subproducts output:"+result);
        return result;
    }

    public String checkUpdate() throws RequestException {
        RequestParams params = new RequestParams();
        // Type is fixed at 1, matching the fixed type filter in getBanners.
        params.put("Type", 1);
        String result = http.getWithParams(context, apiUrl + "/comm/CheckUpdate", null, params);
        Logger.e("xxx","CheckUpdate output:"+result);
        return result;
    }

    public String getArticle(String id) throws RequestException {
        // Id is appended to the query unencoded, as in getProductInfo.
        String url = apiUrl + "/comm/getarticle" + "?Id=" + id;
        Logger.e("xxx", "getarticle.url=" + url);
        String result = http.get(url);
        Logger.e("xxx","getarticle output:"+result);
        return result;
    }

    /**
     * Plain GET with no parameters; any identification of the member has to come from HttpHelper
     * itself.
     */
    public String getDouyinToken() throws RequestException {
        Logger.e("xxx", "douyinToken.url=" + apiUrl + "/member/DouyinToken");
        String result = http.get(apiUrl + "/member/DouyinToken");
        Logger.e("xxx","douyinToken output:"+result);
        return result;
    }

    public String getValidProducts() throws RequestException {
        Logger.e("xxx", "validProducts.url=" + apiUrl + "/member/ValidProducts");
        // Plain GET with no parameters; the response text is returned unparsed like every other
        // method here.
        String result = http.get(apiUrl + "/member/ValidProducts");
        Logger.e("xxx","validProducts output:"+result);
        return result;
    }
}
