/*
 * Converts between Java objects and JSON text, and reads single fields out of JSON strings.
 * toJson, fromJson and fromList use fastjson, while each get*Value method parses the whole string
 * with org.json on every call and reads one top-level key. No method throws: each catches any
 * exception, logs it under the JsonUtils tag and returns its default. A caller therefore cannot
 * tell a failure apart from a stored value equal to that default.
 */
package com.telnoren.library;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonUtils
 * 数据处理工具类
 */
public class JsonUtils {
    private final static String TAG = "JsonUtils";
    /**
     * 对象转化为json字符串
     * @param obj obj
     * @return json
     */
    public static String toJson(Object obj) {
        // Null input skips serialization and returns the empty string, the same result as a failed
        // serialization.
        String json = "";
        if (obj != null) {
            try {
                json = JSON.toJSONString(obj);
            } catch (Exception e) {
                Log.e(TAG, "toJson error: " + e.getMessage(), e);
            }
        }

        return json;
    }

    /**
     * json转化为对象
     * @param returnStr returnStr
     * @param cls cls
     * @param <T> 类的对象
     */
    public static <T> T fromJson(String returnStr, Class<T> cls) {
        T t = null;
        // TextUtils.isEmpty is true for both null and "", so either input returns null without
        // parsing.
        if (!TextUtils.isEmpty(returnStr)) {
            try {
                t = JSON.parseObject(returnStr, cls);
            } catch (Exception e) {
                Log.e(TAG, "fromJson error: " + e.getMessage(), e);
            }
        }

        return t;
    }

    /**
     * json 转 list
     * @param resultStr resultStr
     * @param cls cls
     * @param <T> 类的对象
     */
    public static <T> ArrayList<T> fromList(String resultStr, Class<T> cls){
        // A list is returned even on failure. parseArray finishes before addAll runs, so a failure
        // leaves the list empty rather than half filled.
        ArrayList<T> tList = new ArrayList<T>();
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                tList.addAll(JSON.parseArray(resultStr, cls));
            } catch (Exception e) {
                Log.e(TAG, "fromList error: " + e.getMessage(), e);
            }
        }

        return tList;
    }

    /**
     * 解析json返回数据中的 string
     * @param json json
     * @param key key
     */
    public static String getStringValue(String json,String key){
        String result = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // org.json's getString turns non-string values into text, so {"n":5} with key n
                // yields "5"; a missing key throws and gives "".
                result = object.getString(key);
            } catch (Exception e) {
                Log.e(TAG, "getStringValue error: " + e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * 解析json返回数据中的 int
     * @param json json
     * @param key key
     */
    public static int getIntValue(String json,String key){
        int result = 0;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // getInt also accepts numbers stored as text and drops fractions, so "7" and 7.9
                // both read as 7. A missing key gives 0, the same as a stored 0.
                result = object.getInt(key);
            } catch (Exception e) {
                Log.e(TAG, "getIntValue error: " + e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * 解析json返回数据中的 double
     * @param json json
     * @param key key
     */
    public static Double getDoubleValue(String json,String key){
        // The primitive is boxed on return, so the Double is never null; any failure gives 0.0.
        double d = 0;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                d = object.getDouble(key);
            } catch (Exception e) {
                Log.e(TAG, "getDoubleValue error: " + e.getMessage(), e);
            }
        }

        return d;
    }

    /**
     * 解析json返回数据中的 boolean
     * @param json json
     * @param key key
     */
    public static Boolean getBooleanValue(String json,String key){
        // The boxed result is never null here either. org.json's getBoolean also accepts the
        // strings "true" and "false" in any letter case.
        boolean b = false;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                b = object.getBoolean(key);
            } catch (Exception e) {
                Log.e(TAG, "getBooleanValue error: " + e.getMessage(), e);
            }
        }

        return b;
    }

    /**
     * 解析json返回数据中的 JSONObject
     * @param json json
     * @param key key
     */
    public static JSONObject getJSONObjectValue(String json,String key){
        JSONObject object = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Unlike the primitive getters, this method and getJSONArrayValue return null on
                // empty input, a missing key or a value of a different type.
                object = jsonObject.getJSONObject(key);
            } catch (Exception e) {
                Log.e(TAG, "getJSONObjectValue error: " + e.getMessage(), e);
            }
        }

        return object;
    }

    /**
     * 解析json返回数据中的 JSONArray
     * @param json json
     * @param key key
     */
    public static JSONArray getJSONArrayValue(String json,String key){
        JSONArray array = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                array = object.getJSONArray(key);
            } catch (Exception e) {
                Log.e(TAG, "getJSONArrayValue error: " + e.getMessage(), e);
            }
        }

        return array;
    }
}
